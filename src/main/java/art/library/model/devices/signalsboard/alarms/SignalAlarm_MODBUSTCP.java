package art.library.model.devices.signalsboard.alarms;

/**
 * SignalAlarm_MODBUSTCP, an alarm read from holding registers
 */
public class SignalAlarm_MODBUSTCP extends SignalAlarm
{
  public int address = 0;
  public int words = 0;
  /**
   * bit -1 compares the whole value; 0 or more tests that single bit.
   */
  public int bit = -1;
}
