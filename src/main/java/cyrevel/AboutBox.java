/*
 * Builds a modal, fixed-size about dialog. Its title, version, contact, description and logo come
 * from the AboutBox resource map of CyreVelApp, and it also shows the device
 * library's version. The constructor runs initComponents, which creates the labels, binds the
 * Close button to closeAboutBox through the framework action map, lays everything out with
 * GroupLayout and packs. Only after that is Close made the default button.
 */
package cyrevel;

import java.awt.Font;
import java.awt.Frame;

import javax.swing.ActionMap;
import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JSeparator;
import javax.swing.LayoutStyle;

import org.jdesktop.application.Action;
import org.jdesktop.application.Application;
import org.jdesktop.application.ResourceMap;

import ricoh.rxop.rxinst.RicohJavaDevice;

public class AboutBox extends JDialog {
	private static final long serialVersionUID = 1L;
	/**
	 * Kept as a field because the constructor needs the button after initComponents has built it.
	 */
	private JButton closeBttn;

	public AboutBox(java.awt.Frame parent) {
		super(parent);

		// Do not allow user to resize the dialog
		setResizable(false);

		initComponents();

		// Must follow initComponents, because closeBttn is still null before it runs; pressing
		// Enter then fires the close action.
		getRootPane().setDefaultButton(closeBttn);
	}

	/**
	 * The action map finds this method by the name "closeAboutBox", so renaming it breaks the
	 * button binding in initComponents.
	 */
	@Action
	public void closeAboutBox() {
		// Has the same effect as the DISPOSE_ON_CLOSE setting, so the title-bar close and the
		// button end the dialog the same way.
		dispose();
	}

	private void initComponents() {
		closeBttn = new JButton();
		closeBttn.setFont(new StandardDialogFont());
		closeBttn.setText("Close");
		JLabel appTitleLbl = new JLabel();
		JLabel versionLbl = new JLabel();
		JLabel appVersionLbl = new JLabel();
		appVersionLbl.setFont(new StandardDialogFont());
		JLabel appDescriptionLbl = new JLabel();
		JLabel homepageLbl = new JLabel();
		JLabel appHomepageLbl = new JLabel();
		appHomepageLbl.setFont(new StandardDialogFont());
		JLabel descriptionLbl = new JLabel();
		descriptionLbl.setFont(new Font("Dialog", Font.BOLD, 11));

		setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
		ResourceMap resourceMap = Application.getInstance(CyreVelApp.class).getContext()
				.getResourceMap(AboutBox.class);
		// Joins the two resource strings with a space, so a title "X" and a version "1.0" give "X
		// 1.0".
		setTitle(resourceMap.getString("Application.title") + " " + resourceMap.getString("Application.version"));
		// A modal dialog blocks the caller of setVisible(true) until it is closed.
		setModal(true);
		setName("aboutBox");

		ActionMap actionMap = Application.getInstance(CyreVelApp.class).getContext()
				.getActionMap(AboutBox.class, this);
		closeBttn.setAction(actionMap.get("closeAboutBox"));
		closeBttn.setName("closeBttn");
		// setAction replaces the button's text with the action's text, so the label is set again
		// after the binding.
		closeBttn.setText("Close");

		appTitleLbl.setFont(new Font("Dialog", Font.BOLD, 15));
		appTitleLbl.setText(resourceMap.getString("Application.title"));
		appTitleLbl.setName("appTitleLbl");
	
		versionLbl.setFont(new Font("Dialog", Font.BOLD, 11));
		versionLbl.setText("Version:");
		versionLbl.setName("versionLbl");
		appVersionLbl.setText(resourceMap.getString("Application.version"));
		appVersionLbl.setName("appVersionLbl");
		homepageLbl.setFont(new Font("Dialog", Font.BOLD, 11));
		homepageLbl.setText("Contact:");
		homepageLbl.setName("homepageLbl");
		appHomepageLbl.setText(resourceMap.getString("Application.homepage"));
		appHomepageLbl.setName("appHomepageLbl");

		descriptionLbl.setText("Description:");
		descriptionLbl.setName("descriptionLbl");
		
		// Built with empty text so that only the logo icon shows; the layout fixes it at 129 by
		// 28.
		JLabel aboutRicohLbl = new JLabel("");
		aboutRicohLbl.setIcon(resourceMap.getIcon("Application.logo"));
		appDescriptionLbl.setText(resourceMap.getString("Application.description"));
		appDescriptionLbl.setFont(new StandardDialogFont());
		appDescriptionLbl.setName("appDescriptionLbl");
		
		JLabel supportLibsLbl = new JLabel("RXOP Library:  ");
		supportLibsLbl.setFont(new Font("Dialog", Font.BOLD, 11));
		// The library version is read once, when the dialog is built.
		JLabel rxopLibVerLbl = new JLabel(RicohJavaDevice.getVersion());
		rxopLibVerLbl.setFont(new StandardDialogFont());

		JSeparator separator = new JSeparator();

		GroupLayout layout = new GroupLayout(getContentPane());
		// One column starts after a 15 pixel left margin. The inner group is created with resizing
		// off, so its four label rows keep their set widths. The Close button sits on its own row
		// with a gap of at least 176 before it and 15 after it, which pushes it to the right.
		layout.setHorizontalGroup(
			layout.createParallelGroup(GroupLayout.Alignment.TRAILING)
				.addGroup(layout.createSequentialGroup()
					.addGap(15, 15, 15)
					.addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
						.addComponent(appTitleLbl)
						.addComponent(aboutRicohLbl, GroupLayout.PREFERRED_SIZE, 129, GroupLayout.PREFERRED_SIZE)
						.addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING, false)
							.addGroup(layout.createSequentialGroup()
								.addComponent(homepageLbl)
								.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
								.addComponent(appHomepageLbl, GroupLayout.PREFERRED_SIZE, 131, GroupLayout.PREFERRED_SIZE)
								.addGap(32, 32, 32))
							.addGroup(layout.createSequentialGroup()
								.addComponent(supportLibsLbl)
								.addGap(2, 2, 2)
								.addComponent(rxopLibVerLbl, GroupLayout.PREFERRED_SIZE, 66, GroupLayout.PREFERRED_SIZE))
							.addGroup(layout.createSequentialGroup()
								.addComponent(versionLbl)
								.addGap(7, 7, 7)
								.addComponent(appVersionLbl, GroupLayout.PREFERRED_SIZE, 120, GroupLayout.PREFERRED_SIZE))
							.addGroup(layout.createSequentialGroup()
								.addComponent(descriptionLbl)
								.addGap(7, 7, 7)
								.addComponent(appDescriptionLbl, GroupLayout.PREFERRED_SIZE, 141, GroupLayout.PREFERRED_SIZE)))
						.addComponent(separator, GroupLayout.PREFERRED_SIZE, 227, GroupLayout.PREFERRED_SIZE))
					.addContainerGap(30, Short.MAX_VALUE))
				.addGroup(layout.createSequentialGroup()
					.addContainerGap(176, Short.MAX_VALUE)
					.addComponent(closeBttn, GroupLayout.PREFERRED_SIZE, 81, GroupLayout.PREFERRED_SIZE)
					.addGap(15, 15, 15))
		);
		// From the top: a gap of at least 15, the 28 high logo, the title, a 3 high separator,
		// then four baseline-aligned label pairs 7 apart, and finally the 23 high Close button
		// with 15 below it.
		layout.setVerticalGroup(
			layout.createParallelGroup(GroupLayout.Alignment.LEADING)
				.addGroup(layout.createSequentialGroup()
					.addContainerGap(15, Short.MAX_VALUE)
					.addComponent(aboutRicohLbl, GroupLayout.PREFERRED_SIZE, 28, GroupLayout.PREFERRED_SIZE)
					.addGap(7, 7, 7)
					.addComponent(appTitleLbl)
					.addGap(2, 2, 2)
					.addComponent(separator, GroupLayout.PREFERRED_SIZE, 3, GroupLayout.PREFERRED_SIZE)
					.addGap(7, 7, 7)
					.addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
						.addComponent(descriptionLbl)
						.addComponent(appDescriptionLbl))
					.addGap(7, 7, 7)
					.addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
						.addComponent(versionLbl)
						.addComponent(appVersionLbl))
					.addGap(7, 7, 7)
					.addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
						.addComponent(supportLibsLbl)
						.addComponent(rxopLibVerLbl))
					.addGap(7, 7, 7)
					.addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
						.addComponent(homepageLbl)
						.addComponent(appHomepageLbl))
					.addGap(10, 10, 10)
					.addComponent(closeBttn, GroupLayout.PREFERRED_SIZE, 23, GroupLayout.PREFERRED_SIZE)
					.addGap(15, 15, 15))
		);

		// The layout was built for this content pane, and GroupLayout only works on the container
		// it was created with.
		getContentPane().setLayout(layout);

		// Sizes the dialog to the preferred sizes above; since resizing was turned off in the
		// constructor, this stays the final size.
		pack();
	}
}
