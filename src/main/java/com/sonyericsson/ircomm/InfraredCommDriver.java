package com.sonyericsson.ircomm;

import java.io.IOException;

import javax.comm.CommDriver;
import javax.comm.CommPort;
import javax.comm.CommPortIdentifier;

/**
 * A driver for Irda communications on Windows platforms.
 * <p>
 * The driver name (full) is "com.sonyericsson.ircomm.InfraredCommDriver".  First,
 * add this driver to the {@link javax.comm.CommDriver} database using
 * <tt>javax.comm.properties</tt>.  Then, attempt to acquire the infrared
 * port using {@link javax.comm.CommPortIdentifier#getPortIdentifier(String)}.
 * <p>
 * Be sure to enable Windows IrDA support before using this driver.
 * <p>
 * Requirements:<br>
 *  - irdacomm library (implementation)<br>
 *  - javax.comm.properties (javax.comm database)
 *
 * @see  com.sonyericsson.ircomm.InfraredSerialPort
 * @see  com.sonyericsson.ircomm.InfraredInputStream
 * @see  com.sonyericsson.ircomm.InfraredOutputStream
 * @see  javax.comm.CommPortIdentifier#getPortIdentifier(String)
 */

public class InfraredCommDriver implements CommDriver
{
    /** Name of the implementation library (without extension) */
    private final static String LIBRARY_NAME = "irdacomm";

    /** Name of the port */
    private static final String IR_PORT_NAME = "infrared device";

//-------------------------------------------------------------------------
    /**
     * Called by the framework. Loads the native library and registers the
     * infrared port, but only on Windows 2000 / XP unless the system
     * property <tt>com.sonyericsson.ircomm.load</tt> is "true".
     */
    public void initialize()
    {
        // Both properties are read on every initialize call.
        String osname  = System.getProperty("os.name");
        String useload = System.getProperty("com.sonyericsson.ircomm.load");

        // The OS names must match exactly, ignoring case, so any other Windows release needs the
        // property. The literal is placed first so an unset property (null) simply counts as not
        // true.
        if (osname.equalsIgnoreCase("Windows 2000") ||
            osname.equalsIgnoreCase("Windows XP") ||
            "true".equalsIgnoreCase(useload))
        {
            // The library is loaded before the port is registered, so the native methods are bound
            // before any InfraredSerialPort can be built for this port name. A missing library
            // throws UnsatisfiedLinkError here, and the port is not registered.
            System.loadLibrary(LIBRARY_NAME);
            CommPortIdentifier.addPortName(
                                IR_PORT_NAME,
                                CommPortIdentifier.PORT_SERIAL,
                                this);
        }
        else
        {
            // No port name is registered on this path, so a later getPortIdentifier("infrared
            // device") finds no such port.
            System.out.println(
                "irdacomm library was not loaded. Unsupported operating " +
                "system: " + osname);
            System.out.println(
                "   use -Dcom.sonyericsson.ircomm.load=true to over-ride " +
                "OS check.");
        }
    }

//-------------------------------------------------------------------------
    /**
     * Gets a reference to a CommPort.  The parameters passed in are the
     * name of the port and an integer that represents the type of port.
     * If the name is not IR_PORT_NAME, the type is not PORT_SERIAL, or the
     * port can not be created, null is returned.
     *
     * @param name            Name of port (as recognized by cdd database).
     * @param portType        Type of port (must be PORT_SERIAL).
     *
     * @return                Corresponding CommPort object, or null.
     */
    public CommPort getCommPort(String name, int portType)
    {
        // The name match is case sensitive, and a null name throws NullPointerException.
        if (name.equals(IR_PORT_NAME) &&
            portType == CommPortIdentifier.PORT_SERIAL)
        {
            try
            {
                // Each call builds a new port, and that port opens a socket to the first IrDA
                // device found.
                return new InfraredSerialPort();
            }
            catch (IOException e)
            {
                // Any IOException, including "No IR devices found.", is reported to the framework
                // as null.
                return null;
            }
        }
        return null;
    }
}
