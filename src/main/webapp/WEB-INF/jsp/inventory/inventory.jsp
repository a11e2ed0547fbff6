<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib prefix="s" uri="/struts-tags" %>
<html>
<head><title>Inventory</title></head>
<body>
<jsp:include page="/WEB-INF/jsp/menu.jsp"/>
<h1>Inventory</h1>
<p>Supplies experiment: <s:property value="exprimentName"/> (<s:property value="exprimentId"/>)</p>
<p>From <s:property value="startdate"/> to <s:property value="enddate"/></p>
<p>Open item: <s:property value="open_id"/></p>
</body>
</html>
