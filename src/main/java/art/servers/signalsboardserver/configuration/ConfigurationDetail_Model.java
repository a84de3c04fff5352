package art.servers.signalsboardserver.configuration;

import java.util.List;

/**
 * ConfigurationDetail_Model
 */
public class ConfigurationDetail_Model
{
  public List<ConfigurationDetail_Definition> definitions = null;

  /**
   * Gives the definition of a signal
   *
   * @param name   the name of the signal
   * @return       the definition, or null if there is none
   */
  public ConfigurationDetail_Definition getDefinition(String name)
  {
    // No definitions gives null for every name; otherwise the first with the name wins.
    if (definitions == null) return null;
    for (ConfigurationDetail_Definition definition : definitions)
    {
      if (definition.name.equals(name)) return definition;
    }
    return null;
  }
}
