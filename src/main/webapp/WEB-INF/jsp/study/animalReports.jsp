<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib prefix="s" uri="/struts-tags" %>
<html>
<head><title>Animal reports</title></head>
<body>
<jsp:include page="/WEB-INF/jsp/menu.jsp"/>
<h1>Animal reports</h1>
<p>Animal: <s:property value="animal_id"/></p>
<p>From <s:property value="startdate1"/> to <s:property value="enddate1"/></p>
</body>
</html>
