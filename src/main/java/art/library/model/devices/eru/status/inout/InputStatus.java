package art.library.model.devices.eru.status.inout;

import java.io.Serializable;

/**
 * InputStatus, the value of an eru input
 */
public class InputStatus implements Serializable
{
  /**
   * Text of the input; null until something sets it.
   */
  public String value = null;
}
