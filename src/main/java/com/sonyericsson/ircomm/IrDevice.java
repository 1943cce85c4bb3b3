package com.sonyericsson.ircomm;

/**
 * This class holds the information about an Infrared device.
 *
 * @see com.sonyericsson.ircomm.InfraredSerialPort
 */
class IrDevice
{
    /**
     * name becomes the port name, and id is the value passed to openIrDevice.
     */
    String name;
    int id;

    public IrDevice(String n, int id)
    {
        this.name = n;
        this.id = id;
    }

    /**
     * Nice little method for debugging.
     *
     * @return String describing this class
     */
    public String toString()
    {
        return "IrDevice (name=\""+name+"\", id=" + id+")";
    }
}
