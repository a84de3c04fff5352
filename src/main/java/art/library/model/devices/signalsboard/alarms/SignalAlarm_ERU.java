package art.library.model.devices.signalsboard.alarms;

/**
 * SignalAlarm_ERU, an alarm read from an eru input
 */
public class SignalAlarm_ERU extends SignalAlarm
{
  /**
   * The eru input number whose value the eval is applied to.
   */
  public int number = 0;
}
