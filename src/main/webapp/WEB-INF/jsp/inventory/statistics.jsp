<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib prefix="s" uri="/struts-tags" %>
<html>
<head><title>Usage statistics</title></head>
<body>
<jsp:include page="/WEB-INF/jsp/menu.jsp"/>
<h1>Usage statistics</h1>
<p>From <s:property value="startdate"/> to <s:property value="enddate"/></p>
</body>
</html>
