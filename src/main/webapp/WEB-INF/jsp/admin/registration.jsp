<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib prefix="s" uri="/struts-tags" %>
<html>
<head><title>Registration</title></head>
<body>
<jsp:include page="/WEB-INF/jsp/menu.jsp"/>
<h1>Registration</h1>
<p><a href="<s:url value='/onlineRegistration'/>">Online registration</a></p>
</body>
</html>
