<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib prefix="s" uri="/struts-tags" %>
<html>
<head><title>Online registration</title></head>
<body>
<jsp:include page="/WEB-INF/jsp/menu.jsp"/>
<h1>Online registration</h1>
<p>Signed in as <s:property value="user.screenname"/>.</p>
</body>
</html>
