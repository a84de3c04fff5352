package art.library.interop;

import java.io.Serializable;

/**
 * InteropParameter, a named value of a request
 */
public class InteropParameter implements Serializable
{
  /**
   * Name and value are plain strings and may be null; both go over the wire by java serialization.
   */
  public String name = null;
  public String value = null;

  /**
   * Constructor of the parameter
   */
  public InteropParameter(String name, String value)
  {
    this.name = name;
    this.value = value;
  }
}
