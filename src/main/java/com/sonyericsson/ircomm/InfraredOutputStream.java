package com.sonyericsson.ircomm;

import java.io.IOException;
import java.io.OutputStream;

/**
 * <p> A concrete OutputStream implementation for Writing to Infrared
 * using Windows Irda implementation.</p>
 *
 * @see com.sonyericsson.ircomm.InfraredInputStream
 * @see com.sonyericsson.ircomm.InfraredSerialPort
 * @see com.sonyericsson.ircomm.InfraredCommDriver
 */

public final class InfraredOutputStream extends OutputStream
{
    /**
     * The port is kept so close can tell it that the transmit side is gone. socketID is read by the
     * native writeImpl.
     */
    private InfraredSerialPort irPort;
 // For use with single-byte writes.
    private byte[] writeOneByte = new byte[1];
    private int socketID;
    private boolean isClosed = false;

    /** Construct an instance, setting the socket ID */
    protected InfraredOutputStream(int socket, InfraredSerialPort port)
    {
        super();
        socketID = socket;
        irPort = port;
    }

//-------------------------------------------------------------------------
    /**
     * Writes the specified byte to this output stream.
     * Implements the <code>write</code> method of <code>OutputStream</code>.
     *
     * @param      b   the <code>byte</code>.
     */
    public void write(int b)
    throws IOException
    {
        if (isClosed)
        {
            throw new IOException("Can not write to a closed stream");
        }

        // Only the low eight bits of b are sent, as OutputStream requires. For example, 0x1FF goes
        // out as 0xFF.
        writeOneByte[0] = (byte)b;

        // The byte count returned by writeImpl is not checked by any of the write methods.
        writeImpl(writeOneByte, 0, 1);
    }

//-------------------------------------------------------------------------
    /**
     * Writes <code>b.length</code> bytes to this output stream.
     *
     * @param      b     the data to send.
     */
    public void write(byte[] b)
    throws IOException
    {
        if (isClosed)
        {
            throw new IOException("Can not write to a closed stream");
        }

        // A null b throws NullPointerException at b.length before the native call.
        writeImpl(b, 0, b.length);
    }

//-------------------------------------------------------------------------
    /**
     * Writes <code>len</code> bytes from the specified byte array
     * starting at offset <code>off</code> to this stream.
     *
     * @param      b     the data to send.
     * @param      off   the offset in <code>b</code> of the data to send.
     * @param      len   the number of bytes to send.
     */
    public void write(byte[] b, int off, int len)
    throws IOException
    {
        if (isClosed)
        {
            throw new IOException("Can not write to a closed stream");
        }
        // off and len are handed to the native code without bounds checks.
        writeImpl(b, off, len);
    }

//-------------------------------------------------------------------------
    /**
     * Flushes this output stream, forcing any buffered output bytes to
     * be written out.
     */
    public void flush()
        throws IOException
    {
        // Unlike the write methods, flush has no isClosed check and always reaches the native
        // code. The result of flushImpl is discarded.
        flushImpl();
    }

//-------------------------------------------------------------------------
    /**
     * Closes this output stream and tells the port that the
     * transmitting side has been closed.
     */
    public void close()
    throws IOException
    {
        // A second close does nothing, so closeXmtSide runs at most once per stream.
        if (isClosed)
        {
            return;
        }

        // Closing the stream does not close the socket. Only the port's close frees it.
        isClosed = true;

        //Tell the serial IrDA driver that the xmit side has been closed
        irPort.closeXmtSide();
    }

//-------------------------------------------------------------------------
    /**
     * Writes bytes from an array to an open IR socket.
     *
     * @param   b              array of data to be written to socket
     * @param   off            starting position within b to read from.
     * @param   len            number of bytes to be written.
     *
     * @return  number of bytes written.
     * @exception IOException  thrown if a low-level error happens.
     */
    private native int writeImpl(byte[] b, int off, int len)
    throws IOException;

//-------------------------------------------------------------------------
    /**
     * Flush (forces socket data to actually move from buffer to device)
     *
     * @return  unused.
     */
    private native int flushImpl();
}
