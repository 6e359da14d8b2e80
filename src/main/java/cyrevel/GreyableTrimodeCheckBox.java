/*
 * Checkbox with three states that each click cycles through: selected, then unselected, then
 * disabled, then selected again. Disabled shows as an unchecked box with grey text. The state
 * field is the source of truth: the setStateTo methods set it directly, and the box is its own
 * action listener for advancing it on clicks.
 */
package cyrevel;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JCheckBox;

public class GreyableTrimodeCheckBox extends JCheckBox implements ActionListener {
	private static final long serialVersionUID = 1L;
	
	public enum State {selected, unselected, disabled};
	
	/**
	 * Starts as selected, matching setSelected(true) in the constructor.
	 */
	private State state = State.selected;
	
	public GreyableTrimodeCheckBox() {
		super();
		setSelected(true);
		this.addActionListener(this);
	}
	
	public State getState() {
		return state;
	}
	
	public void setStateToSelected() {
		state = State.selected;
		setForeground(Color.BLACK);
		setSelected(true);
	}

	public void setStateToUnselected() {
		state = State.unselected;
		setForeground(Color.BLACK);
		setSelected(false);
	}

	public void setStateToDisabled() {
		state = State.disabled;
		setForeground(Color.GRAY);
		setSelected(false);
	}

	@Override
	public void setEnabled(boolean b) {
		super.setEnabled(b);
		// The text is grey when either the component is disabled or the state is disabled.
		setForeground( (b && state != State.disabled) ? Color.BLACK : Color.GRAY);
	}

	/**
	 * JCheckBox toggles its own check mark before this runs; each branch overwrites it with the
	 * value for the new state.
	 */
	public void actionPerformed(ActionEvent e) {
		if (getState() == State.selected) {
			setForeground(Color.BLACK);
			setSelected(false);
			state = State.unselected;
		} else if (getState() == State.unselected) {
			setForeground(Color.GRAY);
			setSelected(false);
			state = State.disabled;
		} else if (getState() == State.disabled) {
			setForeground(Color.BLACK);
			setSelected(true);
			state = State.selected;
		}
	}
}
