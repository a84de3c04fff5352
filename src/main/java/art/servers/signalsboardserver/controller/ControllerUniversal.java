package art.servers.signalsboardserver.controller;

import art.library.model.devices.signalsboard.SignalsBoard;
import art.library.model.devices.signalsboard.SignalsBoardStatus;
import art.library.model.devices.signalsboard.information.SignalsInformation;
import art.library.model.devices.signalsboard.information.SignalsInformation_ERU;
import art.library.model.devices.signalsboard.information.SignalsInformation_MODBUSTCP;
import art.library.model.devices.signalsboard.information.SignalsInformation_SNMP;
import art.library.model.devices.signalsboard.status.SignalStatusGroup;
import art.servers.signalsboardserver.Shared;
import art.servers.signalsboardserver.configuration.ConfigurationDetail_Model;
import art.servers.signalsboardserver.controller.pollers.PollerERU;
import art.servers.signalsboardserver.controller.pollers.PollerModbus;
import art.servers.signalsboardserver.controller.pollers.PollerSNMP;

import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.ArrayList;
import java.util.List;

import org.snmp4j.smi.VariableBinding;

/**
 * ControllerUniversal, polls the signals of a board every cycle
 */
public class ControllerUniversal extends Thread
{
  private SignalsBoard device = null;
  private ConfigurationDetail_Model model = null;
  private int polling = 0;
  private boolean trapped = false;
  private ObjectMapper mapper = new ObjectMapper();

  /**
   * Constructor of the controller, registered under each snmp agent address of the board
   *
   * @param device    the board
   * @param model     the model of the configuration
   * @param polling   the time between cycles, in ms
   */
  public ControllerUniversal(SignalsBoard device, ConfigurationDetail_Model model, int polling)
  {
    super(device.getIdentifier());
    this.device = device;
    this.model = model;
    this.polling = polling;
    for (SignalsInformation signalsInformation : device.signals)
    {
      if (signalsInformation instanceof SignalsInformation_SNMP)
      {
        // Each board registers under every snmp source address; a later board with the same
        // address takes it over.
        Shared.controllersSnmp.put(((SignalsInformation_SNMP)signalsInformation).address, this);
      }
    }
  }

  /**
   * Polls every cycle, or at once when a trap arrives
   */
  @Override
  public void run()
  {
    while (true)
    {
      try
      {
        update();
      }
      catch (Exception exception)
      {
        Shared.printstack(getName(), exception);
      }
      try
      {
        // trapped is read and cleared under the lock, so a trap that arrives during update skips
        // the next wait instead of being lost.
        synchronized (this)
        {
          // A polling of 0 waits until a trap arrives, since wait(0) has no timeout.
          if (!trapped) wait(polling);
          // Cleared after every wait, so a trap that ended the wait counts only once.
          trapped = false;
        }
      }
      catch (Exception exception)
      {
        Shared.printstack(getName(), exception);
      }
    }
  }

  /**
   * Polls all signals of the board, one poller after another, and prints the status
   *
   * @throws Exception if an internal error occurs
   */
  public void update() throws Exception
  {
    SignalsBoardStatus status = device.getDeviceStatus();
    // Fresh lists each cycle, so groups do not pile up across updates; alarms persist from cycle
    // to cycle.
    status.inputs = new ArrayList<SignalStatusGroup>();
    status.inouts = new ArrayList<SignalStatusGroup>();
    for (SignalsInformation signalsInformation : device.signals)
    {
      Thread poller = null;
      // Only the three source types are handled; any other leaves poller null, and start then
      // throws, ending the cycle.
      if (signalsInformation instanceof SignalsInformation_ERU)
      {
        poller = new PollerERU(getName(), model, device, (SignalsInformation_ERU)signalsInformation);
      }
      else if (signalsInformation instanceof SignalsInformation_MODBUSTCP)
      {
        poller = new PollerModbus(getName(), model, device, (SignalsInformation_MODBUSTCP)signalsInformation);
      }
      else if (signalsInformation instanceof SignalsInformation_SNMP)
      {
        poller = new PollerSNMP(getName(), model, device, (SignalsInformation_SNMP)signalsInformation);
      }
      poller.start();
      // join runs the pollers one after another, and the status prints only after all have
      // finished.
      poller.join();
    }
    Shared.println(getName(), mapper.writeValueAsString(status));
  }

  /**
   * Prints the variables of a trap and polls the board at once
   *
   * @param sourceAddress   the address of the agent that sent the trap
   * @param variables       the variable bindings of the trap
   */
  public synchronized void trapReceived(String sourceAddress, List<VariableBinding> variables)
  {
    for (VariableBinding variable : variables)
    {
      Shared.println(getName(), "Trap from " + sourceAddress + ": " + variable);
    }
    trapped = true;
    // Wakes run from its wait so the board is polled at once.
    notifyAll();
  }
}
