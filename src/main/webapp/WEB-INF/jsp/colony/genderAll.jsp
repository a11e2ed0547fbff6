<%@ page contentType="text/html; charset=UTF-8" %>
<select><option value="77">Male</option><option value="70">Female</option></select>
