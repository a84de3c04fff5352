package art.library.interop;

import java.io.Serializable;

/**
 * InteropResponse, the values answered to a request
 */
public class InteropResponse implements Serializable
{
  private Object[] value = null;

  /**
   * Constructor of the response
   */
  public InteropResponse(Object[] value)
  {
    this.value = value;
  }

  /**
   * Gives the values of the response
   */
  public Object[] getValue()
  {
    // Gives the held array itself, so changes to it show in this response.
    return value;
  }
}
