/*
 * Table model with one row per DeviceContext and ten fixed columns read from the device's getters.
 * Adding a device registers the model as that device's property change listener. propertyChange
 * then turns named property events into cell refreshes, so rows follow device changes without
 * polling. Only the HTTPS column is editable, and edits are mapped to a protocol on the device.
 */
package cyrevel;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.table.AbstractTableModel;

public class GuiTableModel extends AbstractTableModel implements PropertyChangeListener {
	private static final long serialVersionUID = 1L;

	/**
	 * The index order here must match the case numbers in getValueAt and the column numbers in
	 * propertyChange.
	 */
	private String[] columnNames = {"HTTPS", "Address", "Device Model", "Code", "Display", "Type", "Serial", "SDK/J Version", "Device Name (SmartSDK)", "Status"};

	private ArrayList<DeviceContext> devices = new ArrayList<DeviceContext>();

	public void add(DeviceContext device) {
		// Devices already present (by equals) are ignored, so each device is listened to once. A
		// new device goes to the end, so its row equals the previous size.
		if (! devices.contains(device)) {
			devices.add(device);
			device.addPropertyChangeListener(this);

			int row = devices.indexOf(device);
			fireTableRowsInserted(row, row);
		}
	}

	public void add(List<DeviceContext> devices) {
		for (DeviceContext device : devices) {
			add(device);
		}
	}

	/**
	 * The row is looked up before removal because afterwards the index no longer exists.
	 */
	public void remove(DeviceContext device) {
		int row = devices.indexOf(device);
		devices.remove(device);
		device.removePropertyChangeListener(this);
		fireTableRowsDeleted(row, row);
	}

	public void remove(List<DeviceContext> devices) {
		for (DeviceContext device : devices) {
			remove(device);
		}
	}

	public boolean contains(DeviceContext d) {
		return devices.contains(d);
	}

	/**
	 * The row is the device's current list position, so it shifts when earlier rows are removed.
	 */
	public void updateCell(DeviceContext device, int column) {
		int row = devices.indexOf(device);
		fireTableCellUpdated(row, column);
	}

	public void updateRow(DeviceContext device) {
		int row = devices.indexOf(device);
		fireTableRowsUpdated(row, row);
	}

	public DeviceContext get(int i) {
		return devices.get(i);
	}

	public List<DeviceContext> getAll() {
		// Shallow copy: callers can change the returned list without changing the rows, but the
		// DeviceContext objects are shared.
		List<DeviceContext> result = (List<DeviceContext>) devices.clone();
		return result;
	}

	@Override
	public int getRowCount() {
		return devices.size();
	}

	@Override
	public int getColumnCount() {
		return columnNames.length;
	}

	@Override
	public Object getValueAt(int rowIndex, int columnIndex) {
		Object result = null;
		DeviceContext device = devices.get(rowIndex);
		// Column indices outside 0 to 9 fall through and return null.
		switch (columnIndex) {
		case 0: result = device.getProtocol(); break;
		case 1: result = device.getIp(); break;
		case 2: result = device.getModel(); break;
		case 3: result = device.getCode(); break;
		case 4: result = device.getDisplay(); break;
		case 5: result = device.getType(); break;
		case 6: result = device.getSerial(); break;
		case 7: result = device.getSdkjVer(); break;
		case 8: result = device.getDeviceName(); break;
		case 9: result = device.getStatus(); break;
		}
		return result;
	}

	@Override
	public String getColumnName(int column) {
		return columnNames[column];
	}

    @Override
    public boolean isCellEditable(int rowIndex, int columnIndex) {
    	return (columnIndex == 0) ? true : false;
    }

    /**
     * Maps the checkbox state in column 0 to a protocol: selected gives https, mixed gives mixed,
     * unselected gives http. Any other value or column is ignored. No table event fires here; the
     * cell refreshes when a "protocol" property change reaches propertyChange.
     */
    public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
        if (columnIndex == 0) {
        	DeviceContext device = get(rowIndex);
  	    	if (TrimodeCheckBox.State.selected == aValue) {
  	    		device.setProtocol(DeviceContext.Protocol.https);
  	    	} else if (TrimodeCheckBox.State.mixed == aValue) {
  	    		device.setProtocol(DeviceContext.Protocol.mixed);
  	    	} else if (TrimodeCheckBox.State.unselected == aValue) {
  	    		device.setProtocol(DeviceContext.Protocol.http);
  	    	}
        }
    }

	@Override
	public void propertyChange(PropertyChangeEvent evt) {
		Object o = evt.getSource();
		if (o instanceof DeviceContext) {
			DeviceContext device = (DeviceContext) o;
			String propName = evt.getPropertyName();
			// Each recognised name refreshes one cell and unknown names are ignored. No name here
			// maps to column 1, so these events never refresh the Address cell.
			if ("protocol".equals(propName)) {
				updateCell(device, 0);
			}
			if ("model".equals(propName)) {
				updateCell(device, 2);
			}
			if ("code".equals(propName)) {
				updateCell(device, 3);
			}
			if ("display".equals(propName)) {
				updateCell(device, 4);
			}
			if ("type".equals(propName)) {
				updateCell(device, 5);
			}
			if ("serial".equals(propName)) {
				updateCell(device, 6);
			}
			if ("sdkjVer".equals(propName)) {
				updateCell(device, 7);
			}
			if ("deviceName".equals(propName)) {
				updateCell(device, 8);
			}
			if ("status".equals(propName)) {
				updateCell(device, 9);
			}
		}
	}
}
