/*
 * A Swing panel with three labelled checkboxes for copy, scan and fax control, all selected at
 * first. GroupLayout arranges them as a column of labels beside a column of checkboxes, one row
 * per function. The package-private is*Controlled getters read the checkbox states each time they
 * are called, so they reflect the user's current choices.
 */
package cyrevel.configuration;

import javax.swing.GroupLayout;
import javax.swing.GroupLayout.Alignment;
import javax.swing.GroupLayout.Group;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

import cyrevel.StandardDialogFont;

class SDKJConfigurationPanel extends JPanel {
    private final JLabel controlFaxLabel;
    private final JLabel controlScanLabel;
    /**
     * Field initializers run before the constructor body, so the copy label and checkbox exist
     * before createLayout uses them. The scan and fax components are assigned in the constructor,
     * ahead of setLayout.
     */
    private final JLabel controlCopyLabel = createLabel("Track and control copying:");
    private final JCheckBox controlFaxCheckBox;
    private final JCheckBox controlScanCheckBox;
    private final JCheckBox controlCopyCheckBox = createSelectedCheckbox();

    SDKJConfigurationPanel(){
        controlScanLabel = createLabel("Track and control scanning:");
        controlScanCheckBox = createSelectedCheckbox();
        controlFaxLabel = createLabel("Track and control faxing:");
        controlFaxCheckBox = createSelectedCheckbox();
        // Must stay after all six component assignments, because createLayout adds every label and
        // checkbox to its groups.
        setLayout(createLayout());
    }

    private JCheckBox createSelectedCheckbox(){
        JCheckBox checkbox = new JCheckBox();
        checkbox.setSelected(true);
        return checkbox;
    }

    private JLabel createLabel(String text){
        JLabel label = new JLabel();
        label.setHorizontalAlignment(SwingConstants.LEFT);
        label.setFont(new StandardDialogFont());
        label.setText(text);
        return label;
    }

    boolean isFaxControlled() {
        return controlFaxCheckBox.isSelected();
    }

    boolean isScanControlled() {
        return controlScanCheckBox.isSelected();
    }

    boolean isCopyControlled() {
        return controlCopyCheckBox.isSelected();
    }

    /**
     * Automatic gaps insert the default spacing between neighbouring components and along the
     * panel's edges.
     */
    private GroupLayout createLayout(){
        GroupLayout layout = new GroupLayout(this);
        layout.setAutoCreateContainerGaps(true);
        layout.setAutoCreateGaps(true);
        layout.setHorizontalGroup(createHorizontalGroup(layout));
        layout.setVerticalGroup(createVerticalGroup(layout));
        return layout;
    }

    /**
     * Horizontally, the labels share one parallel group and the checkboxes another. Putting those
     * two groups in sequence makes a label column followed by a checkbox column.
     */
    private Group createHorizontalGroup(GroupLayout layout){
        return layout.createParallelGroup(Alignment.LEADING)
                .addGroup(layout.createSequentialGroup()
                        .addGroup(layout.createParallelGroup(Alignment.LEADING)
                                .addGroup(layout.createSequentialGroup()
                                        .addGroup(createLabelsGroup(layout)).addGroup(createCheckboxesGroup(layout)))));
    }

    /**
     * Vertically, each row pairs one label with its checkbox, and the rows stack from top to
     * bottom as copy, then scan, then fax.
     */
    private Group createVerticalGroup(GroupLayout layout){
        return layout.createParallelGroup(Alignment.LEADING)
                .addGroup(layout.createSequentialGroup()
                        .addGroup(createControlCopyGroup(layout)).addGroup(createControlScanGroup(layout))
                        .addGroup(createControlFaxGroup(layout)));
    }

    private Group createControlCopyGroup(GroupLayout layout) {
        // BASELINE aligns the label text with its checkbox, so each pair reads as one line.
        return layout.createParallelGroup(Alignment.BASELINE)
                .addComponent(controlCopyLabel).addComponent(controlCopyCheckBox);
    }

    private Group createControlScanGroup(GroupLayout layout) {
        return layout.createParallelGroup(Alignment.BASELINE)
                .addComponent(controlScanLabel).addComponent(controlScanCheckBox);
    }

    private Group createControlFaxGroup(GroupLayout layout) {
        return layout.createParallelGroup(Alignment.BASELINE)
                .addComponent(controlFaxLabel).addComponent(controlFaxCheckBox);
    }

    private Group createLabelsGroup(GroupLayout layout) {
        // TRAILING lines up the right edges of labels of different widths, keeping them flush
        // against the checkbox column.
        return layout.createParallelGroup(Alignment.TRAILING)
                .addComponent(controlCopyLabel).addComponent(controlScanLabel).addComponent(controlFaxLabel);
    }

    private Group createCheckboxesGroup(GroupLayout layout) {
        // LEADING lines up the left edges of the checkboxes, so they form a straight column.
        return layout.createParallelGroup(Alignment.LEADING)
                .addComponent(controlCopyCheckBox).addComponent(controlScanCheckBox).addComponent(controlFaxCheckBox);
    }

}
