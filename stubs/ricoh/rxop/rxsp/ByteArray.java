/*
 * Stand-in for the device maker's RXOP library, not the library itself (see README.md).
 * The raw value of a service program.
 */
package ricoh.rxop.rxsp;

public class ByteArray {
    private final byte[] bytes;

    ByteArray(byte[] bytes) {
        this.bytes = bytes;
    }

    @Override
    public String toString() {
        return new String(bytes);
    }
}
