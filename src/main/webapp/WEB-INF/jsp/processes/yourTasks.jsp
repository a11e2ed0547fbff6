<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib prefix="s" uri="/struts-tags" %>
<html>
<head><title>Your tasks</title></head>
<body>
<jsp:include page="/WEB-INF/jsp/menu.jsp"/>
<h1>Your tasks</h1>
<p>Tasks of <s:property value="user.name"/>.</p>
</body>
</html>
