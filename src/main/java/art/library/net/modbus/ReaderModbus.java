package art.library.net.modbus;

import com.ghgande.j2mod.modbus.facade.ModbusTCPMaster;
import com.ghgande.j2mod.modbus.procimg.Register;

/**
 * ReaderModbus, reads holding registers of a modbus tcp device
 */
public class ReaderModbus
{
  private ModbusTCPMaster master = null;
  private Register[] registers = null;
  private int index = 0;

  /**
   * Constructor of the reader, connects to the device
   */
  public ReaderModbus(String address, int port, int timeout, int retries) throws Exception
  {
    master = new ModbusTCPMaster(address, port, timeout, false);
    master.setRetries(retries);
    master.connect();
  }

  /**
   * Loads holding registers
   *
   * @param address   the first register
   * @param words     how many registers
   */
  public void loadRegisters(int address, int words) throws Exception
  {
    // Each load replaces the registers and restarts reading at the first one.
    registers = master.readMultipleRegisters(address, words);
    index = 0;
  }

  /**
   * Gives the next loaded register as a signed 16 bit value
   */
  public int readInt16()
  {
    // Reading past the loaded words throws ArrayIndexOutOfBoundsException.
    return registers[index++].toShort();
  }

  /**
   * Gives the next two loaded registers as a signed 32 bit value, the high word first
   */
  public int readInt32()
  {
    // The left call runs first, so it is the high word; the low word is masked so its sign does
    // not spill into the high bits: 1 and 2 give 65538.
    return (readInt16() << 16) | (readInt16() & 0xFFFF);
  }

  /**
   * Disconnects from the device
   */
  public void close()
  {
    master.disconnect();
  }
}
