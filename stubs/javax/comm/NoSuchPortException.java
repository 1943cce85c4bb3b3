/*
 * Stand-in for javax.comm (the Java Communications API), which no registry serves here.
 * It holds only the members that this project and its users call.
 */
package javax.comm;

/**
 * Thrown when no driver has registered a port of the name asked for.
 */
public class NoSuchPortException extends Exception
{
//-------------------------------------------------------------------------
    /**
     * Builds the exception with its message.
     */
    public NoSuchPortException(String message)
    {
        super(message);
    }
}
