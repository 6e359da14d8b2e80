/*
 * Lets a table cell holding a DeviceContext.Protocol be edited with a TrimodeCheckBox. The
 * protocol is mapped to a checkbox state when editing starts, and the checkbox state, not a
 * Protocol, is handed back as the edited value.
 */
package cyrevel;

import javax.swing.DefaultCellEditor;
import javax.swing.JLabel;

public class TrimodeCheckBoxCellEditor extends DefaultCellEditor {
	private static final long serialVersionUID = 1L;

	public TrimodeCheckBoxCellEditor(final TrimodeCheckBox checkBox) {
		super(checkBox);

		checkBox.setHorizontalAlignment(JLabel.CENTER);

		delegate = new EditorDelegate() {
			private static final long serialVersionUID = 1L;

            @Override
			public void setValue(Object value) {
				TrimodeCheckBox.State state = null;

				// Each value is edited starting from the state that follows
				// its rendered state in the click cycle
				if (DeviceContext.Protocol.https == value) {
					state = TrimodeCheckBox.State.selected;
					state = TrimodeCheckBox.State.mixed;
				} else if (DeviceContext.Protocol.mixed == value) {
					state = TrimodeCheckBox.State.mixed;
					state = TrimodeCheckBox.State.unselected;
				} else if (DeviceContext.Protocol.http == value) {
					state = TrimodeCheckBox.State.unselected;
					state = TrimodeCheckBox.State.selected;
				}
				// A value that is none of the three protocols leaves state null.
				checkBox.setState(state);
			}

			@Override
			public Object getCellEditorValue() {
				return checkBox.getState();
			}
		};

		// A click on the checkbox reaches the delegate as an action event, which ends the edit.
		checkBox.addActionListener(delegate);

		checkBox.setRequestFocusEnabled(false);
	}
}
