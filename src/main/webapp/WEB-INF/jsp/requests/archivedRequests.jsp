<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib prefix="s" uri="/struts-tags" %>
<html>
<head><title>Archived requests</title></head>
<body>
<jsp:include page="/WEB-INF/jsp/menu.jsp"/>
<h1>Archived requests</h1>
<p>Request date: <s:property value="request"/> <s:property value="requestTime"/>, due date: <s:property value="expiration"/></p>
<p>Requested from <s:property value="startdate1"/> to <s:property value="enddate1"/></p>
<p>Completed from <s:property value="startdate2"/> to <s:property value="enddate2"/></p>
</body>
</html>
