/*
 * Checked application exception carrying an optional message and an underlying cause exception; it
 * adds no fields or behaviour of its own.
 */
package cyrevel;

/**
 * CyreVelApp exception
 */
public class CyreVelAppException extends Exception
{

    private static final long serialVersionUID = 1L;

    public CyreVelAppException()
    {
        super();
    }

    public CyreVelAppException(String msg)
    {
        super(msg);
    }

    public CyreVelAppException(String msg, Exception e)
    {
        super(msg, e);
    }
}
