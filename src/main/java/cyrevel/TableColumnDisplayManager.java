package cyrevel;

import javax.swing.JTable;
import javax.swing.table.TableColumnModel;

/**
 * Controls which columns of a table are visible. A removed column is taken out of the table's
 * column model, so the column model holds only the visible columns.
 */
public class TableColumnDisplayManager {
    private final JTable table;

    /**
     * @param table the table whose columns are managed
     * @param reorderingAllowed whether the user may drag the visible columns into another order
     */
    public TableColumnDisplayManager(JTable table, boolean reorderingAllowed) {
        this.table = table;
        table.getTableHeader().setReorderingAllowed(reorderingAllowed);
    }

    /**
     * Hides the column with the given header.
     *
     * @param header the header value of the column
     */
    public void removeTableColumn(String header) {
        TableColumnModel columnModel = table.getColumnModel();
        columnModel.removeColumn(columnModel.getColumn(columnModel.getColumnIndex(header)));
    }

    public JTable getTable() {
        return table;
    }

    /**
     * @return the model of the visible columns
     */
    public TableColumnModel getTableColumnModel() {
        return table.getColumnModel();
    }
}
