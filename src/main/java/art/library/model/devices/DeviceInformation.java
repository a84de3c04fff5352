package art.library.model.devices;

/**
 * DeviceInformation, the server that serves the device
 */
public class DeviceInformation
{
  /**
   * Where interop requests for this device go; the port stays 0 unless configured.
   */
  public String serverAddress = null;
  public int serverPort = 0;
}
