<%@ taglib prefix="s" uri="/struts-tags" %>
<ul class="menu">
	<li><a href="<s:url value='/animalActions'/>">Colony</a></li>
<%@ include file="menu/admin.jspf" %>
<%@ include file="menu/inventory.jspf" %>
<%@ include file="menu/requests.jspf" %>
<%@ include file="menu/processes.jspf" %>
<%@ include file="menu/colony.jspf" %>
<%@ include file="menu/records.jspf" %>
<%@ include file="menu/study.jspf" %>
<%@ include file="menu/files.jspf" %>
	<li><a href="<s:url value='/logout'/>">Sign out</a></li>
</ul>
