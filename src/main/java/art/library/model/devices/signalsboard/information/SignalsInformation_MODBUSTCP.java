package art.library.model.devices.signalsboard.information;

/**
 * SignalsInformation_MODBUSTCP, signals read from a modbus tcp device
 */
public class SignalsInformation_MODBUSTCP extends SignalsInformation
{
  public String address = null;
  public int port = 0;
  /**
   * The timeout and retries are passed to the modbus master as given.
   */
  public int timeout = 0;
  public int retries = 0;
}
