import java.io.InputStream;
import java.io.OutputStream;

import javax.comm.CommPortIdentifier;
import javax.comm.NoSuchPortException;
import javax.comm.SerialPort;

/**
 * Example: sends each argument, followed by a carriage return, to the device on the infrared
 * port and prints what it sends back.
 */
public class Terminal
{
//-------------------------------------------------------------------------
    /**
     * Opens the port through javax.comm, talks to the device and closes the port.
     *
     * @param args             The commands to send.
     */
    public static void main(String[] args)
    throws Exception
    {
        SerialPort port;
        try
        {
            port = (SerialPort) CommPortIdentifier.getPortIdentifier("infrared device")
                                    .open("Terminal", 2000);
        }
        catch (NoSuchPortException e)
        {
            System.err.println("javax.comm has no port named \"infrared device\".");
            System.exit(1);
            return;
        }
        // The driver gives no port when no device is in range.
        if (port == null)
        {
            System.err.println("No IrDA device in range.");
            System.exit(1);
        }
        System.out.println(port);

        // Without a timeout the last read would wait for the device forever.
        port.enableReceiveTimeout(1000);
        OutputStream out = port.getOutputStream();
        for (String arg : args)
        {
            out.write((arg + "\r").getBytes());
        }
        out.flush();

        InputStream in = port.getInputStream();
        byte[] buffer = new byte[256];
        int count;
        while ((count = in.read(buffer)) != -1)
        {
            // The device ends its lines with carriage returns, as it was sent.
            System.out.print(new String(buffer, 0, count).replace('\r', '\n'));
        }
        port.close();
    }
}
