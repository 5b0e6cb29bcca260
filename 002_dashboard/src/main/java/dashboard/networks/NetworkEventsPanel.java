/*
 * Shows the event log for the dashboard's selected network as a single-selection text list. The
 * constructor registers the panel with the applet's state controller. Each new-samples,
 * selected-network or networks-changed event copies the applet's current network id and calls
 * getEvents. getEvents clears the list, fetches an XML document from the server, and passes each
 * error element and each event element to addEvent. addEvent formats one fixed-width row and
 * inserts it at the top. Selecting a row has no effect.
 */
package dashboard.networks;

import dashboard.applet.DashboardApplet;
import dashboard.applet.DashboardStateEvent;
import dashboard.applet.DashboardStateListener;

import java.net.MalformedURLException;
import java.net.URL;

import javax.swing.BoxLayout;
import javax.swing.DefaultListModel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import resource.ResourceMessageUtil;

import util.XmlUtil;

public class NetworkEventsPanel extends JPanel implements ListSelectionListener, DashboardStateListener {
	
	private JList list;
	private DefaultListModel listModel;
	/**
	 * Copied from DashboardApplet.networkId on each refresh and used in the request URL and in
	 * debug logging.
	 */
	private int networkId;
	
	private boolean debugDetails = false;
	private boolean debugGetEvents = false;
	
	public NetworkEventsPanel() {
		
		setBackground(DashboardApplet.ivColor);
	
		listModel = new DefaultListModel();
		list = new JList(listModel);
		list.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		list.addListSelectionListener(this);
		list.setVisibleRowCount(5);
		list.setBackground(DashboardApplet.ivColor);
		list.setCellRenderer(new EventCellRenderer());
		JScrollPane listScrollPane = new JScrollPane(list);
		listScrollPane.setBackground(DashboardApplet.ivColor);
		
		 
		setLayout(new javax.swing.BoxLayout(this, javax.swing.BoxLayout.X_AXIS));
        add(listScrollPane);		
        
		// After registration the list stays empty until the first matching state event arrives.
		DashboardApplet.stateController.addDashboardStateListener(this);
	}

	//
	//  DASHBOARD STATE LISTENER EVENT HANDLER
	//
	
	@Override
	public void dashboardStateChanged(DashboardStateEvent event) {
		
		if (event.type == DashboardStateEvent.TYPE_NEW_SAMPLES
				|| event.type == DashboardStateEvent.TYPE_SELECTED_NETWORK_CHANGED
				|| event.type == DashboardStateEvent.TYPE_NETWORKS_CHANGED) {

			if (debugGetEvents) log2("DASHBOARDSTATECHANGED CALLED, GETEVENTS.");
			if (DashboardApplet.debugPainting) log2("DEBUG PAINTING NEW SELECTED NETWORK OR NEW SAMPLES, GET EVENTS.");
			networkId = DashboardApplet.networkId;
			getEvents();
			
		}
		
	}
	
	
	private void getEvents() {
		URL getEventsUrl = null;
		// Clearing first means each refresh replaces the whole list; when the request fails, only
		// the message row remains.
		listModel.clear();
		// The leading slash makes this path replace the codebase's path when the URL is resolved,
		// keeping only the codebase's protocol, host and port.
		String sUrl = "/ivDashboard/HandleEvents?ACTION=GETEVENTS&NETWORKID=" + networkId;
		try {
			getEventsUrl = new URL(DashboardApplet.getCodebase(), sUrl);
			Document respDoc = XmlUtil.urlToDom(getEventsUrl);
			// A null document is treated as no reply from the server and shown as a single
			// localized message row.
			if(respDoc == null) {
				addEvent(" ", "0", "", "", ResourceMessageUtil.getResourceString(DashboardApplet.resourceMessages, "NO_RESPONSE_FROM_SERVER"));
				log2("GETEVENTS DOC IS NULL");
				return;				
			} 
			NodeList enl = respDoc.getElementsByTagName("error");
			int l = enl.getLength();
			// Each error element becomes a row with event number "0", a blank date and address,
			// and its error attribute as the text.
			for(int i = 0; i < l; i++) {
				Element el = (Element)enl.item(i);
				log2("GETEVENTS ERROR > " + el.getAttribute("error"));
				addEvent(" ", "0", "", "", el.getAttribute("error"));
			}
			
			NodeList nl = respDoc.getElementsByTagName("event");

			if(nl.getLength() == 0)
				log2("No events returned in getEvents.");
			int l1 = nl.getLength();
			for(int i = 0; i < l1; i++) {
				Element el = (Element)nl.item(i);
				String ip = el.getAttribute("ipAddress");
				String description = el.getAttribute("description");
				String eventno = el.getAttribute("id"); 
				String date = el.getAttribute("occurred");
				String descid = el.getAttribute("descid");
				// Because addEvent inserts at index 0, rows appear in reverse document order:
				// events A, B, C returned in that order show as C, B, A, with any error rows below
				// them.
				addEvent(descid, eventno, date, ip, description);
					
			}

		} catch(MalformedURLException ex) {
			log2("getEvents MalformedURLException > " + ex.getMessage());
		}
		
	}

	
	private void addEvent(String descid, String eventno, String date, String ip, String description) {
		if (debugDetails) log2("addEvent for nw " + networkId + " " + eventno + " [" + ip + "]");
		
		Object[] a = {eventno, date, ip, description};		
		// Right-aligns the number in 9 columns, the date in 21 and the address in 16, with two
		// spaces between them. Longer values are not cut, so their columns shift. For example,
		// eventno "42" becomes seven spaces followed by "42".
		String eventString = String.format("%1$9s  %2$21s  %3$16s  %4$s", a);
		// newest event first
		listModel.add(0, eventString);
		
	}
	
	//
	//  THIS EVENT HANDLER FIRES JUST BECAUSE AN EVENT IS SELECTED, THROW AWAY.
	//
	
	@Override
	public void valueChanged(ListSelectionEvent e) {
		boolean logDetails = false;
		int index = list.getSelectedIndex();
		if(index == -1) { //no selection
			if (logDetails) log2("valueChanged: selected index is -1, returning ");
			return;
		} 

		if (e.getValueIsAdjusting() == false) {

			if (logDetails) log2("valueChanged: ValueIsAdjusting is false, no action, selected index is " + index);

		} else { //Mouse is still down.

			if (logDetails) log2("valueChanged: ValueIsAdjusting is true, no action, selected index is " + index);
		}

	}


	private void log2(String message) {
		DashboardApplet.logTime("NetworkEventsPanel: " + message);
	}
	
	

}
