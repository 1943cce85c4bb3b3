/*
 * Stand-in for javax.comm (the Java Communications API), which no registry serves here.
 * It holds only the members that this project and its users call.
 */
package javax.comm;

/**
 * Thrown when a port does not support the operation asked of it.
 */
public class UnsupportedCommOperationException extends Exception
{
//-------------------------------------------------------------------------
    /**
     * Builds the exception with its message.
     */
    public UnsupportedCommOperationException(String message)
    {
        super(message);
    }
}
