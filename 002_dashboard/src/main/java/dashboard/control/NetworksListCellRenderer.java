/*
 * Draws each row of the network list by handing back the NetworksListCellPanel stored at that
 * row's index rather than a text label. It keeps its own list of panels beside the JList's model,
 * so both must be filled and cleared together and in the same order, as NetworksListPanel does.
 * Selected rows get a lowered bevel, others a raised one.
 */
package dashboard.control;

import dashboard.applet.DashboardApplet;

import java.awt.BorderLayout;
import java.awt.Component;
import java.util.ArrayList;

import javax.swing.BorderFactory;
import javax.swing.DefaultListCellRenderer;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.border.Border;

/** The NetworksListCellRenderer is used by the NetworksListPanel
 *    as the renderer for that scrollable list of networks.
 *   Its parent is DefaultListCellRenderer
 * 
 */
class NetworksListCellRenderer extends DefaultListCellRenderer {
     private JLabel leftIcon = new JLabel("");
     private JLabel rightIcon = new JLabel("");
     /**
      * Must stay parallel to the list model: entry i here is drawn for model row i.
      */
     private ArrayList<NetworksListCellPanel> networksListCellPanels;
     private Border raisedBorder;
     private Border loweredBorder;
     boolean logDetails = false;

     public NetworksListCellRenderer () {
    	 networksListCellPanels  = new ArrayList<NetworksListCellPanel>();
    	 raisedBorder = BorderFactory.createRaisedBevelBorder();
    	 loweredBorder = BorderFactory.createLoweredBevelBorder();
     }

     public void addNetwork (NetworksListCellPanel network) {
    	 if (logDetails) log2( "adding network " +network.topParentIp +", " + network.name + ", cur size " + networksListCellPanels.size());
    	 // Appends at the end, so the call order must match the order rows are added to the model.
    	 networksListCellPanels.add(network);
     }
     
     public void removeAllNetworks () {
    	 networksListCellPanels.clear();
     }
     @Override
     public Component getListCellRendererComponent (JList list, Object value,
    	     int index, boolean isSelected, 
    	     boolean cellHasFocus) {
    	 
    	   // Empty fallback panel, returned only while no networks are stored.
    	   JPanel panel = new JPanel(new BorderLayout());
    	   // The label this returns is not used.
    	   super.getListCellRendererComponent(list,value, index, isSelected,cellHasFocus);

    	   if (!networksListCellPanels.isEmpty()) {
    		   if (logDetails) log2("getListCellRendererComponent: index" + index + ", hasFocus "+ cellHasFocus + ", IsSelected " + isSelected);


    		   // The row is chosen by index, not by value; row 2 shows the third panel added.
    		   panel = networksListCellPanels.get(index);
    		

    		   // selected cells get a lowered border, the others a raised one
    		   if (isSelected)
    			   panel.setBorder(loweredBorder);
    		   else
    			   panel.setBorder(raisedBorder);
    	   }
    	   return panel;
     }
    
    /**
     * Lets NetworksListPanel turn a selected index back into that network's data.
     */
    public NetworksListCellPanel getNetwork(int index) {
    	 NetworksListCellPanel cell = networksListCellPanels.get(index);
    	 
    	 if (logDetails) log2("getNetwork for index " +index + " network ip " + cell.topParentIp );
    	 
    	 return cell;
         
    }
    /**  Generic local output to standard logs for debugging
	 * 
	 * @param message - user supplied string describing the situation
	 */
	private void log2(String message) {
		DashboardApplet.logTime("NetworksListCellRenderer: " +message);
		
	}
}
