<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib prefix="s" uri="/struts-tags" %>
<html>
<head><title>Activity report</title></head>
<body>
<jsp:include page="/WEB-INF/jsp/menu.jsp"/>
<h1>Activity report</h1>
<s:form action="activity" method="get">
	<s:textfield name="startdate" label="From"/>
	<s:textfield name="enddate" label="To"/>
	<s:select name="reportuser" label="User" list="reportusers" listKey="id" listValue="value" headerKey="0" headerValue="All users"/>
	<s:submit value="Show"/>
</s:form>
</body>
</html>
