/*
 * A named group of signal states, held in a status's inputs or inouts.
 */
package art.library.model.devices.signalsboard.status;

import java.util.List;

/**
 * SignalStatusGroup
 */
public class SignalStatusGroup
{
  public String name = null;
  public List<SignalStatus> signals = null;
}
