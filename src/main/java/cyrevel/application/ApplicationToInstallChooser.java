/*
 * A file chooser that accepts files or directories. When the chosen directory already has a ZIP at
 * the path InstallableZip.getZipFilePath gives, it asks the user whether to overwrite that file
 * before approving.
 */
package cyrevel.application;

import java.io.File;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;

public class ApplicationToInstallChooser extends JFileChooser {
    private static final long serialVersionUID = 1L;

    public ApplicationToInstallChooser(String currentDirectoryPath) {
        super(currentDirectoryPath);
        setFileSelectionMode(JFileChooser.FILES_AND_DIRECTORIES);
        setApproveButtonText("Select");
    }

    @Override
    public void approveSelection(){
        // Rebuilt from the absolute path, so the existence check looks at the fully resolved
        // location.
        File selectedFile = new File(getSelectedFile().getAbsolutePath());
        if(selectedFile.isDirectory()) {
            String zipFilePath = InstallableZip.getZipFilePath(selectedFile);
            if(new File(zipFilePath).exists()) {
                int result = JOptionPane.showConfirmDialog(this, zipFilePath + " already exists, overwrite?", "Existing file", JOptionPane.YES_NO_OPTION);
                // Any answer other than Yes, including closing the dialog, returns without
                // approving and leaves the chooser open.
                switch (result) {
                case JOptionPane.YES_OPTION:
                    super.approveSelection();
                    return;
                default:
                    return;
                }
            }
        }
        // Plain files, and directories with no existing ZIP, are approved without asking.
        super.approveSelection();
    }
}
