package cyrevel;

import java.awt.Component;

import javax.swing.JProgressBar;
import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellRenderer;

/**
 * Renders a numeric device status ("0".."100") as a progress bar at that value and any other
 * status ("initializing...", "executing...", "-", "error", ...) as text.
 */
public class ProgressRenderer extends JProgressBar implements TableCellRenderer {
    private static final long serialVersionUID = 1L;

    private final DefaultTableCellRenderer textRenderer = new DefaultTableCellRenderer();

    public ProgressRenderer(int min, int max) {
        super(min, max);
        setStringPainted(true);
    }

    @Override
    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected,
            boolean hasFocus, int row, int column) {
        try {
            setValue(Integer.parseInt(String.valueOf(value)));
            return this;
        } catch (NumberFormatException e) {
            return textRenderer.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
        }
    }
}
