/*
 * Stand-in for the device maker's RXOP library, not the library itself (see README.md).
 */
package ricoh.rxop.rxfw;

public class FirmwareFileException extends Exception {
    private static final long serialVersionUID = 1L;

    public FirmwareFileException(String message) {
        super(message);
    }
}
