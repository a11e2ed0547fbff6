<%@ page contentType="text/html; charset=UTF-8" %>
<html>
<head><title>Collection kits</title></head>
<body>
<jsp:include page="/WEB-INF/jsp/menu.jsp"/>
<h1>Collection kits</h1>
</body>
</html>
