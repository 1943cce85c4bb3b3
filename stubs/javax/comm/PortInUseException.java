/*
 * Stand-in for javax.comm (the Java Communications API), which no registry serves here.
 * It holds only the members that this project and its users call.
 */
package javax.comm;

/**
 * Thrown when a port is opened while it is still open by someone.
 */
public class PortInUseException extends Exception
{
//-------------------------------------------------------------------------
    /**
     * Builds the exception with its message.
     */
    public PortInUseException(String message)
    {
        super(message);
    }
}
