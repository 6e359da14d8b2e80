/*
 * Draws a Protocol cell as a centred TrimodeCheckBox: https as selected, mixed as mixed and http
 * as unselected, on the table's selection colours or a striped row background.
 */
package cyrevel;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.UIManager;
import javax.swing.table.TableCellRenderer;

public class TrimodeCheckBoxCellRenderer implements TableCellRenderer {
	@Override
	public Component getTableCellRendererComponent(JTable table, Object value,
			boolean isSelected, boolean hasFocus, int row, int column) {
		// Use a new instance of the component for each cell instead of a shared
		// instance
		TrimodeCheckBox checkBox = new TrimodeCheckBox();
		checkBox.setHorizontalAlignment(JLabel.CENTER);

		// Any other value, including null, keeps the new checkbox's default unselected state.
		if (DeviceContext.Protocol.https == value)
			checkBox.setState(TrimodeCheckBox.State.selected);
		else if (DeviceContext.Protocol.mixed == value)
			checkBox.setState(TrimodeCheckBox.State.mixed);
		else if (DeviceContext.Protocol.http == value)
			checkBox.setState(TrimodeCheckBox.State.unselected);

		// Without opacity, the background colours set below would not be filled.
		checkBox.setOpaque(true);

		if (isSelected) {
			checkBox.setBackground(table.getSelectionBackground());
			checkBox.setForeground(table.getSelectionForeground());
		} else {
			Color alternate = UIManager.getColor("Table.alternateRowColor");

			// Odd rows get the look-and-feel stripe colour and even rows white; for example, row 3
			// is striped and row 4 is white.
			if (row % 2 == 1)
				checkBox.setBackground(alternate);
			else
				checkBox.setBackground(Color.WHITE);
		}

		return checkBox;
	}
}
