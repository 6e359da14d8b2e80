/*
 * Supplies the plain 11-point Dialog logical font used throughout the settings dialog.
 */
package cyrevel;

import java.awt.Font;

public class StandardDialogFont extends Font {

    public StandardDialogFont() {
        super("Dialog", PLAIN, 11);
    }
}
