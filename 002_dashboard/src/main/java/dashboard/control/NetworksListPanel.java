package dashboard.control;

import dashboard.applet.BottomPanel;
import dashboard.applet.DashboardApplet;
import dashboard.applet.DashboardStateEvent;
import dashboard.applet.DashboardStateListener;

import java.awt.BorderLayout;
import java.awt.Dimension;

import javax.swing.DefaultListModel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/** The NetworksListPanel is the scrollable list of networks.
 *    It is a child of ControlPanel.
 *    NetworksListCellPanels are added to this list.
 * 
 */
public class NetworksListPanel extends JPanel
implements ListSelectionListener, DashboardStateListener  {
	
    /**
     * The model and the renderer hold the same cell panels in the same order. A selected index is
     * looked up in the renderer.
     */
    private JList list;
    private DefaultListModel listModel;
    private NetworksListCellRenderer renderer;
    BottomPanel bottomPanel;
    
    boolean logDetails = false;

	   public NetworksListPanel(BottomPanel bottomPanel) {
	        super(new BorderLayout());
	        
	        this.bottomPanel = bottomPanel;
    		setBackground(DashboardApplet.ivColor);

        //Create the list and put it in a scroll pane.		   
    		Dimension dim = new Dimension(100,400);
    		// Preferred size is 100 pixels wide by 400 high.
    		this.setPreferredSize(dim);
    		
    	listModel = new DefaultListModel();
        renderer = new NetworksListCellRenderer();
        list = new JList(listModel);
        // Single selection, so getSelectedIndex names the only chosen row.
        list.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        list.addListSelectionListener(this);
        list.setVisibleRowCount(10);
        list.setBackground(DashboardApplet.ivColor);
        list.setCellRenderer(renderer);
        
        JScrollPane listScrollPane = new JScrollPane(list);
        listScrollPane.setBackground(DashboardApplet.ivColor);
        
        add(listScrollPane, BorderLayout.CENTER);
        
        
        // Listens for both NETWORKS_CHANGED and SET_INITIAL_NETWORK_SEL, so one refresh can select
        // row 0 twice.
        DashboardApplet.stateController.addDashboardStateListener(this);
        
    }
   
    /**  removeAllNetworks removes all of the networks from the list
     */
    public void removeAllNetworks() {
        
    	listModel.removeAllElements();
    	renderer.removeAllNetworks();
    	
    	if (logDetails) showList(" After removing all networks ");
    }
    
    /**  Add one network to the current list.  Called from
     *     ControlPanel.fillNetworksListPanel()
     */
    public void addNetworkToList(NetworksListCellPanel network) {
    	
    	if (logDetails) log2("got request to add network " +network.topParentIp + ", " + network.name);
    	// The renderer gets the row before the model does. addElement fires events that may render
    	// the new index, and the renderer looks that index up in its own list.
    	renderer.addNetwork(network);
    	
    	listModel.addElement(network);

    	if (logDetails) showList(" After adding a network ");
  
    }
    
    public int getNetworkCount() {
    	return listModel.getSize();
    }

    public void showList(String message) {
 	  	
    	log2("--- List --- " +message);
    	
    	for (int index = 0; index < listModel.getSize(); index++) {
    		NetworksListCellPanel cell = renderer.getNetwork(index);
    		
    		log2("i " + index + " network name " + cell.name + " networkId " + cell.networkId);
    	}
    	
	  	log2("--- List end --- ");
   }

      /**  setSelectedIndex sets the specific index in the networks list
     *    the first entry is zero, etc.
     */
  public void setSelectedIndex(int index) {
	  if (logDetails) log2("NetworksListPanel setSelected called for " + index);
	  
	  list.setSelectedIndex(index);
  }
   
  /**  setInitialNetworkSelection selects the first item in the networks list
   *    as is the case by default
   *
   */
  public void setInitialNetworkSelection() {
	  if (logDetails) log2("setInitialNetworkSelection called ");
	  // On an empty list nothing is selected. The message is logged even when logDetails is false.
	  if (listModel.getSize() > 0 )
		  list.setSelectedIndex(0);
	  else
		  log2("setInitialNetworkSelection: can't set a selection, list size = 0");
  }
	  
    /**  On a SET_INITIAL_NETWORK_SEL or NETWORKS_CHANGED event
     *   the list selection is set to the first entry
     */    
    @Override
    public void dashboardStateChanged(DashboardStateEvent event) {
    	if (event.type == DashboardStateEvent.TYPE_SET_INITIAL_NETWORK_SEL
    			||
    		event.type == DashboardStateEvent.TYPE_NETWORKS_CHANGED) {
    		if (DashboardApplet.debugPainting)
    			log2("DEBUG PAINTING set initial network selection");
    		
    		setInitialNetworkSelection();
    	}
    }

	@Override
	 public void valueChanged(ListSelectionEvent e) {
		 
	        // -1 when nothing is selected, for example after the model has been cleared.
	        int index = list.getSelectedIndex();
	        
	        // if the list is empty, the index will be -1
	        //  just return because there are no valid
	        //  selection choices
	        if (index == -1) {
	        	if (logDetails) log2("valueChanged: selected index is -1, ? empty list, list size is " + listModel.getSize() +", returning with no action");
	        	return;
	        }
	        // Only a settled selection changes applet state; intermediate adjusting events do
	        // nothing.
	        if (!e.getValueIsAdjusting())  {
	            // User has made a permanent selection
	        	NetworksListCellPanel cell = renderer.getNetwork(index);
	        	
	        	if (logDetails) log2("valueChanged ValueIsAdjusting is false, selected index is " + 
	        			index + " network name " + cell.name + " networkId " + cell.networkId +
	        			"  calling bottomPanel.changeNetwork() ");
	        	
	        	
	            // store this newly selected network in the applet's control variables
	            DashboardApplet.topParentIp = cell.topParentIp;
	            DashboardApplet.nwName = cell.name;
	            DashboardApplet.topDescid = cell.topDescid;
	            DashboardApplet.networkId = cell.networkId;
	            DashboardApplet.networkShowNumber = cell.showNumber;
	            
	            DashboardApplet.stateController.newNetworkSelected(this);
	            
	        }
	        else {
	        	// Looked up only for the debug message; no state changes while the selection is
	        	// adjusting.
	        	NetworksListCellPanel cell = renderer.getNetwork(index);
	        	
	        	if (logDetails) log2("valueChanged ValueIsAdjusting is true, no action, selected index is " + 
	        			index + " network name " + cell.name + " networkId " + cell.networkId +
	        			"  calling bottomPanel.changeNetwork() ");
	        }
	       }

    /**  Generic local output to standard logs for debugging
	 * 
	 * @param message - user supplied string describing the situation
	 */
	private void log2(String message) {
		DashboardApplet.logTime("NetworksListPanel: " +message);
		
	}
}
