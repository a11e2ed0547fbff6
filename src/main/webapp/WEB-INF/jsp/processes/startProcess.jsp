<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib prefix="s" uri="/struts-tags" %>
<html>
<head><title>Start a protocol</title></head>
<body>
<jsp:include page="/WEB-INF/jsp/menu.jsp"/>
<h1>Start a protocol</h1>
<p>Signed in as <s:property value="user.name"/>.</p>
</body>
</html>
