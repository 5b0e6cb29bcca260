package dashboard.control;

import dashboard.applet.BottomPanel;
import dashboard.applet.DashboardApplet;
import dashboard.applet.DashboardStateEvent;
import dashboard.applet.DashboardStateListener;

import java.awt.BorderLayout;
import java.net.MalformedURLException;
import java.net.URL;

import javax.swing.JOptionPane;
import javax.swing.JPanel;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import resource.ResourceMessageUtil;

import util.ErrorMessagePane;
import util.XmlUtil;

/**
 * Holds the scrollable networks list. It refills the list from the server at construction and
 * again on every NETWORKS_CHANGED event.
 */
public class ControlPanel extends JPanel implements DashboardStateListener {

	NetworksListPanel networksListPanel;
    BottomPanel bottomPanel;
    
	
	/**  Set up the ControlPanel with its NetworksListPanel.
	 *   The bottomPanel object is told when the network selection is ready.
	 * 
	 * @param bottomPanel - object BottomPanel 
	 */
	public ControlPanel(BottomPanel bottomPanel) {
        
		this.bottomPanel = bottomPanel;
        
        setLayout(new BorderLayout());
        setBackground(DashboardApplet.ivColor);

        networksListPanel = new NetworksListPanel(bottomPanel);
        add(networksListPanel, BorderLayout.CENTER);

        // The listener is registered before the first fill, so a NETWORKS_CHANGED event after
        // construction triggers a refill.
        DashboardApplet.stateController.addDashboardStateListener(this);
        
        // initial fill
        fillNetworksListPanel();
	}

     /**  DashboardStateListener. On a NetworksChanged event
     *  fillNetworksListPanel() will redo the list of networks
     */
    @Override
    public void dashboardStateChanged(DashboardStateEvent event) {
        if (event.type == DashboardStateEvent.TYPE_NETWORKS_CHANGED) {
            if (DashboardApplet.debugPainting)
                System.out.println("Control Panel: DEBUG PAINTING networks changed, calling fillNetworksListPanel");
            fillNetworksListPanel();
            
            // Fired after the refill, so NetworksListPanel selects row 0 of the new list rather
            // than of the old one.
            DashboardApplet.stateController.createEvent(this, DashboardStateEvent.TYPE_SET_INITIAL_NETWORK_SEL);
        }
        
   }
    
	/**  removeAllNetworks removes all the networks in the Networks List block.
	 *   
	 */
	public void removeAllNetworks() {
		networksListPanel.removeAllNetworks();
	}

   /**  fillNetworksListPanel removes all existing entries in the networks list block
    *    and refills it with data from servlet HandleNetworks.
    */
   public void fillNetworksListPanel() {
	   boolean debug = false;
		 
	   // Old rows are cleared first; without this each refill would append duplicates.
	   if (networksListPanel != null)
		   networksListPanel.removeAllNetworks();
		
		// get the list of networks for this environment, which is sent back as xml
		//  from the servlet
	   URL getNetworksUrl = null;
		String sUrl = "/ivDashboard/HandleNetworks?action=getnetworks";
		
		Document doc=null;
		try {
			// The path starts with a slash, so only the scheme, host and port of the codebase are
			// kept and the codebase path is replaced.
			getNetworksUrl = new URL(DashboardApplet.getCodebase(), sUrl);
			
			if ( debug ) DashboardApplet.logTime("ControlPanel: fillNetworksListPanel() start. ");
			
			doc =  XmlUtil.urlToDom(getNetworksUrl);

		// No document means a single NONE row with zero ids. The early return skips
		// setNetworkSelectionReady, so the bottom panel is not told.
		if (doc == null) {
			
			// Create a subcellPanel for NONE to be displayed in the network list
			NetworksListCellPanel cellPanel = new NetworksListCellPanel(ResourceMessageUtil.getResourceString(DashboardApplet.resourceMessages,"NONE"), ResourceMessageUtil.getResourceString(DashboardApplet.resourceMessages,"NO_RESPONSE_FROM_SERVER"),0,0,0);
			networksListPanel.addNetworkToList(cellPanel);

			System.out.println("fillNetworksListPanel doc is null");
			return;
		}
		
		// If the doc has keyword 'error', show the error and
        //   create a subcellPanel for ERROR with that same message to be displayed in the network list
		if (debug) System.out.println(XmlUtil.domToString(doc));
		
		// get error info from servlet
		NodeList enl = doc.getElementsByTagName("error");
		int l = enl.getLength();

		// Each error element shows a dialog and adds an ERROR row. Any nwInfo rows are still added
		// after these rows.
		for (int i = 0; i < l; i++) {
			Element el = (Element) enl.item(i);
			System.out.println("ControlPanel:fillNetworksListPanel error > " + el.getAttribute("error"));
			ErrorMessagePane.showError(el.getAttribute("error"), ResourceMessageUtil.getResourceString(DashboardApplet.resourceMessages,"ERROR_GETTING_DATA_FOR_NETWORKS"), JOptionPane.ERROR_MESSAGE);
			
			// Create a subcellPanel for ERROR to be displayed in the network list
			NetworksListCellPanel cellPanel = new NetworksListCellPanel(ResourceMessageUtil.getResourceString(DashboardApplet.resourceMessages,"ERROR"), el.getAttribute("error"),0,0,0);
			networksListPanel.addNetworkToList(cellPanel);
		}
		
		// Create cellPanel for each network to be displayed in the network list
		NodeList nl = doc.getElementsByTagName("nwInfo");

		l = nl.getLength();

		for (int i = 0; i < l; i++) {
			Element el = (Element) nl.item(i);
			
			String ip = el.getAttribute("topParent");
			String name = el.getAttribute("name");
			// getAttribute returns an empty string for a missing attribute, and parseInt throws
			// NumberFormatException on it. That exception is not caught here, so the list stays
			// partly filled and the bottom panel is not told.
			int descid = Integer.parseInt(el.getAttribute("descid"));
			int nid = Integer.parseInt(el.getAttribute("networkId"));
			int shownumber = Integer.parseInt(el.getAttribute("showNumber"));

			// create the subcell of the networks list
			NetworksListCellPanel cellPanel = new NetworksListCellPanel(ip, name, descid, nid, shownumber);
			if (debug) DashboardApplet.logTime("ControlPanel.fillNetworksListPanel:  adding ip " + ip + " name " +name + ", networkid " + nid);
			networksListPanel.addNetworkToList(cellPanel);
		}
		
		// if there is more than one network in this environment, add a SUMMARY network
		if (nl.getLength() > 1) {
			// Create a subcellPanel for SUMMARY to be displayed in the network list
			NetworksListCellPanel cellPanel = new NetworksListCellPanel(ResourceMessageUtil.getResourceString(DashboardApplet.resourceMessages,"SUMMARY"), ResourceMessageUtil.getResourceString(DashboardApplet.resourceMessages,"ALL_NETWORKS"),-1,-1,-1);
			if (debug) DashboardApplet.logTime("ControlPanel.fillNetworksListPanel:  adding Summary network");
			networksListPanel.addNetworkToList(cellPanel);
		}

		// Reached only when a document arrived, even if it held only error rows.
		bottomPanel.setNetworkSelectionReady();

		repaint();
		
		networksListPanel.repaint();
		
		if (debug) DashboardApplet.logTime("DEBUGXX ControlPanel: fillNetworksListPanel(), count after  = " +networksListPanel.getNetworkCount());
		}   
		catch (MalformedURLException ex) {
			// A malformed URL leaves the list empty and the bottom panel untold.
			System.out.println("ControlPanel:fillNetworksListPanel MalformedURLException > " + ex.getMessage()); 		
		}
	}
	
	
	
}
