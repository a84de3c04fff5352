package art.servers.signalsboardserver.configuration;

import java.util.HashMap;

/**
 * ConfigurationDetail_Definition, the text of each value a signal receives
 */
public class ConfigurationDetail_Definition
{
  public String name = null;
  /**
   * Maps a received value to its text, such as 1 to Open.
   */
  public HashMap<String, String> values = null;
}
