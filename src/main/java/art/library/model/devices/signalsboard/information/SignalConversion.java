package art.library.model.devices.signalsboard.information;

/**
 * SignalConversion, the linear scale from the received range to the signal range
 */
public class SignalConversion
{
  /**
   * Example: received 655 in 0..1000 scaled to 0..100 gives 65.5.
   */
  public double minimumReceivedValue = 0;
  public double maximumReceivedValue = 0;
  public double minimumSignalValue = 0;
  public double maximumSignalValue = 0;
}
