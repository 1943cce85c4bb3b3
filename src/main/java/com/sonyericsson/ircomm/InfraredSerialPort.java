package com.sonyericsson.ircomm;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.TooManyListenersException;

import javax.comm.SerialPort;
import javax.comm.SerialPortEventListener;
import javax.comm.UnsupportedCommOperationException;

/**
 * <p>This native based class interfaces to Windows Irda libraries.  It
 * presents the infrared port as a javax.comm serial port, so existing
 * serial port-based Java communications applications can use it without
 * code changes.</p>
 *
 * <p>Users must turn on infrared communications in Windows before using
 * this class (provided via the
 * {@link com.sonyericsson.ircomm.InfraredCommDriver} implementation library).</p>
 *
 * <p>The driver must be listed in the javax.comm properties; an application
 * then obtains the port through
 * {@link javax.comm.CommPortIdentifier#getPortIdentifier(java.lang.String)}
 * using the port name "infrared device" and uses it as a serial comm port.</p>
 * <p>Calling close does not actually close the comm port, it closes the
 * current connection.</p>
 * <p><b>Support Matrix</b><br>
 * 1) supports standard set/is byte buffer sizes<br>
 * 2) does -not- support event notification<br>
 * 3) does -not- support thresholds or framing.<br>
 * 4) supports read timeouts (not enabled by default)<br>
 * 5) does -not- support break or duration-breaks<br>
 * 6) does -not- support control modes<br>
 * 7) does -not- support changing default operational parameters. <br>
 * 8) only one socket thus one connection per instance.</p>
 *
 * @see javax.comm.SerialPort
 * @see com.sonyericsson.ircomm.InfraredInputStream
 * @see com.sonyericsson.ircomm.InfraredOutputStream
 * @see com.sonyericsson.ircomm.InfraredCommDriver
 */


final class InfraredSerialPort extends SerialPort
{
    /**
     * At most one stream of each kind is open at a time. null means none has been opened yet, or
     * the last one was closed, in which case closeRcvSide/closeXmtSide reset the field.
     */
    private InputStream is = null;
    private OutputStream os = null;

    /**
     * socketID means something only while isSocketIDValid is true. Its initial 0 is not an opened
     * socket.
     */
    private int socketID = 0;
    private boolean isSocketIDValid = false;
    /**
     * deviceID always comes from the first device in the list. isDeviceIDValid is never read or
     * set.
     */
    private int deviceID = 0;
    private boolean isDeviceIDValid = false;

    // Manually updated during get/set methods
    private int receiveTimeout = 0;
    /**
     * These fields only mirror the last enable/disable call, because the native layer is never
     * queried.
     */
    private boolean receiveTimeoutEnabled = false;
    /**
     * 1024 is only the reported default. It is not pushed to the socket until a setter is called.
     */
    private int inputBufferSize = 1024;
    private int outputBufferSize = 1024;


    /**
     * Connects to the first Irda device found: takes its name and id
     * and opens a socket to it.
     *
     * @exception    IOException    if no device is found or it can not be opened.
     */
    protected InfraredSerialPort()
    throws java.io.IOException
    {
      // Gets list of all Irda devices.  
        IrDevice[] devList = InfraredSerialPort.getListOfDevices();
        // An empty list becomes an IOException, which getCommPort turns into null.
        if (devList.length <= 0)
        {
            throw new java.io.IOException("No IR devices found.");
        }
    
      // Our only job here is to open a device (and force the superclass name).
        this.name = devList[0].name;
        // Any devices after the first are ignored.
        this.deviceID = devList[0].id;
        // The socket is opened eagerly, so a device that cannot be opened fails construction. The
        // id is stored as a side effect, and the return value is not needed here.
        getOpenSocketID();
    }

//-------------------------------------------------------------------------
    /**
     * Nice for testing.  Shows the port name, device id and socket id.
     */
    public String toString()
    {
        // Shows the socket id even when the socket is not currently valid.
        return "InfraredSerialPort (name=\""+this.name+"\", " +
                    "deviceID=" + deviceID + ", socketID=" + socketID;
    }


//=================================================================================
//
//  Basic infrared connect/disconnect methods
//
//=================================================================================

//-------------------------------------------------------------------------
    /**
     * Obtains a currently open socketID, opening the device if needed.
     *
     * @return int             socketID if open
     * @exception IOException  when unable to open connection.
     */
    private int getOpenSocketID()
    throws java.io.IOException
    {
        // Once valid, the cached id is returned without reopening the device.
        if (isSocketIDValid)
        {
            return socketID;
        }
        socketID = openIrDevice(deviceID); 
        // This flag is set only after openIrDevice returns, so if opening throws, the next call
        // tries again.
        isSocketIDValid = true;
        return socketID;
    }

//-------------------------------------------------------------------------
    /**
     * Opens and returns an input stream from the Irda port (actually socket).
     * If one exists, it just returns the existing InputStream.
     *
     * @return InputStream     Class InfraredInputStream.
     * @exception IOException  through calls to getOpenSocketID.
     */
    public InputStream getInputStream()
    throws java.io.IOException
    {
        // Both streams are built on the same socket id. A cached stream is reused until it is
        // closed.
        if (is == null)
        {
            is = new InfraredInputStream(getOpenSocketID(), this);
        }
        return is;
    }

//-------------------------------------------------------------------------
    /**
     * Opens and returns an output stream from the Irda port (actually socket).
     * If one exists just returns the existing output stream.
     *
     * @return OutputStream     Class InfraredOutputStream.
     * @exception IOException   through calls to getOpenSocketID.
     */
    public OutputStream getOutputStream()
    throws java.io.IOException
    {
        if (os == null)
        {
            // Same caching as the input stream. A closed stream is replaced by a new one on the
            // same socket.
            os = new InfraredOutputStream(getOpenSocketID(), this);
        }
        return os;
    }

//-------------------------------------------------------------------------
    /**
     * Called by the CommPort owner when finished.
     * Closes both streams and the Irda connection, then the port itself.
     */
    public void close()
    {
        // Each stream is closed before the socket is freed. That way later reads or writes on an
        // old stream fail at its isClosed check instead of reaching the native code with a
        // released socket.
        if (os != null)
        {
            try
            {
              os.close();
            }
            catch (java.io.IOException e)
            {
              // Leave close silently (I guess), since we are gone anyways.
            }
            // The field is cleared again here, so the reference is dropped even if close threw.
            os = null;
        }

        // The input side is closed in the same way as the output side.
        if (is != null)
        {
            try
            {
                is.close();
            }
            catch (java.io.IOException e)
            {
              // Leave close silently (I guess), since we are gone anyways.
            }
            is = null;
        }

        // The socket is freed only after both streams are marked closed, and only once.
        try
        {
            // Errors are ignored so that super.close always runs.
            if (isSocketIDValid)
            {
                closeIrConnection(socketID);
            }
        }
        catch (java.io.IOException e)
        {
              // Leave close silently (I guess), since we are gone anyways.
        }
        // The next stream opens the device again instead of using the freed socket.
        isSocketIDValid = false;
        // Releases the port in javax.comm so it can be opened again.
        super.close();
    }

//=================================================================================
//
//  Everything below here deals with the definitions of serial port behavior.
//  Those marked "not supported by IR driver" are NOT available by Irda.
//
//=================================================================================


//-------------------------------------------------------------------------
    /**
     * This method is not supported by the infrared driver.
     *
     * @param threshold            Number of bytes in the internal input
     *                             buffer to cause a receive event.
     */
    public void enableReceiveThreshold(int threshold)
    throws UnsupportedCommOperationException
    {
        // Throwing tells the caller no threshold was applied. The matching getters always report
        // it as disabled with value 0.
        throw new UnsupportedCommOperationException("Not supported by IR driver");
    }

//-------------------------------------------------------------------------
    /**
     * This method is not supported by the infrared driver.
     */
    public void disableReceiveThreshold()
    {
    }

//-------------------------------------------------------------------------
    /**
     * Not supported by IR.
     */
    public boolean isReceiveThresholdEnabled()
    {
        // Consistent with enableReceiveThreshold never succeeding.
        return false;
    }

//-------------------------------------------------------------------------
    /**
     * Not supported by IR.
     */
    public int getReceiveThreshold()
    {
        return 0;
    }

//-------------------------------------------------------------------------
    /**
     * Sets the socket level receive timeout and records it as enabled.
     *
     * @param duration         Receive timeout.
     */
    public void enableReceiveTimeout(int duration)
    throws UnsupportedCommOperationException
    {
        // The native call comes first, so the fields are updated only if the socket took the
        // timeout.
        if (!setReceiveTimeoutImpl(duration))
        {
            throw new UnsupportedCommOperationException("Receive timeout not set");
        }
        receiveTimeout = duration;
        receiveTimeoutEnabled = true;
    }

//-------------------------------------------------------------------------
    /**
     * Disables the receive timeout (sets it to zero on the socket).
     */
    public void disableReceiveTimeout()
    {
        // Zero is what disable sends to the socket. Afterwards getReceiveTimeout returns 0.
        receiveTimeoutEnabled = false;
        receiveTimeout = 0;
        setReceiveTimeoutImpl(0);
    }

//-------------------------------------------------------------------------
    /**
     * Returns true when receive timeout enabled.
     */
    public boolean isReceiveTimeoutEnabled()
    {
        // Reflects only the calls made through this class.
        return receiveTimeoutEnabled;
    }

//-------------------------------------------------------------------------
    /**
     * Returns the receive timeout, zero when disabled.
     */
    public int getReceiveTimeout()
    {
        // Returns the last value passed to enableReceiveTimeout, or 0 after disable.
        return receiveTimeout;
    }

//-------------------------------------------------------------------------
    /**
     * This method is not supported by the infrared driver.
     *
     * @param framingbyte      The byte used to denote a valid
     *                         framing character.
     */
    public void enableReceiveFraming(int framingbyte)
    throws UnsupportedCommOperationException
    {
        // Throwing tells the caller that framing was not applied.
        throw new UnsupportedCommOperationException("Not supported by IR driver");
    }

//-------------------------------------------------------------------------
    /**
     * This method is not supported by the infrared driver.
     */
    public void disableReceiveFraming()
    {
    }

//-------------------------------------------------------------------------
    /**
     * This method is not enabled for infrared driver.
     */
    public boolean isReceiveFramingEnabled()
    {
        return false;
    }

//-------------------------------------------------------------------------
    /**
     * This method is not enabled for infrared driver.
     */
    public int getReceiveFramingByte()
    {
        return 0;
    }

//-------------------------------------------------------------------------
    /**
     * Set the "low level" input buffer size of the socket. This has nothing
     * to do with the InputStream buffer in Java IO streams.
     *
     * @param size             Number of bytes to buffer.
     */
    public void setInputBufferSize(int size)
    {
        // The size is passed to the native code without validation. It is recorded only if the
        // native call does not throw.
        setInputBufferSizeImpl(size);
        inputBufferSize = size;
    }

//-------------------------------------------------------------------------
    /**
     * Get the "low level" input buffer size.
     *
     * @return int             The last input buffer size set.
     */
    public int getInputBufferSize()
    {
        // Returns 1024 until setInputBufferSize is called, whatever the socket actually uses.
        return inputBufferSize;
    }

//-------------------------------------------------------------------------
    /**
     * Set the "low level" output buffer size of the socket.
     *
     * @param size             Number of bytes for the output buffer.
     */
    public void setOutputBufferSize(int size)
    {
        // The size is recorded only if the native call does not throw.
        setOutputBufferSizeImpl(size);
        outputBufferSize = size;
    }

//-------------------------------------------------------------------------
    /**
     * Get the "low level" output buffer size.
     *
     * @return int             The last output buffer size set.
     */
    public int getOutputBufferSize()
    {
        // Returns 1024 until setOutputBufferSize is called.
        return outputBufferSize;
    }

//-------------------------------------------------------------------------
    /* Serial connectivity parameters
     * Always reports 115200; the rate can not be changed.
     */
    public int getBaudRate()
    {
        // setSerialPortParams ignores its arguments, so this and the following getters always
        // report the same fixed values.
        return 115200;
    }

//-------------------------------------------------------------------------
    /**
     * Not supported by the IR driver.
     *
     * @return Always 8
     */
    public int getDataBits()
    {
        return DATABITS_8;
    }

//-------------------------------------------------------------------------
    /**
     * Not supported by the IR driver.
     *
     * @return Always STOPBITS_1;
     */
    public int getStopBits()
    {
        return STOPBITS_1;
    }

//-------------------------------------------------------------------------
    /**
     * Not supported by the IR driver.
     *
     * @return Always PARITY_NONE;
     */
    public int getParity()
    {
        return PARITY_NONE;
    }

//-------------------------------------------------------------------------
    /**
     * Not supported by the IR driver.
     */
    public void sendBreak(int duration)
    {
    }

//-------------------------------------------------------------------------
    /**
     * Not supported by the IR driver.
     */
    public void setFlowControlMode(int flowcontrol)
    throws UnsupportedCommOperationException
    {
    }

//-------------------------------------------------------------------------
    /**
     * Not supported by the IR driver.
     */
    public int getFlowControlMode()
    {
        // setFlowControlMode ignores its argument, so this never changes.
        return FLOWCONTROL_NONE;
    }

//-------------------------------------------------------------------------
    /**
     * Not supported by the IR driver.
     */
    public void setRcvFifoTrigger(int trigger)
    {
    }

//-------------------------------------------------------------------------
    /**
     * Not supported by the IR driver.
     */
    public void setSerialPortParams(
                    int baud,
                    int dataBits,
                    int stopBits,
                    int parity)
    throws UnsupportedCommOperationException
    {
    }

//-------------------------------------------------------------------------
    /**
     * Not supported by the IR driver.
     */
    public void setDTR(boolean state)
    {
    }

//-------------------------------------------------------------------------
    /**
     * Not supported by the IR driver.
     */
    public boolean isDTR()
    {
        return false;
    }

//-------------------------------------------------------------------------
    /**
     * Not supported by the IR driver.
     */
    public void setRTS(boolean state)
    {
    }

//-------------------------------------------------------------------------
    /**
     * Not supported by the IR driver.
     */
    public boolean isRTS()
    {
        return false;
    }

//-------------------------------------------------------------------------
    /**
     * Not supported by the IR driver.
     */
    public boolean isCTS()
    {
        return false;
    }

//-------------------------------------------------------------------------
    /**
     * Not supported by the IR driver.
     */
    public boolean isDSR()
    {
        return false;
    }

//-------------------------------------------------------------------------
    /**
     * Not supported by the IR driver.
     */
    public boolean isRI()
    {
        return false;
    }

//-------------------------------------------------------------------------
    /**
     * Not supported by the IR driver.
     */
    public boolean isCD()
    {
        return false;
    }

//-------------------------------------------------------------------------
    /**
     * Not supported by the IR driver.
     */
    public void addEventListener(SerialPortEventListener lsnr)
    throws TooManyListenersException
    {
        // The SerialPort signature allows only this checked exception, so it signals that events
        // are unsupported. No listener is ever stored.
        throw new TooManyListenersException("Not supported by IR driver");
    }

//-------------------------------------------------------------------------
    /**
     * Not supported by the IR driver.
     */
    public void removeEventListener()
    {
    }

//-------------------------------------------------------------------------
    /**
     * Not supported by the IR driver.
     */
    public void notifyOnDataAvailable(boolean enable)
    {
    }

//-------------------------------------------------------------------------
    /**
     * Not supported by the IR driver.
     */
    public void notifyOnOutputEmpty(boolean enable)
    {
    }

//-------------------------------------------------------------------------
    /**
     * Not supported by the IR driver.
     */
    public void notifyOnCTS(boolean enable)
    {
    }

//-------------------------------------------------------------------------
    /**
     * Not supported by the IR driver.
     */
    public void notifyOnDSR(boolean enable)
    {
    }

//-------------------------------------------------------------------------
    /**
     * Not supported by the IR driver.
     */
    public void notifyOnRingIndicator(boolean enable)
    {
    }

//-------------------------------------------------------------------------
    /**
     * Not supported by the IR driver.
     */
    public void notifyOnCarrierDetect(boolean enable)
    {
    }

//-------------------------------------------------------------------------
    /**
     * Not supported by the IR driver.
     */
    public void notifyOnOverrunError(boolean enable)
    {
    }

//-------------------------------------------------------------------------
    /**
     * Not supported by the IR driver.
     */
    public void notifyOnParityError(boolean enable)
    {
    }

//-------------------------------------------------------------------------
    /**
     * Not supported by the IR driver.
     */
    public void notifyOnFramingError(boolean enable)
    {
    }

//-------------------------------------------------------------------------
    /**
     * Not supported by the IR driver.
     */
    public void notifyOnBreakInterrupt(boolean enable)
    {
    }

//-------------------------------------------------------------------------
    /**
     * This method is called from the underlying IrDA socket's OutputStream
     * when it is being closed. It sets the output stream to null, so
     * that a call to getOutputStream() will create a new stream rather
     * than return a non-functional object.
     */
    void closeXmtSide()
    {
        // Only the reference is dropped. The socket stays open, so the next getOutputStream builds
        // a new stream on the same socket.
        os = null;
    }

//-------------------------------------------------------------------------
    /**
     * This method is called from the underlying IrDA socket's InputStream
     * when it is being closed. It sets the input stream to null, so
     * that a call to getInputStream() will create a new stream rather
     * than return a non-functional object.
     */
    void closeRcvSide()
    {
        is = null;
    }

//=================================================================================
//
//  Private methods
//
//=================================================================================
    /** Returns an array of each infrared port.
     *
     *  @exception IOException is thrown when an error occurs.
     */
    private static native IrDevice[] getListOfDevices()
    throws java.io.IOException;

//-------------------------------------------------------------------------
    /**
     * Set up a socket for Irda communication with an infrared device.
     * The returned integer identifies this socket in future calls.
     */
    private static native int openIrDevice(int devid)
    throws java.io.IOException;

//-------------------------------------------------------------------------
    /**
     * Closes/frees the socket and associated structure.
     * Thus after this call, the socketID is invalid.
     *
     * @exception IOException  most likely the socket was invalid.
     */
    private static native void closeIrConnection(int socket)
    throws java.io.IOException;

//-------------------------------------------------------------------------
    /**
     * Sets the socket level receive timeout.
     *
     * @return boolean         true if success.
     */
    private native boolean setReceiveTimeoutImpl(int timeoutms);

//-------------------------------------------------------------------------
    /**
     * Sets the socket level receive buffer size.
     */
    private native void setInputBufferSizeImpl(int size);


//-------------------------------------------------------------------------
    /**
     * Sets the socket level transmit buffer size.
     */
    private native void setOutputBufferSizeImpl(int size);

}
