/*
 * Stand-in for the device maker's RXOP library, not the library itself (see README.md).
 * The value of one service program on a device, or the exception that reading or writing it gave.
 */
package ricoh.rxop.rxsp;

public class SPValue {
    private final ServiceProgram serviceProgram;
    private String value;
    private final Exception exception;

    SPValue(ServiceProgram serviceProgram, String value, Exception exception) {
        this.serviceProgram = serviceProgram;
        this.value = value;
        this.exception = exception;
    }

    public ServiceProgram getServiceProgram() {
        return serviceProgram;
    }

    public boolean isSuccess() {
        return exception == null;
    }

    public Exception getException() {
        return exception;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public ByteArray getByteArray() {
        return new ByteArray(value.getBytes());
    }

    @Override
    public String toString() {
        return value;
    }

    public String toDisplayString() {
        return serviceProgram.getName() + "=" + value;
    }
}
