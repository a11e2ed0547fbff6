<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib prefix="s" uri="/struts-tags" %>
<html>
<head><title>Notes</title></head>
<body>
<jsp:include page="/WEB-INF/jsp/menu.jsp"/>
<h1>Notes</h1>
<p>Record <s:property value="row_id"/> of type <s:property value="type_id"/>.</p>
<form action="<s:url value='/noteAdd'/>" method="post">
	<input type="hidden" name="note.parent_id" value="<s:property value='row_id'/>"/>
	<input type="hidden" name="note.parent_type" value="<s:property value='type_id'/>"/>
	<input type="text" name="note.name" placeholder="Title"/>
	<textarea name="note.comment"></textarea>
	<input type="submit" value="Add note"/>
</form>
<p><a href="<s:url value='/noteType'><s:param name='row_id' value='row_id'/><s:param name='type_id' value='type_id'/></s:url>">Note types</a>
 <a href="<s:url value='/noteList'><s:param name='row_id' value='row_id'/><s:param name='parent_type' value='type_id'/></s:url>">Notes</a></p>
</body>
</html>
