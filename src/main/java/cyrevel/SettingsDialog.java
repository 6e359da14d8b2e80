/*
 * Presents a modal form for editing the shared Settings: three directory fields with browse
 * buttons, a thread-limit field and a debug-log check box, each filled from Settings when the
 * dialog is built. The browse buttons share one handler that tells them apart by event source,
 * opens a directory chooser and copies the chosen path into the matching field. OK and Cancel are
 * bound through the Swing Application Framework action map to updateSettings and close.
 * updateSettings checks every input and, only when all pass, copies them into Settings and
 * disposes the dialog. A digits-only document filter caps the thread-limit field at two
 * characters.
 */
package cyrevel;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.Font;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.ActionMap;
import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.LayoutStyle;
import javax.swing.SwingConstants;
import javax.swing.text.AbstractDocument;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.DocumentFilter;

import org.jdesktop.application.Action;
import org.jdesktop.application.Application;

public class SettingsDialog extends JDialog {

    private static final long serialVersionUID = 1L;

    private JPanel settingsDialogPnl;
    private JLabel cvmRepoLbl;
    private JTextField cvmRepoTxtFld;
    private JButton cvmRepoBttn;
    private JLabel rxopToolsLbl;
    private JTextField rxopToolsTxtFld;
    private JButton rxopToolsBttn;
    private JCheckBox debugModeChckBx;
    private JButton okBttn;
    private JButton cancelBttn;

    /**
     * The single shared instance, so values written by updateSettings are seen by every other
     * holder of Settings.getInstance().
     */
    private Settings settings = Settings.getInstance();

    private JLabel debugLogsLbl;
    private JTextField debugLogsTxtFld;
    private JButton debugLogsBttn;
    private JLabel maxThreadsLbl;
    private JTextField maxThreadsTxtFld;
    private JLabel maxThreadsInformLbl;
    /**
     * Parsed thread limit, held between the range check and the call to setMaxThreads.
     */
    private int maxThreadsSubmitted;

    public SettingsDialog(JFrame parent) {
        // true makes the dialog modal; setupSettingsDialog then widens this to application
        // modality, blocking every window of the application.
        super(parent, true);
        setupSettingsDialog();
    }

    @SuppressWarnings("serial")
    private void setupSettingsDialog() {
        // Builds an action map from this class's @Action methods with this dialog as their target.
        // The keys updateSettings and close used below are those method names, so renaming a
        // method unbinds its button.
        ActionMap actionMap = Application.getInstance(CyreVelApp.class).getContext().getActionMap(SettingsDialog.class, this);
        setTitle("Settings");
        setName("settingsDlg");
        setResizable(false);
        setModalityType(Dialog.ModalityType.APPLICATION_MODAL);
        getContentPane().setFont(new StandardDialogFont());
        settingsDialogPnl = new JPanel();
        settingsDialogPnl.setFont(new StandardDialogFont());
        GroupLayout groupLayout = new GroupLayout(getContentPane());
        // The outer layout fixes the panel at 370 by 250 pixels, with a stretchable gap of at
        // least 11 pixels below it.
        groupLayout.setHorizontalGroup(
            groupLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addComponent(settingsDialogPnl, GroupLayout.PREFERRED_SIZE, 370, GroupLayout.PREFERRED_SIZE)
        );
        groupLayout.setVerticalGroup(
            groupLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(groupLayout.createSequentialGroup()
                    .addComponent(settingsDialogPnl, GroupLayout.PREFERRED_SIZE, 250, GroupLayout.PREFERRED_SIZE)
                    .addContainerGap(11, Short.MAX_VALUE))
        );

        cvmRepoLbl = new JLabel("Repository");
        cvmRepoLbl.setVerticalAlignment(SwingConstants.BOTTOM);
        cvmRepoLbl.setHorizontalAlignment(SwingConstants.LEFT);
        cvmRepoLbl.setFont(new StandardDialogFont());

        cvmRepoTxtFld = new JTextField();
        cvmRepoTxtFld.setHorizontalAlignment(SwingConstants.LEFT);
        cvmRepoTxtFld.setFont(new StandardDialogFont());
        cvmRepoTxtFld.setColumns(10);
        // Shown as an absolute path even when Settings holds a relative default such as
        // repository.
        cvmRepoTxtFld.setText(settings.getCvmRepoDir().getAbsolutePath());

        cvmRepoBttn = new JButton("...");
        cvmRepoBttn.setFont(new Font("Dialog", Font.BOLD, 13));
        // All three browse buttons share browseButtonActionPerformed, which compares the event
        // source to decide which field to fill.
        cvmRepoBttn.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                browseButtonActionPerformed(evt);
            }
        });

        rxopToolsLbl = new JLabel("RXOP Tools");
        rxopToolsLbl.setVerticalAlignment(SwingConstants.BOTTOM);
        rxopToolsLbl.setHorizontalAlignment(SwingConstants.LEFT);
        rxopToolsLbl.setFont(new StandardDialogFont());

        rxopToolsTxtFld = new JTextField();
        rxopToolsTxtFld.setHorizontalAlignment(SwingConstants.LEFT);
        rxopToolsTxtFld.setFont(new StandardDialogFont());
        rxopToolsTxtFld.setColumns(10);
        rxopToolsTxtFld.setText(settings.getRxopToolsDir().getAbsolutePath());

        rxopToolsBttn = new JButton("...");
        rxopToolsBttn.setFont(new Font("Dialog", Font.BOLD, 13));
        rxopToolsBttn.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                browseButtonActionPerformed(evt);
            }
        });

        debugModeChckBx = new JCheckBox("Debug log");
        debugModeChckBx.setHorizontalAlignment(SwingConstants.LEFT);
        debugModeChckBx.setMargin(new Insets(2, 0, 2, 2));
        debugModeChckBx.setFont(new StandardDialogFont());
        debugModeChckBx.setSelected(settings.isDebug());

        okBttn = new JButton();
        okBttn.setFont(new StandardDialogFont());
        // setAction sets the button text from the action's name, so the OK label has to be set
        // after it; the same holds for Cancel.
        okBttn.setAction(actionMap.get("updateSettings")); // NOI18N
        okBttn.setText("OK");

        cancelBttn = new JButton();
        cancelBttn.setFont(new StandardDialogFont());
        cancelBttn.setAction(actionMap.get("close")); // NOI18N
        cancelBttn.setText("Cancel");

        debugLogsLbl = new JLabel("Debug Logs");
        debugLogsLbl.setVerticalAlignment(SwingConstants.BOTTOM);
        debugLogsLbl.setHorizontalAlignment(SwingConstants.LEFT);
        debugLogsLbl.setFont(new StandardDialogFont());

        debugLogsTxtFld = new JTextField();
        debugLogsTxtFld.setHorizontalAlignment(SwingConstants.LEFT);
        debugLogsTxtFld.setFont(new StandardDialogFont());
        debugLogsTxtFld.setColumns(10);
        debugLogsTxtFld.setText(settings.getDebugLogsDir().getAbsolutePath());

        debugLogsBttn = new JButton("...");
        debugLogsBttn.setFont(new Font("Dialog", Font.BOLD, 13));
        debugLogsBttn.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                browseButtonActionPerformed(evt);
            }
        });

        //Max threads components
        maxThreadsLbl = new JLabel("Max Threads");
        maxThreadsLbl.setFont(new StandardDialogFont());
        // Filled before the filter below is installed, so the stored value enters unfiltered, even
        // if it has three digits.
        maxThreadsTxtFld = new JTextField(String.valueOf(settings.getMaxThreads()));
        ((AbstractDocument)maxThreadsTxtFld.getDocument()).setDocumentFilter(new NumericFilter(2));
        maxThreadsTxtFld.setAlignmentY(Component.TOP_ALIGNMENT);
        maxThreadsTxtFld.setAlignmentX(Component.LEFT_ALIGNMENT);
        maxThreadsTxtFld.setColumns(10);
        // Hidden until updateSettings rejects the thread count.
        maxThreadsInformLbl = new JLabel("Enter value 1-50.");
        maxThreadsInformLbl.setForeground(Color.RED);
        maxThreadsInformLbl.setVisible(false);
        maxThreadsInformLbl.setFont(new StandardDialogFont());

        GroupLayout gl_settingsDialogPnl = new GroupLayout(settingsDialogPnl);
        // Horizontally, text fields run from 15 to 320 pixels, a 2-pixel gap follows, and the
        // 31-pixel browse buttons span 322 to 353. A 15-pixel right margin brings the width to 368
        // of the panel's 370. Labels start at 17. OK spans 193 to 268 and Cancel 278 to 353, so
        // Cancel's right edge lines up with the browse buttons.
        gl_settingsDialogPnl.setHorizontalGroup(
            gl_settingsDialogPnl.createParallelGroup(GroupLayout.Alignment.TRAILING)
                .addGroup(gl_settingsDialogPnl.createSequentialGroup()
                    .addGap(0, 0, Short.MAX_VALUE)
                    .addGroup(gl_settingsDialogPnl.createParallelGroup(GroupLayout.Alignment.LEADING)
                        .addGroup(gl_settingsDialogPnl.createSequentialGroup()
                            .addGap(15)
                            .addGroup(gl_settingsDialogPnl.createParallelGroup(GroupLayout.Alignment.LEADING)
                                .addComponent(cvmRepoTxtFld, GroupLayout.PREFERRED_SIZE, 305, GroupLayout.PREFERRED_SIZE)
                                .addComponent(rxopToolsTxtFld, GroupLayout.PREFERRED_SIZE, 305, GroupLayout.PREFERRED_SIZE)
                                .addComponent(debugModeChckBx, GroupLayout.PREFERRED_SIZE, 82, GroupLayout.PREFERRED_SIZE)
                                .addComponent(debugLogsTxtFld, GroupLayout.PREFERRED_SIZE, 305, GroupLayout.PREFERRED_SIZE))
                            .addGap(2)
                            .addGroup(gl_settingsDialogPnl.createParallelGroup(GroupLayout.Alignment.LEADING)
                                .addComponent(cvmRepoBttn, GroupLayout.PREFERRED_SIZE, 31, GroupLayout.PREFERRED_SIZE)
                                .addComponent(rxopToolsBttn, GroupLayout.PREFERRED_SIZE, 31, GroupLayout.PREFERRED_SIZE)
                                .addComponent(debugLogsBttn, GroupLayout.PREFERRED_SIZE, 31, GroupLayout.PREFERRED_SIZE)))
                        .addGroup(gl_settingsDialogPnl.createSequentialGroup()
                            .addGap(17)
                            .addComponent(debugLogsLbl, GroupLayout.PREFERRED_SIZE, 90, GroupLayout.PREFERRED_SIZE))
                        .addGroup(gl_settingsDialogPnl.createSequentialGroup()
                            .addGap(17)
                            .addComponent(maxThreadsLbl, GroupLayout.PREFERRED_SIZE, 80, GroupLayout.PREFERRED_SIZE)
                            .addGap(2)
                            .addComponent(maxThreadsTxtFld, GroupLayout.PREFERRED_SIZE, 30, GroupLayout.PREFERRED_SIZE)
                            .addGap(4)
                            .addComponent(maxThreadsInformLbl))
                        .addGroup(gl_settingsDialogPnl.createSequentialGroup()
                            .addGap(17)
                            .addComponent(rxopToolsLbl, GroupLayout.PREFERRED_SIZE, 90, GroupLayout.PREFERRED_SIZE))
                        .addGroup(gl_settingsDialogPnl.createSequentialGroup()
                            .addGap(17)
                            .addComponent(cvmRepoLbl, GroupLayout.PREFERRED_SIZE, 90, GroupLayout.PREFERRED_SIZE))
                        .addGroup(gl_settingsDialogPnl.createSequentialGroup()
                            .addGap(193)
                            .addComponent(okBttn, GroupLayout.PREFERRED_SIZE, 75, GroupLayout.PREFERRED_SIZE)
                            .addGap(10)
                            .addComponent(cancelBttn, GroupLayout.PREFERRED_SIZE, 75, GroupLayout.PREFERRED_SIZE)))
                    .addGap(15))
        );
        // Vertically, three directory rows each stack an 18-pixel label over a 25-pixel field,
        // with the 21-pixel browse button set 2 pixels down. Then come the thread-limit row, the
        // check box, and the OK and Cancel row above a gap of at least 11 pixels.
        gl_settingsDialogPnl.setVerticalGroup(
            gl_settingsDialogPnl.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(gl_settingsDialogPnl.createSequentialGroup()
                    .addGap(10)
                    .addComponent(cvmRepoLbl, GroupLayout.PREFERRED_SIZE, 18, GroupLayout.PREFERRED_SIZE)
                    .addGap(1)
                    .addGroup(gl_settingsDialogPnl.createParallelGroup(GroupLayout.Alignment.LEADING)
                        .addComponent(cvmRepoTxtFld, GroupLayout.PREFERRED_SIZE, 25, GroupLayout.PREFERRED_SIZE)
                        .addGroup(gl_settingsDialogPnl.createSequentialGroup()
                            .addGap(2)
                            .addComponent(cvmRepoBttn, GroupLayout.PREFERRED_SIZE, 21, GroupLayout.PREFERRED_SIZE)))
                    .addGap(4)
                    .addComponent(rxopToolsLbl, GroupLayout.PREFERRED_SIZE, 18, GroupLayout.PREFERRED_SIZE)
                    .addGap(1)
                    .addGroup(gl_settingsDialogPnl.createParallelGroup(GroupLayout.Alignment.BASELINE)
                        .addComponent(rxopToolsTxtFld, GroupLayout.PREFERRED_SIZE, 25, GroupLayout.PREFERRED_SIZE)
                        .addComponent(rxopToolsBttn, GroupLayout.PREFERRED_SIZE, 21, GroupLayout.PREFERRED_SIZE))
                    .addGap(4)
                    .addComponent(debugLogsLbl, GroupLayout.PREFERRED_SIZE, 18, GroupLayout.PREFERRED_SIZE)
                    .addGap(1)
                    .addGroup(gl_settingsDialogPnl.createParallelGroup(GroupLayout.Alignment.LEADING)
                        .addGroup(gl_settingsDialogPnl.createSequentialGroup()
                            .addGap(1)
                            .addComponent(debugLogsTxtFld, GroupLayout.PREFERRED_SIZE, 25, GroupLayout.PREFERRED_SIZE))
                        .addGroup(gl_settingsDialogPnl.createSequentialGroup()
                            .addGap(2)
                            .addComponent(debugLogsBttn, GroupLayout.PREFERRED_SIZE, 21, GroupLayout.PREFERRED_SIZE)))
                    .addGap(6)
                    .addGroup(gl_settingsDialogPnl.createParallelGroup(GroupLayout.Alignment.BASELINE)
                        .addComponent(maxThreadsTxtFld, GroupLayout.PREFERRED_SIZE, 25, GroupLayout.PREFERRED_SIZE)
                        .addComponent(maxThreadsInformLbl, GroupLayout.PREFERRED_SIZE, 25, GroupLayout.PREFERRED_SIZE)
                        .addComponent(maxThreadsLbl, GroupLayout.PREFERRED_SIZE, 25, GroupLayout.PREFERRED_SIZE))
                    .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                    .addComponent(debugModeChckBx, GroupLayout.PREFERRED_SIZE, 25, GroupLayout.PREFERRED_SIZE)
                    .addGap(4)
                    .addGroup(gl_settingsDialogPnl.createParallelGroup(GroupLayout.Alignment.LEADING)
                        .addComponent(okBttn, GroupLayout.Alignment.TRAILING, GroupLayout.PREFERRED_SIZE, 25, GroupLayout.PREFERRED_SIZE)
                        .addComponent(cancelBttn, GroupLayout.Alignment.TRAILING, GroupLayout.PREFERRED_SIZE, 26, GroupLayout.PREFERRED_SIZE))
                    .addContainerGap(11, Short.MAX_VALUE))
        );
        // Gives the thread-limit label, field and message one common height.
        gl_settingsDialogPnl.linkSize(SwingConstants.VERTICAL, new Component[] {maxThreadsLbl, maxThreadsTxtFld, maxThreadsInformLbl});
        // OK and Cancel share a single width.
        gl_settingsDialogPnl.linkSize(SwingConstants.HORIZONTAL, new Component[] {okBttn, cancelBttn});
        settingsDialogPnl.setLayout(gl_settingsDialogPnl);
        getContentPane().setLayout(groupLayout);
    }

    /**
     * Opens the chooser at the folder currently saved in Settings for the clicked button, not at
     * the text in its field. On approve, the chosen folder's absolute path replaces the field's
     * text; on cancel or close the field is untouched. Nothing is written to Settings here.
     */
    private void browseButtonActionPerformed(ActionEvent evt) {
        JFileChooser jfc = new JFileChooser();
        jfc.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);

        if(evt.getSource() == cvmRepoBttn) {
            jfc.setCurrentDirectory(settings.getCvmRepoDir());
        }
        if(evt.getSource() == rxopToolsBttn) {
            jfc.setCurrentDirectory(settings.getRxopToolsDir());
        }
        if(evt.getSource() == debugLogsBttn) {
            jfc.setCurrentDirectory(settings.getDebugLogsDir());
        }

        // Blocks until the chooser closes; it is parented to this dialog so it appears over it.
        int returnVal = jfc.showOpenDialog(SettingsDialog.this);
        if (returnVal == JFileChooser.APPROVE_OPTION) {
            if(evt.getSource() == cvmRepoBttn) {
                cvmRepoTxtFld.setText(jfc.getSelectedFile().getAbsolutePath());
            }
            if(evt.getSource() == rxopToolsBttn) {
                rxopToolsTxtFld.setText(jfc.getSelectedFile().getAbsolutePath());
            }
            if(evt.getSource() == debugLogsBttn) {
                debugLogsTxtFld.setText(jfc.getSelectedFile().getAbsolutePath());
            }
        }
    }

    /**
     * Bound to Cancel: disposes the dialog without touching Settings, so edits in the fields are
     * discarded.
     */
    @Action
    public void close() {
        dispose();
    }

    /**
     * Bound to OK. Checks run in order (repository, RXOP tools, debug logs, thread count), and the
     * first failure stops with a message, leaving Settings unchanged and the dialog open. Only
     * existence is tested for the directories, so a path naming an ordinary file passes.
     */
    @Action
    public void updateSettings() {
        File cvmRepoDir = new File(cvmRepoTxtFld.getText());
        if (!cvmRepoDir.exists()) {
            JOptionPane.showMessageDialog(this, "Folder does not exist: " + cvmRepoDir.getPath(), "Error", JOptionPane.ERROR_MESSAGE);
            return;
        }
        File rxopToolsDir = new File(rxopToolsTxtFld.getText());
        if (!rxopToolsDir.exists()) {
            JOptionPane.showMessageDialog(this, "Folder does not exist: " + rxopToolsDir.getPath(), "Error", JOptionPane.ERROR_MESSAGE);
            return;
        }
        File debugLogsDir = new File(debugLogsTxtFld.getText());
        if (!debugLogsDir.exists()) {
            JOptionPane.showMessageDialog(this, "Folder does not exist: " + debugLogsDir.getPath(), "Error", JOptionPane.ERROR_MESSAGE);
            return;
        }
        try{
            // An empty field throws NumberFormatException and is handled like an out-of-range
            // number.
            maxThreadsSubmitted = Integer.parseInt(maxThreadsTxtFld.getText());
            // Accepts 1 to 50 inclusive; for example, 0 or 51 shows the red message and keeps the
            // dialog open.
            if (maxThreadsSubmitted > 50 || maxThreadsSubmitted < 1) {
                maxThreadsInformLbl.setVisible(true);
                return;
            }
        } catch (NumberFormatException e) {
            maxThreadsInformLbl.setVisible(true);
            return;
        }

        // Reached only when every check passed. setDebugLogsDir also updates the device libraries'
        // work paths. store() is not called here, so these changes stay in memory and the settings
        // file is not rewritten by this dialog.
        settings.setCvmRepoDir(cvmRepoDir);
        settings.setRxopToolsDir(rxopToolsDir);
        settings.setDebugLogsDir(debugLogsDir);
        settings.setMaxThreads(maxThreadsSubmitted);
        settings.setDebug(debugModeChckBx.isSelected());
        dispose();
    }
    
    /**
     * Document filter that keeps only the digits 0 to 9; maxSize bounds the document length
     * checked on replace.
     */
    private class NumericFilter extends DocumentFilter {
        private int maxSize;
        
        public NumericFilter(int maxSize) {
            this.maxSize = maxSize;
        }
        
        @Override
        public void insertString(FilterBypass fb, int offset, String text, AttributeSet attr) throws BadLocationException {
            // Drops every character outside 0 to 9 before inserting, so text such as 1a2 is
            // inserted as 12.
            fb.insertString(offset, text.replaceAll("[^0-9]", ""), attr);
        }

        /**
         * The size check counts the text before non-digits are stripped. With 1 in the field and
         * nothing selected, typing 7 gives 1 - 0 + 1 = 2 and is accepted, while a third digit
         * gives 3 and is refused. Pasting a7 into an empty field gives 2 and inserts 7.
         */
        @Override
        public void replace(FilterBypass fb, int offset, int length, String text, AttributeSet attr) throws BadLocationException {
            // the replaced selection no longer counts towards the size
            if ((fb.getDocument().getLength() - length + text.length()) <= maxSize) {
               // A refused replace leaves the document unchanged with no feedback, so typing past
               // two characters simply does nothing.
               fb.replace(offset, length, text.replaceAll("[^0-9]", ""), attr);
            }
        }
    }
}
