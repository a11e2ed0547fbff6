<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib prefix="s" uri="/struts-tags" %>
<html>
<head><title>Freezer converter</title></head>
<body>
<jsp:include page="/WEB-INF/jsp/menu.jsp"/>
<h1>Freezer converter</h1>
<p>Converts the freezer export <code>C:/pvl/ezFreezer/Ox/tank 1 11-03-14 converted coordinate.txt</code> (tab separated)
into one file per owner and sample type under <code>C:/pvl/ezFreezer/Ox/root1/</code>.</p>
<form action="<s:url value='/loadFile'/>" method="post"><input type="submit" value="Convert"/></form>
</body>
</html>
