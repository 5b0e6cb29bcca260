<%-- The disconnected devices of one network or of all (networkid -1), as HandleReports includes it
     with report=disconnected&type=jsp: request attributes devices, dashboard, networkid, networkName. --%>
<%@ page import="java.util.ArrayList, torsano.DisconnectedDeviceInfo, dashboard.IvDashboard, resource.ResourceMessageUtil" %><%!
    static String escape(String s) {
        return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
%><%
    ArrayList<DisconnectedDeviceInfo> devices = (ArrayList<DisconnectedDeviceInfo>) request.getAttribute("devices");
    String title = ResourceMessageUtil.getResourceString(IvDashboard.resourceMessages, "All_Disconnected_Devices");
    String network = "-1".equals(request.getAttribute("networkid")) ? "" : " - " + escape((String) request.getAttribute("networkName"));
%><html><head><title><%= title %></title></head>
<body bgcolor="#98CFCC">
<h2><%= title %><%= network %></h2>
<% if (devices == null || devices.isEmpty()) { %>
<p><%= ResourceMessageUtil.getResourceString(IvDashboard.resourceMessages, "No_Disconnected_Devices") %></p>
<% } else { %>
<table border="1" cellpadding="2" cellspacing="0">
<tr><th>IP Address</th><th>Name</th><th>Time Disconnected</th><th>Disconnected Days</th></tr>
<% for (DisconnectedDeviceInfo d : devices) { %>
<tr><td><%= escape(d.ip) %></td><td><%= escape(d.name) %></td><td><%= escape(d.time) %></td><td><%= d.gap %></td></tr>
<% } %>
</table>
<% } %>
</body></html>
