package dashboard.control;

import dashboard.applet.DashboardApplet;

import java.awt.Dimension;
import java.awt.Font;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * One row of the networks list. The fields keep the values that NetworksListPanel copies into
 * DashboardApplet when this row is selected.
 */
public class NetworksListCellPanel extends JPanel {
	
	JLabel nameLabel, ipLabel;
	String topParentIp;
	String name;
	int topDescid;
	int networkId;
	int showNumber;
	
	/**  Create one entry in the list of the Networks.  Each one will be one entry in the scrollable list
	 *   of the NetworksListPanel.
	 * 
	 * @param ip - topParentIp for this network
	 * @param name - name of the network
	 * @param d - top level descid for this network
	 * @param nid - networkId of this network
	 * @param s - showNumber of this network
	 */
	NetworksListCellPanel (String ip, String name, int d, int nid, int s) {
		 // Placeholder rows pass 0 for all ids (NONE, ERROR) or -1 (SUMMARY), so these fields are
		 // not always real network values.
		 this.name = name;
		 this.topParentIp = ip;
		 this.topDescid = d;
		 this.networkId = nid;
		 this.showNumber = s;
		 
		 setBackground(DashboardApplet.ivColor);
		 
		 setLayout(new BoxLayout(this, BoxLayout.PAGE_AXIS));

		 ipLabel = new JLabel(ip);
		 // Both labels are fixed at 40 pixels high and may stretch from 150 to 400 pixels wide.
		 ipLabel.setMinimumSize(new Dimension(150,40));
		 ipLabel.setPreferredSize(new Dimension(200,40));
		 ipLabel.setMaximumSize(new Dimension(400,40));
		 
		 ipLabel.setFont(new Font("Arial", Font.BOLD, 12));
         
		 nameLabel = new JLabel(name);
		 nameLabel.setMinimumSize(new Dimension(150,40));
		 nameLabel.setPreferredSize(new Dimension(200,40));
		 nameLabel.setMaximumSize(new Dimension(400,40));
		 nameLabel.setFont(new Font("Arial", Font.BOLD, 16));
         
		 add(ipLabel);
		 add(nameLabel);
		 
		 setBorder(BorderFactory.createRaisedBevelBorder());
		
	}
}
