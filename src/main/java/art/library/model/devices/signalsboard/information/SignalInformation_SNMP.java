package art.library.model.devices.signalsboard.information;

/**
 * SignalInformation_SNMP, a signal read from an oid such as .1.3.6.1.2.1.1.3.0
 */
public class SignalInformation_SNMP extends SignalInformation
{
  public String oid = null;
  /**
   * factor 0.25 on a counter of 1234567 gives 308641.75.
   */
  public double factor = 1;
}
