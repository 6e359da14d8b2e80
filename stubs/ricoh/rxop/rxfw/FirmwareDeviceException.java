/*
 * Stand-in for the device maker's RXOP library, not the library itself (see README.md).
 */
package ricoh.rxop.rxfw;

import ricoh.rxop.rxcommon.RxopException;

public class FirmwareDeviceException extends RxopException {
    private static final long serialVersionUID = 1L;

    public FirmwareDeviceException(String message) {
        super(message);
    }
}
