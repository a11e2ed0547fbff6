<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib prefix="s" uri="/struts-tags" %>
<html>
<head><title>Administration</title></head>
<body>
<jsp:include page="/WEB-INF/jsp/menu.jsp"/>
<h1>Administration</h1>
<p>Signed in as <s:property value="user.screenname"/>.</p>
<ul>
	<li><a href="<s:url value='/activity'/>">Activity report</a></li>
	<li><a href="<s:url value='/registration'/>">Online registration</a></li>
</ul>
</body>
</html>
