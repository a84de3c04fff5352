package art.servers.signalsboardserver.configuration;

import art.library.model.devices.Device;
import art.library.model.devices.signalsboard.SignalsBoard;

import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.File;
import java.util.List;

/**
 * Configuration of the signals board server
 */
public class Configuration
{
  public int polling = 0;
  public ConfigurationDetail_Model model = null;
  public List<Device> devicesExternal = null;
  public List<SignalsBoard> devices = null;

  /**
   * Reads the configuration from a json file
   */
  public static Configuration read(String file) throws Exception
  {
    // Jackson fills the public fields and by default fails on unknown properties; subclasses come
    // from the @c type ids.
    return new ObjectMapper().readValue(new File(file), Configuration.class);
  }
}
