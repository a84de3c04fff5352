package art.library.model.devices.signalsboard.alarms;

import com.fasterxml.jackson.annotation.JsonTypeInfo;

/**
 * SignalAlarm, an alarm on the value of a signal
 */
@JsonTypeInfo(use = JsonTypeInfo.Id.MINIMAL_CLASS)
public class SignalAlarm
{
  /**
   * eval holds a comparison such as > 0 or == 'open'.
   */
  public String name = null;
  public String signal = null;
  public String eval = null;
}
