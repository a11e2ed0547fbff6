<%@ page contentType="text/html; charset=UTF-8" %>
<html>
<head><title>Trial expired</title></head>
<body>
<h1>Trial expired</h1>
<p>The 60-day trial period of this installation has ended.</p>
</body>
</html>
