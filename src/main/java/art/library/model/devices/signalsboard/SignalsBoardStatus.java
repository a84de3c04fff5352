package art.library.model.devices.signalsboard;

import art.library.model.devices.signalsboard.status.SignalStatus;
import art.library.model.devices.signalsboard.status.SignalStatusGroup;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * SignalsBoardStatus
 */
public class SignalsBoardStatus
{
  public List<SignalStatusGroup> inputs = null;
  public List<SignalStatusGroup> inouts = null;
  /**
   * A TreeMap, so alarms print in name order; 0 means off, otherwise the time it went on.
   */
  public Map<String, Long> alarms = new TreeMap<String, Long>();

  /**
   * Gives a signal of the inputs or the inouts
   *
   * @param name   the name of the signal
   * @return       the signal, or null if there is none
   */
  public SignalStatus getSignal(String name)
  {
    // Inputs are searched before inouts and the first signal with the name wins; null lists are
    // skipped.
    List<SignalStatusGroup> groups = new ArrayList<SignalStatusGroup>();
    if (inputs != null) groups.addAll(inputs);
    if (inouts != null) groups.addAll(inouts);
    for (SignalStatusGroup group : groups)
    {
      for (SignalStatus signal : group.signals)
      {
        if (signal.name.equals(name)) return signal;
      }
    }
    return null;
  }
}
