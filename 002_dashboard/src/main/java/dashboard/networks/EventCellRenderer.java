package dashboard.networks;

import java.awt.Color;
import java.awt.Component;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.ListCellRenderer;

class EventCellRenderer extends JLabel
		implements ListCellRenderer {

	public EventCellRenderer(){
		super();
		// JLabel is not opaque by default; without this the cell background is never painted.
		setOpaque(true);
	}

	public Component getListCellRendererComponent(
			JList list,
			Object value,            // value to display
			int index,               // cell index
			boolean isSelected,      // is the cell selected
			boolean cellHasFocus) {  // the list and the cell have the focus
		String str = (String)value;
		setText(str);
		boolean bAllowSelections= false;
		// bAllowSelections is always false, so every cell gets the white border, selected or not.
		if (isSelected && bAllowSelections) {
			setBorder(BorderFactory.createLineBorder(Color.blue, 2));
		}
		else {
			setBorder(BorderFactory.createLineBorder(Color.white, 2));
		}
		return this;
	}
}
