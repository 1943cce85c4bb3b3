package com.sonyericsson.ircomm;

import java.io.IOException;
import java.io.InputStream;

/**
 * <p> A concrete InputStream implementation for reading from Infrared
 * using Windows Irda implementation.</p>
 *
 * @see com.sonyericsson.ircomm.InfraredOutputStream
 * @see com.sonyericsson.ircomm.InfraredSerialPort
 * @see com.sonyericsson.ircomm.InfraredCommDriver
 */

public final class InfraredInputStream extends InputStream
{
 // For use with single-byte read.
    private byte[] readOneByte = new byte[1];
    /**
     * socketID is read by the native readImpl. The port is kept so close can tell it that this side
     * is gone.
     */
    private InfraredSerialPort irPort;
    private int socketID;
    private boolean isClosed = false;


    /** Construct an instance, setting the socket ID */
    protected InfraredInputStream(int socket, InfraredSerialPort port)
    {
        super();
        socketID = socket;
        irPort = port;
    }

//-------------------------------------------------------------------------
    /**
     * Reads the next byte of data from the IrDA port.
     *
     * @return                the next byte of data, or <code>-1</code>
     *                        if the end of the stream is reached.
     * @exception            IOException   if an I/O error occurs.
     */
    public int read()
    throws IOException
    {
        if (isClosed)
        {
            throw new IOException("Can not read from a closed stream");
        }

        // Only -1 from readImpl is taken as end of stream. Any other result is treated as the one
        // byte having been read into readOneByte.
        if (readImpl(readOneByte, 0, 1) == -1)
        {
            return -1;
        }

        // Without the mask, a received 0xFF byte would come back as -1 and look like end of
        // stream. With it, the caller gets 255.
        return readOneByte[0] & 0xff;
    }

//-------------------------------------------------------------------------
    /**
     * Reads some number of bytes from the input stream
     * and stores them into the buffer array b. The number
     * of bytes actually read is returned as an integer.
     *
     * @param b            The buffer into which the data is read.
     *
     * @return             The total number of bytes read into the buffer.
     */
    public int read(byte[] b)
    throws IOException
    {
        if (isClosed)
        {
            throw new IOException("Can not read from a closed stream");
        }

        // A null b throws NullPointerException at b.length before the native call.
        return readImpl(b, 0, b.length);
    }

//-------------------------------------------------------------------------
    /**
     * Reads up to len bytes
     * of data from this input stream into an array of bytes.
     *
     * @param b            The buffer into which the data is read.
     * @param off          The start offset of the data.
     * @param len          The maximum number of bytes to read.
     *
     * @return             The total of bytes read.
     */
    public int read(byte[] b, int off, int len)
    throws IOException
    {
        if (isClosed)
        {
            throw new IOException("Can not read from a closed stream");
        }

        // off and len are handed to the native code without bounds checks.
        return readImpl(b, off, len);
    }

//-------------------------------------------------------------------------
    /**
     * Closes this input stream and tells the port that the
     * receiving side has been closed.
     */
    public void close()
    {
        // A second close does nothing, so closeRcvSide runs at most once per stream.
        if (isClosed)
        {
            return;
        }

        // Closing the stream does not close the socket. Later reads on this object fail at the
        // isClosed check.
        isClosed = true;

       // Tell the IrDA serial driver that the receiving side has been closed
        irPort.closeRcvSide();
    }

//-------------------------------------------------------------------------
    /** Reads input from the open socket */
    private native int readImpl(byte[] b, int off, int len)
    throws IOException;

}
