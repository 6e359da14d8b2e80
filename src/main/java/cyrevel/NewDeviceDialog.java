/*
 * Modal dialog that collects a device's address, admin user and password, protocol choice,
 * optional name and remote-install password, then adds the resulting DeviceContext to the shared
 * GuiTableModel. The constructor sizes the dialog and calls initComponents, which builds the
 * widgets, binds the OK and Cancel buttons to the annotated action methods through the
 * application's action map, and lays everything out. The dialog also listens to key and mouse
 * events on its fields: Enter and Escape run the same two actions, and clicks on the password
 * fields select their placeholder text so that typing replaces it. okButtonAction validates the
 * input, builds the device, rejects duplicates and closes only on success.
 */
package cyrevel;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.ActionMap;
import javax.swing.GroupLayout;
import javax.swing.GroupLayout.Alignment;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JSeparator;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.UIManager;

import org.jdesktop.application.Action;
import org.jdesktop.application.Application;

/**
 * New Device dialog
 *
 */
public class NewDeviceDialog extends JDialog implements KeyListener,
        MouseListener
{

    private static final long serialVersionUID = 1L;

    /**
     * Placeholder shown in both password fields. If a field still holds exactly this text on OK,
     * its password is passed as null, so a user who types these fourteen asterisks also ends up
     * with no password.
     */
    private final String defaultPwdToken = "**************";

    private JButton cancelBttn;
    private JLabel ipLbl;
    private JTextField ipTxtFld;
    private JPasswordField passwordTxtFld;
    private TrimodeCheckBox httpsChckBx;
    private JButton okBttn;
    private JLabel passwordLbl;
    private JLabel promptLbl;
    private JLabel pwdadminLbl;
    private JPasswordField pwdadminTxtFld;
    private JTextField userAdminTxtFld;
    private JLabel deviceNameLbl;
    private JTextField deviceNameFld;

    /**
     * Supplied by the caller and used for both the duplicate check and the add in okButtonAction.
     */
    private GuiTableModel model = null;

    private JPanel mainPnl;

    /**
     * Constructs a new dialog.
     * 
     * @wbp.parser.constructor
     */
    public NewDeviceDialog(JFrame parent, GuiTableModel model) {
        // Modal, so while the dialog is showing the parent frame takes no input; both actions end
        // the dialog with dispose.
        super(parent, true);
        getContentPane().setFont(new StandardDialogFont());
        // Preferred and minimum sizes are both 258x350, slightly more than the 5-pixel gap plus
        // the 212x300 main panel, so the dialog cannot be shrunk below its laid-out contents.
        setPreferredSize(new Dimension(258, 350));
        setMinimumSize(new Dimension(258, 350));
        this.model = model;
        // An explicit preferred size on the content pane overrides the size its GroupLayout would
        // compute, so pack() sizes the dialog from 241x300 plus the window decorations.
        this.getContentPane().setPreferredSize(new Dimension(241, 300));
        initComponents();

    }

    /**
     * Every widget is created before the layouts that reference it; the two GroupLayouts are
     * installed at the end and then pack() runs.
     */
    private void initComponents()
    {

        this.setTitle("Add Device");
        this.setName("Form");

        // Gets the Action objects that the application framework builds from this instance's
        // @Action methods. The keys used below, okButtonAction and cancelButtonAction, must match
        // those method names, or the buttons get no action.
        ActionMap actionMap = Application.getInstance(CyreVelApp.class).
                getContext().getActionMap(NewDeviceDialog.class, this);

        mainPnl = new JPanel();
        mainPnl.setFont(new StandardDialogFont());
        // The content pane holds only mainPnl, placed 5 pixels from the top-left corner at a fixed
        // 212x300; the trailing container gaps absorb any extra space when the dialog is enlarged.
        GroupLayout groupLayout = new GroupLayout(this.getContentPane());
        groupLayout.setHorizontalGroup(
            groupLayout.createParallelGroup(Alignment.LEADING)
                .addGroup(groupLayout.createSequentialGroup()
                    .addGap(5)
                    .addComponent(mainPnl, GroupLayout.PREFERRED_SIZE, 212, GroupLayout.PREFERRED_SIZE)
                    .addContainerGap(GroupLayout.DEFAULT_SIZE,
                            Short.MAX_VALUE))
        );
        groupLayout.setVerticalGroup(
            groupLayout.createParallelGroup(Alignment.LEADING)
                .addGroup(groupLayout.createSequentialGroup()
                    .addGap(5)
                    .addComponent(mainPnl, GroupLayout.PREFERRED_SIZE, 300, GroupLayout.PREFERRED_SIZE)
                    .addContainerGap(GroupLayout.DEFAULT_SIZE,
                            Short.MAX_VALUE))
        );

        promptLbl = new JLabel();
        promptLbl.setHorizontalAlignment(SwingConstants.LEFT);
        promptLbl.setFont(new StandardDialogFont());
        promptLbl.setMinimumSize(new Dimension(50, 5));
        promptLbl.setSize(new Dimension(50, 5));
        promptLbl.setPreferredSize(new Dimension(50, 5));
        promptLbl.setText("Enter device information:");
        promptLbl.setName("promptLbl");

        ipLbl = new JLabel();
        ipLbl.setToolTipText("IP or Host Name.");
        ipLbl.setFont(new StandardDialogFont());
        ipLbl.setHorizontalAlignment(SwingConstants.LEFT);
        // HTML lets the required-field marker show as a red bold asterisk. Address is the only
        // field marked, although okButtonAction also rejects an empty admin user.
        ipLbl.setText("<html>Address<font color=red size=3><B>*</B></font></html>");
        ipLbl.setName("ipLbl");

        ipTxtFld = new JTextField();
        ipTxtFld.setToolTipText("IP or Host Name.");
        ipTxtFld.setFont(new StandardDialogFont());
        ipTxtFld.setName("ipTxtFld");
        // With this key listener, Enter and Escape typed in the field run OK and Cancel through
        // keyPressed.
        ipTxtFld.addKeyListener(this);

        JLabel lblUseradmin = new JLabel("WIM Admin");
        lblUseradmin.setFont(new StandardDialogFont());
        lblUseradmin.setHorizontalAlignment(SwingConstants.LEFT);

        userAdminTxtFld = new JTextField();
        userAdminTxtFld.setFont(UIManager.getFont("EditorPane.font"));
        // Grey text on a prefilled default makes the admin name look like a hint. A click turns it
        // black in mouseClicked, and mouseExited greys it again only if its text equals the
        // password placeholder.
        userAdminTxtFld.setForeground(Color.GRAY);
        userAdminTxtFld.setSelectedTextColor(Color.LIGHT_GRAY);
        userAdminTxtFld.setText("admin");
        userAdminTxtFld.setName("userAdminTxtFld");
        userAdminTxtFld.addKeyListener(this);
        userAdminTxtFld.addMouseListener(this);

        pwdadminLbl = new JLabel();
        pwdadminLbl.setFont(new StandardDialogFont());
        pwdadminLbl.setHorizontalAlignment(SwingConstants.LEFT);
        pwdadminLbl.setText("Password");
        pwdadminLbl.setName("pwdadminLbl");


        // A password field reached with the Tab key selects its placeholder, so typing replaces it
        FocusAdapter selectAllOnFocus = new FocusAdapter()
        {
            @Override
            public void focusGained(FocusEvent e)
            {
                ((JPasswordField)e.getSource()).selectAll();
            }
        };

        pwdadminTxtFld = new JPasswordField();
        pwdadminTxtFld.setForeground(Color.LIGHT_GRAY);
        // Starts with the placeholder in light grey. The key, mouse and focus listeners together
        // make clicking or tabbing into the field select the placeholder, so the first keystroke
        // overwrites it.
        pwdadminTxtFld.setText(defaultPwdToken);
        pwdadminTxtFld.setName("pwdadminTxtFld");
        pwdadminTxtFld.addKeyListener(this);
        pwdadminTxtFld.addMouseListener(this);
        pwdadminTxtFld.addFocusListener(selectAllOnFocus);

        JLabel httpsLbl = new JLabel();

        httpsLbl.setToolTipText("Device requires SSL and Certificate installed.");
        httpsLbl.setFont(new StandardDialogFont());
        httpsLbl.setHorizontalAlignment(SwingConstants.LEFT);
        httpsLbl.setText("Https");
        httpsLbl.setName("pwdadminLbl");

        // Three-state box: unselected, selected and mixed map to http, https and mixed in
        // okButtonAction. It is not registered with this dialog's key listener.
        httpsChckBx = new TrimodeCheckBox();
        httpsChckBx.setToolTipText("Device requires SSL and Certificate installed.");
        httpsChckBx.setMargin(new Insets(2, 0, 2, 2));
        httpsChckBx.setFont(new StandardDialogFont());

        // By its own sizes the separator is 2 pixels tall, but the vertical layout gives it a
        // 7-pixel row.
        JSeparator separator = new JSeparator();
        separator.setMinimumSize(new Dimension(350, 2));
        separator.setSize(new Dimension(350, 2));
        separator.setPreferredSize(new Dimension(350, 2));
        separator.setForeground(Color.BLACK);


        passwordLbl = new JLabel();
        passwordLbl.setToolTipText("Java Platform's Remote Installation service password.");

        passwordLbl.setVerticalTextPosition(SwingConstants.TOP);
        passwordLbl.setFont(new StandardDialogFont());
        passwordLbl.setHorizontalAlignment(SwingConstants.LEFT);
        passwordLbl.setText("<HTML>RemoteInstall<br>&nbsp; Password</HTML>");

        passwordLbl.setName("passwordLbl");

        passwordTxtFld = new JPasswordField();
        passwordTxtFld.setToolTipText("Java Platform's Remote Installation service password.");
        passwordTxtFld.setForeground(Color.LIGHT_GRAY);
        // Same placeholder handling as the admin password field, and the same null result on OK if
        // it is left unchanged.
        passwordTxtFld.setText(defaultPwdToken);
        passwordTxtFld.setName("jPasswordField");
        passwordTxtFld.addKeyListener(this);
        passwordTxtFld.addMouseListener(this);
        passwordTxtFld.addFocusListener(selectAllOnFocus);

        deviceNameLbl = new JLabel();
        deviceNameLbl.setVerticalTextPosition(SwingConstants.TOP);
        deviceNameLbl.setHorizontalAlignment(SwingConstants.LEFT);
        deviceNameLbl.setFont(new StandardDialogFont());
        deviceNameLbl.setText("<HTML>Device Name<br>&nbsp; (SmartSDK)</HTML>");
        deviceNameLbl.setName("deviceNameLbl");

        // Optional: an empty name still passes validation and is handed to DeviceContext through
        // Utilities.trimToEmpty.
        deviceNameFld = new JTextField();
        deviceNameFld.setFont(new StandardDialogFont());
        deviceNameFld.setName("deviceNameFld");
        deviceNameFld.addKeyListener(this);
        deviceNameFld.addMouseListener(this);

        okBttn = new JButton();
        okBttn.setFont(new StandardDialogFont());
        okBttn.setName("okBttn");

        // Calling setText after setAction replaces whatever label the bound action supplied, so
        // the caption reads OK whatever the action's resources say.
        okBttn.setAction(actionMap.get("okButtonAction"));
        okBttn.setText("OK");

        cancelBttn = new JButton();
        cancelBttn.setFont(new StandardDialogFont());
        cancelBttn.setHorizontalTextPosition(SwingConstants.CENTER);
        cancelBttn.setName("cancelBttn");
        cancelBttn.setAction(actionMap.get("cancelButtonAction"));
        cancelBttn.setText("Cancel");
        // Horizontally, a 10-pixel left margin, a column of 71-pixel labels beside a column of
        // 112-pixel inputs, and the prompt and separator spanning both columns. The two 75-pixel
        // buttons are pushed right by a stretchable gap of at least 47 pixels.
        GroupLayout gl_mainPnl = new GroupLayout(mainPnl);
        gl_mainPnl.setHorizontalGroup(
            gl_mainPnl.createParallelGroup(Alignment.LEADING)
                .addGroup(gl_mainPnl.createSequentialGroup()
                    .addGap(10)
                    .addGroup(gl_mainPnl.createParallelGroup(Alignment.LEADING, false)
                        .addGroup(gl_mainPnl.createSequentialGroup()
                            .addGroup(gl_mainPnl.createParallelGroup(Alignment.LEADING)
                                .addComponent(ipLbl, GroupLayout.PREFERRED_SIZE, 71, GroupLayout.PREFERRED_SIZE)
                                .addComponent(lblUseradmin, GroupLayout.PREFERRED_SIZE, 71, GroupLayout.PREFERRED_SIZE)
                                .addComponent(pwdadminLbl, GroupLayout.PREFERRED_SIZE, 71, GroupLayout.PREFERRED_SIZE)
                                .addComponent(deviceNameLbl, GroupLayout.PREFERRED_SIZE, 71, GroupLayout.PREFERRED_SIZE))
                            .addGap(10)
                            .addGroup(gl_mainPnl.createParallelGroup(Alignment.LEADING, false)
                                .addComponent(passwordTxtFld, GroupLayout.PREFERRED_SIZE, 112, GroupLayout.PREFERRED_SIZE)
                                .addComponent(deviceNameFld, GroupLayout.PREFERRED_SIZE, 112, GroupLayout.PREFERRED_SIZE)
                                .addComponent(pwdadminTxtFld, GroupLayout.PREFERRED_SIZE, 112, GroupLayout.PREFERRED_SIZE)
                                .addGroup(gl_mainPnl.createSequentialGroup()
                                    .addGap(0)
                                    .addComponent(userAdminTxtFld, GroupLayout.PREFERRED_SIZE, 112, GroupLayout.PREFERRED_SIZE))
                                .addGroup(gl_mainPnl.createSequentialGroup()
                                    .addGap(0)
                                    .addComponent(ipTxtFld, GroupLayout.PREFERRED_SIZE, 112, GroupLayout.PREFERRED_SIZE))
                                .addComponent(httpsChckBx, GroupLayout.PREFERRED_SIZE, 112, GroupLayout.PREFERRED_SIZE)))
                        .addGroup(gl_mainPnl.createParallelGroup(Alignment.LEADING, false)
                    	.addComponent(promptLbl, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)                    	
	                        .addComponent(separator, GroupLayout.PREFERRED_SIZE, 190, Short.MAX_VALUE))
                        .addComponent(passwordLbl, GroupLayout.PREFERRED_SIZE, 76, GroupLayout.PREFERRED_SIZE)
                        .addComponent(httpsLbl, GroupLayout.PREFERRED_SIZE, 71, GroupLayout.PREFERRED_SIZE))
                    .addGap(23))
                .addGroup(gl_mainPnl.createSequentialGroup()
                    .addContainerGap(47, Short.MAX_VALUE)
                    .addComponent(okBttn, GroupLayout.PREFERRED_SIZE, 75, GroupLayout.PREFERRED_SIZE)
                    .addGap(6)
                    .addComponent(cancelBttn, GroupLayout.PREFERRED_SIZE, 75, GroupLayout.PREFERRED_SIZE)
                    .addGap(23))
        );
        // Rows from top to bottom: prompt, address, admin user, admin password with the Https box
        // below it, device name, separator, remote-install password, then the buttons after a
        // 19-pixel gap. Most rows are 25 pixels high with 6-pixel gaps between them.
        gl_mainPnl.setVerticalGroup(
            gl_mainPnl.createParallelGroup(Alignment.LEADING)
                .addGroup(gl_mainPnl.createSequentialGroup()
                    .addGap(5)
                    .addComponent(promptLbl, GroupLayout.PREFERRED_SIZE, 25, GroupLayout.PREFERRED_SIZE)
                    .addGap(2)
                    .addGroup(gl_mainPnl.createParallelGroup(Alignment.LEADING)
                        .addComponent(ipLbl, Alignment.TRAILING, GroupLayout.PREFERRED_SIZE, 25, GroupLayout.PREFERRED_SIZE)
                        .addComponent(ipTxtFld, Alignment.TRAILING, GroupLayout.PREFERRED_SIZE, 25, GroupLayout.PREFERRED_SIZE))
                    .addGap(6)
                    .addGroup(gl_mainPnl.createParallelGroup(Alignment.LEADING)
                        .addComponent(lblUseradmin, Alignment.TRAILING)
                        .addComponent(userAdminTxtFld, Alignment.TRAILING, GroupLayout.PREFERRED_SIZE, 25, GroupLayout.PREFERRED_SIZE))
                    .addGap(6)
                    .addGroup(gl_mainPnl.createParallelGroup(Alignment.LEADING)
                        .addGroup(gl_mainPnl.createSequentialGroup()
                            .addComponent(pwdadminLbl)
                            .addGap(4)
                            .addComponent(httpsLbl, GroupLayout.PREFERRED_SIZE, 25, GroupLayout.PREFERRED_SIZE))
                        .addGroup(gl_mainPnl.createSequentialGroup()
                		            .addComponent(pwdadminTxtFld, GroupLayout.PREFERRED_SIZE, 25, GroupLayout.PREFERRED_SIZE)
                            .addGap(4)
                            .addComponent(httpsChckBx, GroupLayout.PREFERRED_SIZE, 25, GroupLayout.PREFERRED_SIZE)))
                    .addGap(6)
                    .addGroup(gl_mainPnl.createParallelGroup(Alignment.LEADING)
                        .addComponent(deviceNameLbl, Alignment.TRAILING)
                        .addComponent(deviceNameFld, Alignment.TRAILING,  GroupLayout.PREFERRED_SIZE, 25, GroupLayout.PREFERRED_SIZE))
                    .addGap(6)
                    .addComponent(separator, GroupLayout.PREFERRED_SIZE, 7, GroupLayout.PREFERRED_SIZE)
                    .addGap(6)
                    .addGroup(gl_mainPnl.createParallelGroup(Alignment.LEADING)
                        .addComponent(passwordTxtFld, GroupLayout.PREFERRED_SIZE, 25, GroupLayout.PREFERRED_SIZE)
                        .addComponent(passwordLbl, GroupLayout.PREFERRED_SIZE, 26, GroupLayout.PREFERRED_SIZE))
                    .addGap(19)
                    .addGroup(gl_mainPnl.createParallelGroup(Alignment.LEADING)
                        .addComponent(okBttn, Alignment.TRAILING, GroupLayout.PREFERRED_SIZE, 25, GroupLayout.PREFERRED_SIZE)
                        .addComponent(cancelBttn, Alignment.TRAILING, GroupLayout.PREFERRED_SIZE, 26, GroupLayout.PREFERRED_SIZE))
                    .addContainerGap(GroupLayout.DEFAULT_SIZE,
                            Short.MAX_VALUE))
        );
        // Linked sizes give all four labels the same height and all six inputs the same width, so
        // the rows line up even if one component's preferred size changes.
        gl_mainPnl.linkSize(SwingConstants.VERTICAL,
                new Component[] { ipLbl, lblUseradmin, pwdadminLbl, deviceNameLbl });
        gl_mainPnl.linkSize(SwingConstants.HORIZONTAL,
                new Component[] { ipTxtFld, userAdminTxtFld, pwdadminTxtFld, deviceNameFld, httpsChckBx, passwordTxtFld});
        mainPnl.setLayout(gl_mainPnl);

        this.getContentPane().setLayout(groupLayout);
        // pack() has to come after both layouts are installed so that the dialog is sized from
        // them.
        pack();
    }

    /**
     * OK button clicked
     */
    @Action
    public void okButtonAction()
    {
        // The checks run in order, and each failure shows an error and returns with the dialog
        // still open. An address made only of spaces is not empty, so it passes.
        if (ipTxtFld.getText().isEmpty())
        {
            JOptionPane.showMessageDialog(this,
                    "Address cannot be empty.", "Error",
                    JOptionPane.ERROR_MESSAGE);
            // Only the address check moves focus back to its field.
            ipTxtFld.requestFocusInWindow();
            return;
        }
        if (userAdminTxtFld.getText().isEmpty())
        {
            JOptionPane.showMessageDialog(this,
                    "WIM Admin cannot be empty.", "Error",
                    JOptionPane.ERROR_MESSAGE);
            return;
        }

        // Placeholder text means nothing was entered, so null is passed instead. Any other text is
        // kept as typed: a field the user cleared yields an empty string, not null.
        String pwd = new String(passwordTxtFld.getPassword());
        pwd = defaultPwdToken.equals(pwd) ? null : pwd;

        String pwdWim = new String(pwdadminTxtFld.getPassword());
        pwdWim = defaultPwdToken.equals(pwdWim) ? null : pwdWim;
        
        // The three checkbox states map to http, https and mixed; protocol stays null if the state
        // matches none of them.
        DeviceContext.Protocol protocol = null;
        if(TrimodeCheckBox.State.selected == this.httpsChckBx.getState())
        {
        	protocol = DeviceContext.Protocol.https;
        }
        else if(TrimodeCheckBox.State.mixed == this.httpsChckBx.getState())
        {
        	protocol = DeviceContext.Protocol.mixed;
        }
        else if(TrimodeCheckBox.State.unselected == this.httpsChckBx.getState())
        {
        	protocol = DeviceContext.Protocol.http;        	
        }


        String deviceName = deviceNameFld.getText();

        // Address and admin name are passed as typed, while the device name goes through
        // Utilities.trimToEmpty.
        DeviceContext newDevice = new DeviceContext(ipTxtFld.getText(),
                pwd, userAdminTxtFld.getText(), pwdWim, protocol, Utilities.trimToEmpty(deviceName));
        // The model's contains decides what counts as a duplicate. On a duplicate the dialog stays
        // open so the user can change the entry.
        if(model.contains(newDevice))
        {
      	  JOptionPane.showMessageDialog(this, "Duplicate device.", "Error", JOptionPane.ERROR_MESSAGE);         	  
       	  return;
        }
        // The model is updated only after every check passes, and dispose follows so the modal
        // dialog closes.
        this.model.add(newDevice);

        this.dispose();

    }

    /**
     * Cancel button clicked
     */
    @Action
    public void cancelButtonAction()
    {
        // Closes without touching the model, so the entered values are discarded.
        this.dispose();

    }

    /**
     * Required by KeyListener; typed characters need no handling here.
     */
    @Override
    public void keyTyped(KeyEvent e)
    {
    }

    @Override
    public void keyPressed(KeyEvent e)
    {
        // Enter and Escape in any field registered with this listener run the same code as the OK
        // and Cancel buttons. Enter can leave the dialog open if validation fails.
        if (KeyEvent.VK_ENTER == e.getKeyCode())
        {

            okButtonAction();

        }
        if (KeyEvent.VK_ESCAPE == e.getKeyCode())
        {
            cancelButtonAction();
        }

    }

    /**
     * Required by KeyListener; nothing happens on release.
     */
    @Override
    public void keyReleased(KeyEvent e)
    {
    }

    @Override
    public void mouseClicked(MouseEvent e)
    {
        // Clicking either password field focuses it and selects its text. Any text field that is
        // clicked, the password fields included since they are JTextFields too, turns its text
        // black so that a greyed default reads as real input.
        if (e.getSource() instanceof JPasswordField)
        {
            JPasswordField pwdFld = (JPasswordField)e.getSource();
            if (pwdFld == passwordTxtFld || pwdFld == pwdadminTxtFld)
            {

                pwdFld.requestFocus();
                pwdFld.selectAll();

            }

        }
        if (e.getSource() instanceof JTextField)
        {
            JTextField txtFld = (JTextField)e.getSource();

            txtFld.setForeground(Color.BLACK);
        }

    }

    @Override
    public void mousePressed(MouseEvent e)
    {
        // The same focus-and-select step runs on press, release and click, so the placeholder ends
        // up selected whichever of these events arrives last.
        if (e.getSource() instanceof JPasswordField)
        {
            JPasswordField pwdFld = (JPasswordField)e.getSource();
            if (pwdFld == passwordTxtFld || pwdFld == pwdadminTxtFld)
            {

                pwdFld.requestFocus();
                pwdFld.selectAll();

            }

        }

    }

    @Override
    public void mouseReleased(MouseEvent e)
    {
        if (e.getSource() instanceof JPasswordField)
        {
            JPasswordField pwdFld = (JPasswordField)e.getSource();
            if (pwdFld == passwordTxtFld || pwdFld == pwdadminTxtFld)
            {
                pwdFld.requestFocus();
                pwdFld.selectAll();

            }

        }

    }

    /**
     * Required by MouseListener; entering a field changes nothing.
     */
    @Override
    public void mouseEntered(MouseEvent e)
    {
    }

    @Override
    public void mouseExited(MouseEvent e)
    {
        // When the pointer leaves one of the password fields or the admin field while it still
        // holds the password placeholder, its text goes back to light grey. The admin field,
        // prefilled with a different default, stays black once clicked unless its text equals the
        // placeholder.
        if (e.getSource() instanceof JTextField)
        {
            JTextField txtFld = (JTextField)e.getSource();

            if (txtFld == passwordTxtFld || txtFld == pwdadminTxtFld || txtFld == userAdminTxtFld)
            {
                if (defaultPwdToken.equals(txtFld.getText()))
                {
                    txtFld.setForeground(Color.LIGHT_GRAY);
                }
            }

        }

    }
}
