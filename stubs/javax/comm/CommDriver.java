/*
 * Stand-in for javax.comm (the Java Communications API), which no registry serves here.
 * It holds only the members that this project and its users call.
 */
package javax.comm;

/**
 * A driver that javax.comm creates from javax.comm.properties and asks for ports.
 */
public interface CommDriver
{
//-------------------------------------------------------------------------
    /**
     * Called once when the driver is installed; registers the driver's ports.
     */
    void initialize();

//-------------------------------------------------------------------------
    /**
     * Gets the port of that name and type, or null when it can not be had.
     */
    CommPort getCommPort(String portName, int portType);
}
