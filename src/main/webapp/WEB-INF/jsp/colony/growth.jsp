<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib prefix="s" uri="/struts-tags" %>
<html>
<head><title>Colony</title></head>
<body>
<jsp:include page="/WEB-INF/jsp/menu.jsp"/>
<h1>Colony</h1>
<p>Species, strains, chromosomes, genes and cages of the colony.</p>
</body>
</html>
