/*
 * Stand-in for the device maker's RXOP library, not the library itself (see README.md).
 */
package ricoh.rxop.rxinst;

public class CvmZipPackageException extends Exception {
    private static final long serialVersionUID = 1L;

    public CvmZipPackageException(String message) {
        super(message);
    }
}
