package art.library.model.devices.signalsboard.alarms;

/**
 * SignalAlarm_SNMP, an alarm read from an oid
 */
public class SignalAlarm_SNMP extends SignalAlarm
{
  /**
   * The oid is read directly, not taken from a polled signal.
   */
  public String oid = null;
}
