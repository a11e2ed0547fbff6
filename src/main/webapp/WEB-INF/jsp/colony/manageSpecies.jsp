<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib prefix="s" uri="/struts-tags" %>
<html>
<head><title>Species</title></head>
<body>
<jsp:include page="/WEB-INF/jsp/menu.jsp"/>
<h1>Species</h1>
<p>Species with their strains, chromosomes, gene classes, genes and alleles.</p>
</body>
</html>
