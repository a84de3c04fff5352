/*
 * One signal's polled state, found by name through SignalsBoardStatus.getSignal.
 */
package art.library.model.devices.signalsboard.status;

/**
 * SignalStatus
 */
public class SignalStatus
{
  public String name = null;
  public String units = null;
  public String description = null;
  public int format = 0;
  public String value = null;
}
