package art.library.model.devices.signalsboard.information;

/**
 * SignalInformation_ERU, a signal read from an eru input
 */
public class SignalInformation_ERU extends SignalInformation
{
  public int number = 0;
  public int format = 0;
  /**
   * factor multiplies the value: input 25 with factor 0.5 gives 12.5.
   */
  public double factor = 1;
  public SignalConversion conversion = null;
}
