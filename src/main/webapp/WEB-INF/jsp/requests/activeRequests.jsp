<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib prefix="s" uri="/struts-tags" %>
<html>
<head><title>Active requests</title></head>
<body>
<jsp:include page="/WEB-INF/jsp/menu.jsp"/>
<h1>Active requests</h1>
<p>Request date: <s:property value="request"/> <s:property value="requestTime"/></p>
<p>Due date: <s:property value="expiration"/></p>
</body>
</html>
