<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib prefix="s" uri="/struts-tags" %>
<html>
<head><title>Your requests</title></head>
<body>
<jsp:include page="/WEB-INF/jsp/menu.jsp"/>
<h1>Your requests</h1>
<p>Response date: <s:property value="response"/> <s:property value="responseTime"/></p>
</body>
</html>
