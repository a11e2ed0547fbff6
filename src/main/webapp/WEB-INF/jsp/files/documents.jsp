<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib prefix="s" uri="/struts-tags" %>
<html>
<head><title>Documents</title></head>
<body>
<jsp:include page="/WEB-INF/jsp/menu.jsp"/>
<h1>Documents</h1>
<p>Record <s:property value="row_id"/> of type <s:property value="style"/>.</p>
<form action="<s:url value='/uploadDocument'/>" method="post" enctype="multipart/form-data">
	<input type="hidden" name="row_id" value="<s:property value='row_id'/>"/>
	<input type="hidden" name="style" value="<s:property value='style'/>"/>
	<input type="file" name="upload"/>
	<input type="submit" value="Upload"/>
</form>
<p><a href="<s:url value='/listDocuments'><s:param name='row_id' value='row_id'/><s:param name='style' value='style'/></s:url>">Documents</a></p>
</body>
</html>
