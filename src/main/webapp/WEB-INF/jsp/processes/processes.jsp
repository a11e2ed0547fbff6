<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib prefix="s" uri="/struts-tags" %>
<html>
<head><title>Protocols</title></head>
<body>
<jsp:include page="/WEB-INF/jsp/menu.jsp"/>
<h1>Protocols</h1>
<p>Protocols of laboratory <s:property value="userLaboratory"/>.</p>
</body>
</html>
