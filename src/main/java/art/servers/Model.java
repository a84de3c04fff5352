package art.servers;

import art.library.model.devices.Device;

import java.util.List;

/**
 * Model, the devices a server knows
 */
public class Model
{
  private List<Device> devicesExternal = null;

  /**
   * Constructor of the model
   *
   * @param devicesExternal   the external devices
   */
  public Model(List<Device> devicesExternal)
  {
    this.devicesExternal = devicesExternal;
  }

  /**
   * Gives an external device
   *
   * @param identifier   the identifier of the device
   * @return             the device, or null if there is none
   */
  public Device getDeviceExternal(String identifier)
  {
    // Linear search where the first device with the identifier wins; devicesExternal must not be
    // null here.
    for (Device device : devicesExternal)
    {
      if (device.identifier.equals(identifier)) return device;
    }
    return null;
  }
}
