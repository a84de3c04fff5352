package art.library.model.devices.signalsboard.information;

/**
 * SignalsInformation_SNMP, signals read from an snmp agent (version 0 = v1, 1 = v2c)
 */
public class SignalsInformation_SNMP extends SignalsInformation
{
  public String address = null;
  public int port = 0;
  public int version = 0;
  public String publicCommunity = null;
  /**
   * timeout is in milliseconds per try; retries add further tries.
   */
  public int timeout = 0;
  public int retries = 0;
}
