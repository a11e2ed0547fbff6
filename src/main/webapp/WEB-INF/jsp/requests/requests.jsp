<%@ page contentType="text/html; charset=UTF-8" %>
<html>
<head><title>Request types</title></head>
<body>
<jsp:include page="/WEB-INF/jsp/menu.jsp"/>
<h1>Request types</h1>
</body>
</html>
