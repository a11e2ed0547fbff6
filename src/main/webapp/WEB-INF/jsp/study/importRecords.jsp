<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib prefix="s" uri="/struts-tags" %>
<html>
<head><title>Import records</title></head>
<body>
<jsp:include page="/WEB-INF/jsp/menu.jsp"/>
<h1>Import records</h1>
<form action="<s:url value='/parseRecords'/>" method="post" enctype="multipart/form-data">
	<input type="file" name="upload_file"/>
	<label><input type="checkbox" name="file_header" value="1"/> First line is a header</label>
	<label>Custom task <input type="text" name="custom_task" value="0"/></label>
	<input type="submit" value="Import"/>
</form>
</body>
</html>
