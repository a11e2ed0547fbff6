<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib prefix="s" uri="/struts-tags" %>
<html>
<head><title>Gantt chart of requests</title></head>
<body>
<jsp:include page="/WEB-INF/jsp/menu.jsp"/>
<h1>Gantt chart of requests</h1>
<p>From <s:property value="startdate"/> to <s:property value="enddate"/></p>
<p>User: <s:select name="reportuser" list="reportusers" listKey="id" listValue="value" value="reportuser" theme="simple"/></p>
</body>
</html>
