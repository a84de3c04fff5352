package art.servers.signalsboardserver;

import art.library.model.devices.signalsboard.SignalsBoard;
import art.servers.Model;
import art.servers.signalsboardserver.configuration.Configuration;
import art.servers.signalsboardserver.controller.ControllerUniversal;
import art.servers.signalsboardserver.controller.trapreceiver.TrapReceiver;

/**
 * SignalsBoardServer
 */
public class SignalsBoardServer
{
  /**
   * Starts a controller for each board, then the trap receiver
   *
   * @param args   the configuration file, signalsboardserver.json when none
   */
  public static void main(String[] args) throws Exception
  {
    Configuration configuration = Configuration.read(args.length > 0 ? args[0] : "signalsboardserver.json");
    // Set before any controller starts, so none sees a null model.
    Shared.model = new Model(configuration.devicesExternal);
    for (SignalsBoard device : configuration.devices)
    {
      // Each constructor registers its snmp addresses, so the map is complete before the trap
      // receiver is created.
      new ControllerUniversal(device, configuration.model, configuration.polling).start();
    }
    new TrapReceiver();
  }
}
