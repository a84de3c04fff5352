package art.library.model.devices.signalsboard;

import art.library.model.devices.Device;
import art.library.model.devices.signalsboard.information.SignalsInformation;

import java.util.List;

/**
 * SignalsBoard
 */
public class SignalsBoard extends Device
{
  public List<SignalsInformation> signals = null;
  private SignalsBoardStatus status = new SignalsBoardStatus();

  /**
   * Gives the status of the board
   */
  public SignalsBoardStatus getDeviceStatus()
  {
    return status;
  }

  /**
   * Sets an alarm on, keeping the time it went on while it stays on, or off
   *
   * @param name     the name of the alarm
   * @param active   true if the alarm is on
   */
  public void setAlarm(String name, boolean active)
  {
    // Only the first activation stamps the time: while on, repeated calls keep it; off always
    // writes 0.
    Long timestamp = status.alarms.get(name);
    // The 0L literal selects the long overload, so this does not call itself.
    if (!active) setAlarm(name, 0L);
    else if (timestamp == null || timestamp == 0) setAlarm(name, System.currentTimeMillis());
  }

  /**
   * Sets the timestamp of an alarm, 0 when it is off
   *
   * @param name        the name of the alarm
   * @param timestamp   the time the alarm went on, or 0
   */
  public void setAlarm(String name, long timestamp)
  {
    status.alarms.put(name, timestamp);
  }
}
