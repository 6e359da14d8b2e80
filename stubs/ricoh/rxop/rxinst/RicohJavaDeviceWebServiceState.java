/*
 * Stand-in for the device maker's RXOP library, not the library itself (see README.md).
 */
package ricoh.rxop.rxinst;

public enum RicohJavaDeviceWebServiceState {
    ACTIVE, INACTIVE
}
