<%-- Stand-in for the network scanner's web server /iv2: the page that "Browse network" opens. --%>
<html><head><title>Network scanner</title></head>
<body><h1>Network scanner</h1><p>Stand-in for the scanner's network view.</p></body></html>
