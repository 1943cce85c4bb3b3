/*
 * Stand-in for javax.comm (the Java Communications API), which no registry serves here.
 * It holds only the members that this project and its users call.
 */
package javax.comm;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

/**
 * Names a port that a driver registered, and opens it.
 */
public class CommPortIdentifier
{
    /** Type of a serial port */
    public static final int PORT_SERIAL = 1;

    /** Every registered port, by name */
    private static final Map<String, CommPortIdentifier> PORTS = new HashMap<>();

    private final String name;
    private final int portType;
    private final CommDriver driver;

    /** The port while it is open, else null; CommPort.close clears it */
    CommPort port;

    static
    {
        loadDrivers();
    }

//-------------------------------------------------------------------------
    /**
     * Installs the driver that javax.comm.properties names on the class path.
     */
    private static void loadDrivers()
    {
        try (InputStream in = CommPortIdentifier.class.getClassLoader()
                                .getResourceAsStream("javax.comm.properties"))
        {
            if (in == null)
            {
                return;
            }
            Properties database = new Properties();
            database.load(in);
            String driverName = database.getProperty("Driver");
            if (driverName != null)
            {
                CommDriver driver = (CommDriver) Class.forName(driverName.trim())
                                        .getDeclaredConstructor().newInstance();
                driver.initialize();
            }
        }
        catch (Exception | LinkageError e)
        {
            // A driver that fails to install registers no port; the rest of javax.comm still works.
            System.err.println("javax.comm: driver not installed: " + e);
        }
    }

//-------------------------------------------------------------------------
    /**
     * Builds the identifier of a registered port.
     */
    private CommPortIdentifier(String name, int portType, CommDriver driver)
    {
        this.name = name;
        this.portType = portType;
        this.driver = driver;
    }

//-------------------------------------------------------------------------
    /**
     * Registers a port of a driver under that name.
     *
     * @param portName         Name of the port.
     * @param portType         Type of the port, such as PORT_SERIAL.
     * @param driver           The driver that opens the port.
     */
    public static void addPortName(String portName, int portType, CommDriver driver)
    {
        PORTS.put(portName, new CommPortIdentifier(portName, portType, driver));
    }

//-------------------------------------------------------------------------
    /**
     * Gets the identifier of the port registered under that name.
     *
     * @exception NoSuchPortException   when no driver registered it.
     */
    public static CommPortIdentifier getPortIdentifier(String portName)
    throws NoSuchPortException
    {
        CommPortIdentifier id = PORTS.get(portName);
        if (id == null)
        {
            throw new NoSuchPortException("No such port: " + portName);
        }
        return id;
    }

//-------------------------------------------------------------------------
    /**
     * Opens the port through its driver.
     *
     * @param appname          Name of the application that opens it.
     * @param timeout          Milliseconds to wait for the port; no owner is ever asked to
     *                         give it up, so an open port is refused at once.
     *
     * @return                 The driver's port, or null when the driver gives none.
     * @exception PortInUseException   while the port is still open.
     */
    public CommPort open(String appname, int timeout)
    throws PortInUseException
    {
        if (port != null)
        {
            throw new PortInUseException("Port in use: " + name);
        }
        port = driver.getCommPort(name, portType);
        if (port != null)
        {
            port.identifier = this;
        }
        return port;
    }
}
