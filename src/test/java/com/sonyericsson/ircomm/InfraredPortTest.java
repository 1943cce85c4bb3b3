package com.sonyericsson.ircomm;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.StandardProtocolFamily;
import java.net.UnixDomainSocketAddress;
import java.nio.ByteBuffer;
import java.nio.channels.ServerSocketChannel;
import java.nio.channels.SocketChannel;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.TooManyListenersException;

import javax.comm.CommPortIdentifier;
import javax.comm.PortInUseException;
import javax.comm.SerialPort;
import javax.comm.SerialPortEventListener;
import javax.comm.UnsupportedCommOperationException;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The port used through javax.comm with the driver loaded, against devices that the test plays
 * on Unix-domain sockets in the IRDA_DEVICES folder.
 */
public class InfraredPortTest
{
    private static final Path DEVICES = Paths.get(System.getenv("IRDA_DEVICES"));

    /** The device in range: id 0xc0de, name "Phone" */
    private ServerSocketChannel device;
    private SerialPort port;

//-------------------------------------------------------------------------
    /**
     * Has javax.comm load the library whatever the system.
     */
    @BeforeClass
    public static void loadOnAnySystem() throws IOException
    {
        System.setProperty("com.sonyericsson.ircomm.load", "true");
        Files.createDirectories(DEVICES);
    }

//-------------------------------------------------------------------------
    /**
     * Puts the device in range.
     */
    @Before
    public void putDeviceInRange() throws IOException
    {
        device = listen("0000c0de-Phone");
    }

//-------------------------------------------------------------------------
    /**
     * Closes the port and takes every device out of range.
     */
    @After
    public void takeDevicesAway() throws IOException
    {
        if (port != null)
        {
            port.close();
        }
        device.close();
        try (var files = Files.list(DEVICES))
        {
            for (Path file : (Iterable<Path>) files::iterator)
            {
                Files.delete(file);
            }
        }
    }

//-------------------------------------------------------------------------
    /**
     * Listens as a device on a socket of that name in the devices folder.
     */
    private static ServerSocketChannel listen(String name) throws IOException
    {
        ServerSocketChannel server = ServerSocketChannel.open(StandardProtocolFamily.UNIX);
        server.bind(UnixDomainSocketAddress.of(DEVICES.resolve(name)));
        return server;
    }

//-------------------------------------------------------------------------
    /**
     * Opens the port as a user does.
     */
    private static SerialPort openPort() throws Exception
    {
        return (SerialPort) CommPortIdentifier.getPortIdentifier("infrared device").open("test", 1000);
    }

//-------------------------------------------------------------------------
    /**
     * Opens the port and gives the device's side of the connection.
     */
    private SocketChannel connect() throws Exception
    {
        port = openPort();
        return device.accept();
    }

//-------------------------------------------------------------------------
    /**
     * Reads exactly count bytes on the device's side.
     */
    private static byte[] receive(SocketChannel link, int count) throws IOException
    {
        ByteBuffer buffer = ByteBuffer.allocate(count);
        while (buffer.hasRemaining() && link.read(buffer) >= 0)
        {
        }
        return buffer.array();
    }

//-------------------------------------------------------------------------
    /**
     * The port is a serial port connected to the first device in range, by name.
     */
    @Test
    public void opensFirstDeviceInRange() throws Exception
    {
        try (ServerSocketChannel later = listen("0001beef-Later");
             SocketChannel link = connect())
        {
            assertTrue(port.toString().startsWith(
                "InfraredSerialPort (name=\"Phone\", deviceID=49374, socketID="));
            port.getOutputStream().write('x');
            assertEquals('x', receive(link, 1)[0]);
        }
    }

//-------------------------------------------------------------------------
    /**
     * The driver gives no port without a device in range, or for another name or type.
     */
    @Test
    public void givesNoPortItCanNotOpen() throws Exception
    {
        InfraredCommDriver driver = new InfraredCommDriver();
        assertNull(driver.getCommPort("COM1", CommPortIdentifier.PORT_SERIAL));
        assertNull(driver.getCommPort("infrared device", CommPortIdentifier.PORT_SERIAL + 1));

        device.close();
        Files.delete(DEVICES.resolve("0000c0de-Phone"));
        assertNull(openPort());
    }

//-------------------------------------------------------------------------
    /**
     * Every write form reaches the device, write(int) with its low 8 bits.
     */
    @Test
    public void sendsToDevice() throws Exception
    {
        try (SocketChannel link = connect())
        {
            OutputStream out = port.getOutputStream();
            out.write(0x1FF);
            out.write(new byte[] {'a', 'b'});
            out.write(new byte[] {'x', 'c', 'd', 'x'}, 1, 2);
            out.flush();
            assertArrayEquals(new byte[] {(byte) 0xFF, 'a', 'b', 'c', 'd'}, receive(link, 5));
        }
    }

//-------------------------------------------------------------------------
    /**
     * Every read form gets what the device sent, and -1 once it closed the link.
     */
    @Test
    public void receivesFromDevice() throws Exception
    {
        try (SocketChannel link = connect())
        {
            InputStream in = port.getInputStream();
            link.write(ByteBuffer.wrap(new byte[] {(byte) 0xFF, 'a', 'b', 'c', 'd', 'e'}));
            assertEquals(255, in.read());
            byte[] two = new byte[2];
            assertEquals(2, in.read(two));
            assertArrayEquals(new byte[] {'a', 'b'}, two);
            byte[] some = new byte[5];
            assertEquals(3, in.read(some, 1, 3));
            assertArrayEquals(new byte[] {0, 'c', 'd', 'e', 0}, some);

            link.close();
            assertEquals(-1, in.read());
        }
    }

//-------------------------------------------------------------------------
    /**
     * With a receive timeout a silent device ends a read; without one a read waits.
     */
    @Test
    public void readsUntilReceiveTimeout() throws Exception
    {
        try (SocketChannel link = connect())
        {
            InputStream in = port.getInputStream();
            port.enableReceiveTimeout(200);
            assertTrue(port.isReceiveTimeoutEnabled());
            assertEquals(200, port.getReceiveTimeout());
            long start = System.nanoTime();
            assertEquals(-1, in.read());
            assertTrue(System.nanoTime() - start >= 190_000_000L);

            port.disableReceiveTimeout();
            assertFalse(port.isReceiveTimeoutEnabled());
            assertEquals(0, port.getReceiveTimeout());
            new Thread(() ->
            {
                try
                {
                    Thread.sleep(500);
                    link.write(ByteBuffer.wrap(new byte[] {'z'}));
                }
                catch (Exception e)
                {
                    // The read below then fails the test.
                }
            }).start();
            assertEquals('z', in.read());
        }
    }

//-------------------------------------------------------------------------
    /**
     * Buffer sizes are 1024 until set, then what was set on the socket.
     */
    @Test
    public void setsBufferSizes() throws Exception
    {
        try (SocketChannel link = connect())
        {
            assertEquals(1024, port.getInputBufferSize());
            assertEquals(1024, port.getOutputBufferSize());
            port.setInputBufferSize(8192);
            port.setOutputBufferSize(4096);
            assertEquals(8192, port.getInputBufferSize());
            assertEquals(4096, port.getOutputBufferSize());
        }
    }

//-------------------------------------------------------------------------
    /**
     * A closed stream refuses reads and writes, and the port hands out a new one on the
     * same connection.
     */
    @Test
    public void replacesClosedStreams() throws Exception
    {
        try (SocketChannel link = connect())
        {
            InputStream in = port.getInputStream();
            OutputStream out = port.getOutputStream();
            in.close();
            out.close();
            assertThrows(IOException.class, () -> in.read());
            assertThrows(IOException.class, () -> in.read(new byte[1]));
            assertThrows(IOException.class, () -> out.write('a'));
            assertThrows(IOException.class, () -> out.write(new byte[1], 0, 1));

            assertNotSame(out, port.getOutputStream());
            port.getOutputStream().write('b');
            assertEquals('b', receive(link, 1)[0]);
            link.write(ByteBuffer.wrap(new byte[] {'c'}));
            assertEquals('c', port.getInputStream().read());
        }
    }

//-------------------------------------------------------------------------
    /**
     * Closing the port closes its streams and the connection and releases the port,
     * which is refused to a second open until then. A stream of the closed port connects anew,
     * and closing it again leaves the next port's connection alone.
     */
    @Test
    public void closesConnectionAndReleasesPort() throws Exception
    {
        try (SocketChannel link = connect())
        {
            InputStream in = port.getInputStream();
            assertThrows(PortInUseException.class, () -> openPort());

            port.close();
            assertThrows(IOException.class, () -> in.read());
            assertEquals(-1, link.read(ByteBuffer.allocate(1)));

            port.getOutputStream().write('r');
            try (SocketChannel again = device.accept())
            {
                assertEquals('r', receive(again, 1)[0]);
            }
            port.close();
        }
        SerialPort closed = port;
        try (SocketChannel link = connect())
        {
            closed.close();
            port.getOutputStream().write('s');
            assertEquals('s', receive(link, 1)[0]);
        }
    }

//-------------------------------------------------------------------------
    /**
     * The serial settings are fixed, and thresholds, framing and events are refused.
     */
    @Test
    public void keepsFixedSettings() throws Exception
    {
        try (SocketChannel link = connect())
        {
            port.setSerialPortParams(9600, 7, 2, 1);
            port.setFlowControlMode(3);
            assertEquals(115200, port.getBaudRate());
            assertEquals(SerialPort.DATABITS_8, port.getDataBits());
            assertEquals(SerialPort.STOPBITS_1, port.getStopBits());
            assertEquals(SerialPort.PARITY_NONE, port.getParity());
            assertEquals(SerialPort.FLOWCONTROL_NONE, port.getFlowControlMode());
            assertThrows(UnsupportedCommOperationException.class,
                         () -> port.enableReceiveThreshold(1));
            assertThrows(UnsupportedCommOperationException.class,
                         () -> port.enableReceiveFraming('\n'));
            assertThrows(TooManyListenersException.class,
                         () -> port.addEventListener(new SerialPortEventListener() { }));
        }
    }
}
