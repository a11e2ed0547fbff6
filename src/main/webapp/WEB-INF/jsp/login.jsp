<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib prefix="s" uri="/struts-tags" %>
<html>
<head><title>Sign in</title></head>
<body>
<h1>Sign in</h1>
<p><s:property value="incorrect"/></p>
<form action="<s:url value='/ccl'/>" method="post">
	<label>Username <input type="text" name="username"/></label>
	<label>Password <input type="password" name="password"/></label>
	<input type="submit" value="Sign in"/>
</form>
<s:if test="daysLeft != null"><p>Days left in the trial: <s:property value="daysLeft"/></p></s:if>
</body>
</html>
