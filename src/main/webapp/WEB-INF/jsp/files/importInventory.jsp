<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib prefix="s" uri="/struts-tags" %>
<html>
<head><title>Import inventory</title></head>
<body>
<jsp:include page="/WEB-INF/jsp/menu.jsp"/>
<h1>Import inventory</h1>
<p>A CSV file as the inventory export writes it: 10 columns (Category, Vendor, Description, Catalog Number, Barcode,
Quantity, Units, Threshold, Expiration, Location) create items; 11 columns with the Item ID first update them.</p>
<form action="<s:url value='/parseInventory'/>" method="post" enctype="multipart/form-data">
	<input type="file" name="upload_file"/>
	<label><input type="checkbox" name="file_header" value="1"/> First line is a header</label>
	<label><input type="checkbox" name="id_columns" value="1"/> Item ID column (update)</label>
	<input type="submit" value="Import"/>
</form>
</body>
</html>
