/*
 * Stand-in for the device maker's RXOP library, not the library itself (see README.md).
 * An error of a device operation (device not reachable, authentication, unsupported feature).
 */
package ricoh.rxop.rxcommon;

import java.io.IOException;

public class RxopException extends IOException {
    private static final long serialVersionUID = 1L;

    public RxopException(String message) {
        super(message);
    }
}
