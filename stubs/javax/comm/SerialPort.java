/*
 * Stand-in for javax.comm (the Java Communications API), which no registry serves here.
 * It holds only the members that this project and its users call.
 */
package javax.comm;

import java.util.TooManyListenersException;

/**
 * A serial port; drivers extend it.
 */
public abstract class SerialPort extends CommPort
{
    public static final int DATABITS_8 = 8;
    public static final int STOPBITS_1 = 1;
    public static final int PARITY_NONE = 0;
    public static final int FLOWCONTROL_NONE = 0;

//-------------------------------------------------------------------------
    /** Gets the speed in bits a second. */
    public abstract int getBaudRate();

//-------------------------------------------------------------------------
    /** Gets the number of data bits. */
    public abstract int getDataBits();

//-------------------------------------------------------------------------
    /** Gets the number of stop bits. */
    public abstract int getStopBits();

//-------------------------------------------------------------------------
    /** Gets the parity. */
    public abstract int getParity();

//-------------------------------------------------------------------------
    /** Sends a break of that many milliseconds. */
    public abstract void sendBreak(int millis);

//-------------------------------------------------------------------------
    /** Sets the flow control mode. */
    public abstract void setFlowControlMode(int flowcontrol)
    throws UnsupportedCommOperationException;

//-------------------------------------------------------------------------
    /** Gets the flow control mode. */
    public abstract int getFlowControlMode();

//-------------------------------------------------------------------------
    /** Sets the receive FIFO trigger level. */
    public abstract void setRcvFifoTrigger(int trigger);

//-------------------------------------------------------------------------
    /** Sets speed, data bits, stop bits and parity. */
    public abstract void setSerialPortParams(int baudrate, int dataBits, int stopBits, int parity)
    throws UnsupportedCommOperationException;

//-------------------------------------------------------------------------
    /** Sets the DTR line. */
    public abstract void setDTR(boolean dtr);

//-------------------------------------------------------------------------
    /** Tells whether DTR is set. */
    public abstract boolean isDTR();

//-------------------------------------------------------------------------
    /** Sets the RTS line. */
    public abstract void setRTS(boolean rts);

//-------------------------------------------------------------------------
    /** Tells whether RTS is set. */
    public abstract boolean isRTS();

//-------------------------------------------------------------------------
    /** Tells whether CTS is set. */
    public abstract boolean isCTS();

//-------------------------------------------------------------------------
    /** Tells whether DSR is set. */
    public abstract boolean isDSR();

//-------------------------------------------------------------------------
    /** Tells whether the ring indicator is set. */
    public abstract boolean isRI();

//-------------------------------------------------------------------------
    /** Tells whether the carrier is detected. */
    public abstract boolean isCD();

//-------------------------------------------------------------------------
    /** Adds the one listener of the port's events. */
    public abstract void addEventListener(SerialPortEventListener lsnr)
    throws TooManyListenersException;

//-------------------------------------------------------------------------
    /** Removes the listener. */
    public abstract void removeEventListener();

//-------------------------------------------------------------------------
    /** Turns data available events on or off. */
    public abstract void notifyOnDataAvailable(boolean enable);

//-------------------------------------------------------------------------
    /** Turns output empty events on or off. */
    public abstract void notifyOnOutputEmpty(boolean enable);

//-------------------------------------------------------------------------
    /** Turns CTS events on or off. */
    public abstract void notifyOnCTS(boolean enable);

//-------------------------------------------------------------------------
    /** Turns DSR events on or off. */
    public abstract void notifyOnDSR(boolean enable);

//-------------------------------------------------------------------------
    /** Turns ring indicator events on or off. */
    public abstract void notifyOnRingIndicator(boolean enable);

//-------------------------------------------------------------------------
    /** Turns carrier detect events on or off. */
    public abstract void notifyOnCarrierDetect(boolean enable);

//-------------------------------------------------------------------------
    /** Turns overrun error events on or off. */
    public abstract void notifyOnOverrunError(boolean enable);

//-------------------------------------------------------------------------
    /** Turns parity error events on or off. */
    public abstract void notifyOnParityError(boolean enable);

//-------------------------------------------------------------------------
    /** Turns framing error events on or off. */
    public abstract void notifyOnFramingError(boolean enable);

//-------------------------------------------------------------------------
    /** Turns break interrupt events on or off. */
    public abstract void notifyOnBreakInterrupt(boolean enable);
}
