/*
 * Builds the network tab set, whose tabs depend on DashboardApplet.versionCode, and records each
 * tab's position in static index fields. Tabs are added in order, each taking the next index, so
 * the indices match the JTabbedPane positions. setSelectedIndex is overridden to reload the report
 * or splash page just before its tab is shown. showSplashScreen loads the splash and selects the
 * about tab through the superclass, so the page is not loaded twice.
 */
package dashboard.networks;

import dashboard.applet.BottomPanel;
import dashboard.applet.DashboardApplet;
import dashboard.applet.ToolsPanel;

import java.awt.Dimension;
import java.awt.GridLayout;

import javax.swing.JEditorPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;

import resource.ResourceMessageUtil;

public class NetworkTabbedPanel extends JTabbedPane {

	NetworkDetailedGraphsPanel nwDetailedGraphsPanel;
	NetworkReportsPanel nwReportsPanel;
	AboutPanel aboutPanel;
	ToolsPanel toolsPanel;
	
	// -1 until the tab is added
	public static int dashboardIndex = -1;
	/**
	 * These fields are static, so they keep the values from the most recently constructed
	 * instance. Example: versionCode 3 gives dashboard 0, graphs 1, reports 2, tools 3 and about
	 * 4; versionCode 2 gives dashboard 0, tools 1 and about 2, with graphs and reports left at -1.
	 */
	public static int graphDetailsIndex = -1;
	public static int reportIndex = -1;
	public static int aboutIndex = -1;
	public static int utilitiesIndex = -1;

	public int width;
	public int height;

	private boolean debug = false;


	public NetworkTabbedPanel(BottomPanel bottomPanel) {

		int nextIndex = 0;

		setBackground(DashboardApplet.ivColor);
		width = 650;
		// Set before any child panel is built, because child panels read width and height for
		// their preferred sizes; an initialHeight of 600 gives 500.
		height = bottomPanel.initialHeight - 100;


		//DASHBOARD
		if(DashboardApplet.versionCode >= 1  && DashboardApplet.versionCode <= 4) {

			NetworkDashboardPanel nwDashboardPanel = new NetworkDashboardPanel(this);
			dashboardIndex = nextIndex++;
			addTab(ResourceMessageUtil.getResourceString(DashboardApplet.resourceMessages, "DASHBOARD"), nwDashboardPanel);
		}

		//DETAILED GRAPHS
		if (DashboardApplet.versionCode == 3 || DashboardApplet.versionCode == 4 ) {
			nwDetailedGraphsPanel = new NetworkDetailedGraphsPanel(this);
			graphDetailsIndex = nextIndex++;
			addTab(ResourceMessageUtil.getResourceString(DashboardApplet.resourceMessages, "DETAILED_GRAPHS"), nwDetailedGraphsPanel);

			// REPORTS
			nwReportsPanel = new NetworkReportsPanel(this);
			reportIndex = nextIndex++;
			addTab(ResourceMessageUtil.getResourceString(DashboardApplet.resourceMessages, "DEVICE_REPORTS"), nwReportsPanel);
		}

		//UTILITIES
		toolsPanel = new ToolsPanel(this);
		utilitiesIndex = nextIndex++;
		addTab(ResourceMessageUtil.getResourceString(DashboardApplet.resourceMessages, "TOOLS"), toolsPanel);

		//ABOUT
		aboutPanel = new AboutPanel(this);
		aboutIndex = nextIndex++;
		addTab(ResourceMessageUtil.getResourceString(DashboardApplet.resourceMessages, "ABOUT"), aboutPanel);

	}

	// override so that the report or the splash screen is refreshed when its tab is selected
	@Override
	public void setSelectedIndex(int newIndex) {
		int oldIndex = this.getModel().getSelectedIndex();
		if(debug) DashboardApplet.logTime("NwTabbedPanel setSelectedIndex: old " + oldIndex + ", new " + newIndex);


		if(debug) {			
			DashboardApplet.logTime("DEBUG DEBUG: dashboardIndex " + dashboardIndex);
			DashboardApplet.logTime("DEBUG DEBUG: graphDetailsIndex " + graphDetailsIndex);
			DashboardApplet.logTime("DEBUG DEBUG: reportIndex " + reportIndex);
			DashboardApplet.logTime("DEBUG DEBUG: aboutIndex " + aboutIndex);
		} 


		// When no tab was selected before, the report and splash are not loaded; otherwise they
		// load even when the same tab is chosen again.
		if (oldIndex != -1) {
			if (newIndex == reportIndex) {
				
				// Runs before the superclass call, so the reload starts before the tab is
				// displayed. nwReportsPanel is created only when versionCode is 3 or 4, the same
				// case in which this constructor assigns reportIndex.
				nwReportsPanel.updateReport();	
				
			} else if (newIndex == aboutIndex) {
				
				aboutPanel.showSplashScreen();			
				
			}
		}
		

		super.setSelectedIndex(newIndex);
	}

	//
	//  loads the splash screen and selects the about tab via super's setSelectedIndex
	//
	
	public void showSplashScreen() {

		aboutPanel.showSplashScreen();
		// Bypasses the override, which would otherwise call aboutPanel.showSplashScreen a second
		// time.
		super.setSelectedIndex(aboutIndex);
	}

	class AboutPanel extends JPanel {
		
		JEditorPane editorPane = null;
		
		public AboutPanel(NetworkTabbedPanel tabbedPanel) {
			// A 1 by 1 grid makes the scroll pane fill the whole panel.
			super(new GridLayout(1, 1));
			setBackground(DashboardApplet.ivColor);
			setPreferredSize(new Dimension(tabbedPanel.width, tabbedPanel.height));


			editorPane = new JEditorPane();
			editorPane.setEditable(false);
			editorPane.setBackground(DashboardApplet.ivColor);

			JScrollPane p = new JScrollPane(editorPane);
			p.getViewport().add(editorPane);
			p.setBounds( 0, 0, 150, 150);
			p.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);
			p.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_ALWAYS);
			add(p);
		}
		

		//  THIS loads it with the current live splash screen
		//

		public void showSplashScreen() {
			
			StringBuilder sUrl = new StringBuilder();
			sUrl.append(DashboardApplet.getCodebase());
			sUrl.append("/HandleReports?report=splash");
			sUrl.append("&type=html");
			// The splash is always requested with networkid -1, regardless of the selected
			// network.
			sUrl.append("&networkid=-1");

			try {
				if (debug) DashboardApplet.logTime("splash screen url " + sUrl.toString());
				editorPane.setPage(sUrl.toString());
				
			
			} catch (Exception ex) {
				// A failed load is only logged.
				DashboardApplet.logTime("showSplashScreen Exception: " + ex.getMessage());
			}
		}
	}
}
