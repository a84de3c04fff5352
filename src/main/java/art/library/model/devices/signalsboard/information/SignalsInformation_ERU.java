package art.library.model.devices.signalsboard.information;

/**
 * SignalsInformation_ERU, signals read through the eru server
 */
public class SignalsInformation_ERU extends SignalsInformation
{
  /**
   * eru is the identifier of an external device that gives the eru server address.
   */
  public String eru = null;
}
