package art.library.model.devices.signalsboard.information;

/**
 * SignalInformation_MODBUSTCP, a signal read from holding registers
 */
public class SignalInformation_MODBUSTCP extends SignalInformation
{
  public int address = 0;
  /**
   * words 1 reads a signed 16 bit value, words 2 a 32 bit one; bit -1 keeps the whole value.
   */
  public int words = 0;
  public int bit = -1;
  public int format = 0;
  public double factor = 1;
  public SignalConversion conversion = null;
}
