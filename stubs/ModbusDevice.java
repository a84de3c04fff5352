// Stand-in for a Modbus TCP device: j2mod's TCP slave serving the holding registers given on
// its command line.
package stubs;

import com.ghgande.j2mod.modbus.procimg.SimpleProcessImage;
import com.ghgande.j2mod.modbus.procimg.SimpleRegister;
import com.ghgande.j2mod.modbus.slave.ModbusSlave;
import com.ghgande.j2mod.modbus.slave.ModbusSlaveFactory;

/**
 * ModbusDevice, arguments: port, then register=value pairs of its holding registers
 */
public class ModbusDevice
{
  /**
   * Serves until stopped
   */
  public static void main(String[] args) throws Exception
  {
    SimpleProcessImage image = new SimpleProcessImage();
    for (int i = 1; i < args.length; i++)
    {
      String[] pair = args[i].split("=");
      image.addRegister(Integer.parseInt(pair[0]), new SimpleRegister(Integer.parseInt(pair[1])));
    }
    ModbusSlave slave = ModbusSlaveFactory.createTCPSlave(Integer.parseInt(args[0]), 5);
    slave.addProcessImage(1, image);
    slave.open();
  }
}
