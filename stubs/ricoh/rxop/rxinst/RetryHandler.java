/*
 * Stand-in for the device maker's RXOP library, not the library itself (see README.md).
 * Kept by the device and handed back as given; the stand-in never fails a transfer.
 */
package ricoh.rxop.rxinst;

public class RetryHandler {
    public RetryHandler(int retries, int sleepMillis, boolean retryOnTimeout, boolean retryOnError) {
    }
}
