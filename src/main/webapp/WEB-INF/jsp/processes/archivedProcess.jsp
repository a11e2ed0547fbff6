<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib prefix="s" uri="/struts-tags" %>
<html>
<head><title>Archived runs</title></head>
<body>
<jsp:include page="/WEB-INF/jsp/menu.jsp"/>
<h1>Archived runs</h1>
<p>Started from <s:property value="startdate1"/> to <s:property value="enddate1"/>; completed from <s:property value="startdate2"/> to <s:property value="enddate2"/>.</p>
</body>
</html>
