<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib prefix="s" uri="/struts-tags" %>
<html>
<head><title>Cages</title></head>
<body>
<jsp:include page="/WEB-INF/jsp/menu.jsp"/>
<h1>Cages</h1>
<p>Cages of laboratory <s:property value="userLaboratory"/>.</p>
</body>
</html>
