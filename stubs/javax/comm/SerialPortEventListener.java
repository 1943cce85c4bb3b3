/*
 * Stand-in for javax.comm (the Java Communications API), which no registry serves here.
 * It holds only the members that this project and its users call.
 */
package javax.comm;

import java.util.EventListener;

/**
 * Listens to the events of a serial port.
 */
public interface SerialPortEventListener extends EventListener
{
}
