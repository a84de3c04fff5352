package art.library.model.devices;

/**
 * Device
 */
public class Device
{
  /**
   * The identifier is what Model looks devices up by and names the controller thread of a board.
   */
  public String identifier = null;
  public DeviceInformation information = null;

  /**
   * Gives the identifier of the device
   */
  public String getIdentifier()
  {
    return identifier;
  }

  /**
   * Gives the information of the device
   */
  public DeviceInformation getDeviceInformation()
  {
    return information;
  }
}
