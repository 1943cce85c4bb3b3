package com.sonyericsson.ircomm;

import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import javax.comm.CommPortIdentifier;
import javax.comm.NoSuchPortException;

import org.junit.Test;

/**
 * The driver on Linux without com.sonyericsson.ircomm.load: javax.comm installs the driver, which
 * registers no port. Runs in a JVM of its own, as javax.comm installs drivers once.
 */
public class UnsupportedSystemTest
{
//-------------------------------------------------------------------------
    /**
     * Installing the driver says why, and the port is unknown.
     */
    @Test
    public void registersNoPortOnOtherSystems()
    {
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        System.setOut(new PrintStream(printed, true));
        try
        {
            assertThrows(NoSuchPortException.class,
                         () -> CommPortIdentifier.getPortIdentifier("infrared device"));
        }
        finally
        {
            System.setOut(out);
        }
        assertTrue(printed.toString().contains(
            "irdacomm library was not loaded. Unsupported operating system: Linux"));
        assertTrue(printed.toString().contains(
            "use -Dcom.sonyericsson.ircomm.load=true to over-ride OS check."));
    }
}
