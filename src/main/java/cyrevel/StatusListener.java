/*
 * Declares a single callback through which a status string is passed to the implementer.
 */
package cyrevel;

public interface StatusListener {

    public void readStatus(String status);

}
