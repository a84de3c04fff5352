package art.library.interop;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * InteropParameters, the parameters of a request
 */
public class InteropParameters implements Serializable
{
  /**
   * Kept in the order added; duplicate names and null entries are not rejected.
   */
  public List<InteropParameter> parameters = new ArrayList<InteropParameter>();

  /**
   * Adds a parameter
   */
  public void addParameter(InteropParameter parameter)
  {
    parameters.add(parameter);
  }
}
