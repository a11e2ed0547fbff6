<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib prefix="s" uri="/struts-tags" %>
<html>
<head><title>Inventory home</title></head>
<body>
<jsp:include page="/WEB-INF/jsp/menu.jsp"/>
<h1>Inventory home</h1>
<p><a href="<s:url value='/inventory'/>">Stock</a></p>
</body>
</html>
