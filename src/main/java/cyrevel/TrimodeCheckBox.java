/*
 * Extends a Swing checkbox with its own three-valued state, which each click advances from
 * selected to mixed to unselected and back. The inherited selected flag is true only for the
 * selected state, and painting swaps in a resource icon to show mixed.
 */
package cyrevel;

import java.awt.Graphics;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Icon;
import javax.swing.JCheckBox;

import org.jdesktop.application.Application;

/**
 * A checkbox that has 3 states: selected, unselected and mixed (if it is
 * selected and unselected simultaneously).
 * 
 */
public class TrimodeCheckBox extends JCheckBox implements ActionListener {
	private static final long serialVersionUID = 1L;

	public enum State {
		selected, unselected, mixed
	}

	/**
	 * Loaded once when the class loads and shared by every instance.
	 */
	private static Icon iconMixed = Application.getInstance(
			CyreVelApp.class).getContext()
			.getResourceMap(TrimodeCheckBox.class)
			.getIcon("checkbox.halfselected");
	private State state = State.unselected;

	public TrimodeCheckBox() {
		super();

		addActionListener(this);
	}

	public State getState() {
		return state;
	}

	public void setState(State state) {
		this.state = state;

		// Mixed maps to false, so use getState, not isSelected, to tell mixed from unselected.
		if (state == State.selected)
			setSelected(true);
		else
			setSelected(false);
	}

	@Override
	public void paint(Graphics g) {
		if (getState() == State.mixed)
			setIcon(iconMixed);
		else
			setIcon(null);

		super.paint(g);
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		// Cycle between all 3 states
		if (getState() == State.selected)
			setState(State.mixed);
		else if (getState() == State.mixed)
			setState(State.unselected);
		else if (getState() == State.unselected)
			setState(State.selected);
	}
}
