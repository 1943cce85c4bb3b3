/*
 * Stand-in for javax.comm (the Java Communications API), which no registry serves here.
 * It holds only the members that this project and its users call.
 */
package javax.comm;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * A port handed out by CommPortIdentifier.open; drivers extend it.
 */
public abstract class CommPort
{
    /** Name of the port, set by the driver */
    protected String name;

    /** The identifier that opened this port, until the port is closed */
    CommPortIdentifier identifier;

//-------------------------------------------------------------------------
    /**
     * Releases the port in javax.comm, so that it can be opened again.
     */
    public void close()
    {
        if (identifier != null)
        {
            identifier.port = null;
            identifier = null;
        }
    }

//-------------------------------------------------------------------------
    /** Gets the stream that reads from the port. */
    public abstract InputStream getInputStream() throws IOException;

//-------------------------------------------------------------------------
    /** Gets the stream that writes to the port. */
    public abstract OutputStream getOutputStream() throws IOException;

//-------------------------------------------------------------------------
    /** Makes a read return once that many bytes are there. */
    public abstract void enableReceiveThreshold(int thresh)
    throws UnsupportedCommOperationException;

//-------------------------------------------------------------------------
    /** Turns the receive threshold off. */
    public abstract void disableReceiveThreshold();

//-------------------------------------------------------------------------
    /** Tells whether a receive threshold is on. */
    public abstract boolean isReceiveThresholdEnabled();

//-------------------------------------------------------------------------
    /** Gets the receive threshold. */
    public abstract int getReceiveThreshold();

//-------------------------------------------------------------------------
    /** Makes a read return after that many milliseconds. */
    public abstract void enableReceiveTimeout(int rcvTimeout)
    throws UnsupportedCommOperationException;

//-------------------------------------------------------------------------
    /** Turns the receive timeout off. */
    public abstract void disableReceiveTimeout();

//-------------------------------------------------------------------------
    /** Tells whether a receive timeout is on. */
    public abstract boolean isReceiveTimeoutEnabled();

//-------------------------------------------------------------------------
    /** Gets the receive timeout in milliseconds. */
    public abstract int getReceiveTimeout();

//-------------------------------------------------------------------------
    /** Makes a read return at that framing byte. */
    public abstract void enableReceiveFraming(int framingByte)
    throws UnsupportedCommOperationException;

//-------------------------------------------------------------------------
    /** Turns receive framing off. */
    public abstract void disableReceiveFraming();

//-------------------------------------------------------------------------
    /** Tells whether receive framing is on. */
    public abstract boolean isReceiveFramingEnabled();

//-------------------------------------------------------------------------
    /** Gets the framing byte. */
    public abstract int getReceiveFramingByte();

//-------------------------------------------------------------------------
    /** Sets the size of the input buffer. */
    public abstract void setInputBufferSize(int size);

//-------------------------------------------------------------------------
    /** Gets the size of the input buffer. */
    public abstract int getInputBufferSize();

//-------------------------------------------------------------------------
    /** Sets the size of the output buffer. */
    public abstract void setOutputBufferSize(int size);

//-------------------------------------------------------------------------
    /** Gets the size of the output buffer. */
    public abstract int getOutputBufferSize();
}
