/*
 * Builds the startup splash page as one HTML string for a JEditorPane. It shows a title and
 * version heading, then an authorization notice chosen from the dashboard's authorization code,
 * then fixed change-log, to-do and credits sections. The dashboard is asked for its version, its
 * code and, on error, its message.
 */
package reports;

import dashboard.IvDashboard;

import resource.ResourceMessageUtil;

import util.HtmlUtil;

/**
 * 
 * Performing splash screen on start report.
 *
 */
public class SplashScreenReport {
	
    /**
     * Splash screen on start
     * @return html string for JEditorPane.
     */
	public static String getHtmlData(IvDashboard ivd){
		String title = "ivDashboard for TorsaNo";
		String version = ivd.getVersionString();

		StringBuilder sb = new StringBuilder();
        // HtmlUtil supplies the page head, which carries the title and the background colour used
        // by the statistics reports too.
        sb.append(HtmlUtil.getMetaData(title, "#98CFCC" , true));
        sb.append("<h1>");
        sb.append("<center>");
        sb.append(title);
        sb.append("</center>");
        sb.append("</h1>");
        sb.append("<h2>");
        // Only this label is looked up in the shared resource messages, so it follows the chosen
        // language while the rest of the page stays English.
        sb.append(ResourceMessageUtil.getResourceString(IvDashboard.resourceMessages, "VERSION"));
        sb.append("  ");
        sb.append(version);
        sb.append("</h2>");
        sb.append("<p>");
        sb.append("ivDashboard is the entry product of a set of products making use of data collected by Network Vision's TorsaNo software.");
		sb.append("</p>");
		sb.append("<p>");
		// output message based on authorization
		int code = ivd.getAuthorizationCode();
		// 104 is tested before the range check, so it gets the product key text even though it
		// also lies outside 1 to 4. For example, 0 or 7 get the error text, and 1 to 4 add no
		// notice.
		if (code == 104){
	        sb.append("The Product Key for the installed version of Torsano is not in the authorized product key list.");
			sb.append("<p>");
	        sb.append("Only product keys under a current TorsaNo service contract are authorized to use ivDashboard.  Please contact your salesman if you would like to purchase a support contract.");
			sb.append("</p>");
		} else if (code < 1 || code > 4){
			// 0 and 5 or over are invalid.
	        sb.append("An error occurred when trying to determine if the installed torsano contains a authorized product key.");
			sb.append("<p>");
			sb.append("The error message was: ");
			sb.append("<br>");
			sb.append("<br>");
			sb.append("<b>");
			sb.append(ivd.getAuthorizationMessage());
			sb.append("</b>");
			sb.append("</p>");
		}
		// Appended on every branch, so the change list always starts after a paragraph break.
		sb.append("<p>");

		
		sb.append("<h2>");
        sb.append("Recent changes");
        sb.append("</h2>");
		sb.append("<ul>");
		sb.append("<li> 1.0.2 November 11, 2012");
		sb.append("<ul>");
		sb.append("<li> ivDashboard now runs in the TorsaNo Plug.");
		sb.append("</ul>");
		sb.append("<li> 1.0.1a April 13, 2012");
		sb.append("<ul>");
		sb.append("<li> Fixed bug preventing disconnected devices report from displaying.");
		sb.append("</ul>");
		sb.append("<li> 1.0.1 April 1, 2012");
		sb.append("<ul>");
		sb.append("<li> Added Tools Tab with ability to create and edit other language for the dashboard.");
		sb.append("<li> Removed code that prevented some versions from running after March 1, 2012.");
		sb.append("<li> Minor bug fixes.");
		sb.append("</ul>");
		sb.append("<li> 1.0.0 Initial Release Dec 11, 2011");	
		sb.append("</ul>");
		sb.append("<p>");
		sb.append("<h2>");
        sb.append("Known problems or actions 'TO DO'");
        sb.append("</h2>");
        sb.append("<ul>");
		sb.append("<li> Improve handling when Torsano database is cleared or restored to a new database.");
		sb.append("</ul>");
		sb.append("<h2>");
        sb.append("Credits");
        sb.append("</h2>");
		sb.append("TorsaNo copyright Network Vision Software Inc.");
		sb.append("<br>");
		sb.append("JFreeChart copyright Object Refinery Limited");
		sb.append("<br>");
		sb.append("MySQL copyright Oracle Corporation");
		sb.append("<br>");
		sb.append("<p>"); 
		sb.append("Copyright 2011 by Acme Tools, Exampleville, XX -  DBA acmetools.example, all rights reserved.");
		sb.append("</p>");

		return sb.toString();		
	}	

}
