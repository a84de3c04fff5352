/*
 * Polls one ERU device and writes its input values and alarm states into the status of a signals
 * board. update() looks up the ERU in the shared model, builds status groups for the configured
 * inputs and inouts, and fills each ERU-typed signal with a remote "getInput" request to the ERU's
 * server. It then appends those groups to the board status. Alarms are evaluated last, either from
 * an ERU input directly or from a signal value already placed in the status. Alarm expressions are
 * evaluated with the JavaScript engine after the number is put in front of them.
 */
package art.servers.signalsboardserver.controller.pollers;

import art.library.interop.InteropParameter;
import art.library.interop.InteropParameters;
import art.library.interop.InteropResponse;
import art.library.interop.serialization.Serialization;
import art.library.model.devices.Device;
import art.library.model.devices.eru.status.inout.InputStatus;
import art.library.model.devices.signalsboard.SignalsBoard;
import art.library.model.devices.signalsboard.SignalsBoardStatus;
import art.library.model.devices.signalsboard.alarms.SignalAlarm;
import art.library.model.devices.signalsboard.alarms.SignalAlarm_ERU;
import art.library.model.devices.signalsboard.information.SignalInformation;
import art.library.model.devices.signalsboard.information.SignalInformation_ERU;
import art.library.model.devices.signalsboard.information.SignalsInformation_ERU;
import art.library.model.devices.signalsboard.status.SignalStatus;
import art.library.model.devices.signalsboard.status.SignalStatusGroup;
import art.servers.Shared;
import art.servers.signalsboardserver.configuration.ConfigurationDetail_Definition;
import art.servers.signalsboardserver.configuration.ConfigurationDetail_Model;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.script.ScriptEngine;
import javax.script.ScriptEngineManager;

/**
 * PollerERU
 */
public class PollerERU extends Thread
{
  private SignalsBoard device = null;
  private SignalsInformation_ERU signalsInformation_ERU = null;
  private ConfigurationDetail_Model model = null;
  private ScriptEngineManager factory = new ScriptEngineManager();
  /**
   * Shared by every alarm evaluation of this poller; getEngineByName returns null when no
   * JavaScript engine is installed.
   */
  private ScriptEngine engine = factory.getEngineByName("JavaScript");
  private String name = null;

  /**
   * Constructor of the poller
   */
  public PollerERU(String name, ConfigurationDetail_Model model, SignalsBoard device, SignalsInformation_ERU signalsInformation_ERU)
  {
    this.name = name;
    this.model = model;
    this.device = device;
    this.signalsInformation_ERU = signalsInformation_ERU;
  }

  /**
   * Run
   */
  @Override
  public void run()
  {
    try
    {
      // A Thread can be started only once, so each run performs a single update; any exception is
      // dropped and the boolean result is discarded.
      update();
    }
    catch (Exception exception)
    {
    }
  }

  /**
   * Method to update the signals
   * 
   * @throws Exception if an internal error occurs
   */
  public boolean update() throws Exception
  {
    try
    {
      SignalsBoardStatus status = device.getDeviceStatus();
      boolean result = true;
      // The ERU is looked up again on every update from the identifier held in the signals
      // configuration.
      Device eru = Shared.model.getDeviceExternal(this.signalsInformation_ERU.eru);

      if (this.signalsInformation_ERU.inputs != null)
      {
        List<SignalStatusGroup> groups = new ArrayList<SignalStatusGroup>();
        // The non-short-circuit &= means later sections are still read after a failure, while the
        // overall result stays false.
        result &= read(eru, groups, this.signalsInformation_ERU.inputs);
        if (groups.size() > 0)
        {
          if (status.inputs == null) status.inputs = new ArrayList<SignalStatusGroup>();
          // New groups are appended to what the status already holds instead of replacing it.
          status.inputs.addAll(groups);
        }
      }

      if (this.signalsInformation_ERU.inouts != null)
      {
        List<SignalStatusGroup> groups = new ArrayList<SignalStatusGroup>();
        result &= read(eru, groups, this.signalsInformation_ERU.inouts);
        if (groups.size() > 0)
        {
          if (status.inouts == null) status.inouts = new ArrayList<SignalStatusGroup>();
          status.inouts.addAll(groups);
        }
      }

      // Alarms are read after inputs and inouts so that alarms based on a signal find its value
      // already in status.
      if (this.signalsInformation_ERU.alarms != null)
      {
        result &= read(eru, this.signalsInformation_ERU.alarms, status);
      }

      return result;
    }
    catch (Exception exception)
    {
      // Any failure is logged with the poller name and the ERU identifier, and the update reports
      // false.
      Shared.traceError(this.name + ", " + this.signalsInformation_ERU.eru, Shared.getMessage("Update"), exception);
    }
    return false;
  }

  /**
   * Method to read signals from the eru
   *
   * @param eru                  the eru to read
   * @param groups               the groups to fill with the signals status
   * @param signalsInformation   the information about the signals
   * @return                     true if success or false in other case
   */
  private boolean read(Device eru, List<SignalStatusGroup> groups, List<SignalInformation> signalsInformation)
  {
    // The first pass creates an empty status for every configured signal and groups the statuses
    // by group name in first-seen order. For example, A(g1), B(g2), C(g1) gives [g1:[A,C],
    // g2:[B]]. A duplicate signal name keeps only its last status in the name map, so the earlier
    // one stays in its group with no value.
    HashMap<String, SignalStatusGroup> mapGroups = new HashMap<String, SignalStatusGroup>();
    HashMap<String, SignalStatus> mapSignalsStatus = new HashMap<String, SignalStatus>();
    for (SignalInformation signalInformation : signalsInformation)
    {
      SignalStatus signalStatus = new SignalStatus();
      signalStatus.name = signalInformation.name;
      signalStatus.units = signalInformation.units;
      signalStatus.description = signalInformation.description;
      mapSignalsStatus.put(signalStatus.name, signalStatus);
      SignalStatusGroup group = mapGroups.get(signalInformation.group);
      if (group == null)
      {
        group = new SignalStatusGroup();
        group.name = signalInformation.group;
        group.signals = new ArrayList<SignalStatus>();
        groups.add(group);
        mapGroups.put(group.name, group);
      }
      group.signals.add(signalStatus);
    }

    try
    {
      // Only ERU-typed signals are read; other signals keep a status with a null value. The
      // per-signal read catches and logs its own errors, so one failing signal does not stop the
      // loop.
      for (SignalInformation signal : signalsInformation)
      {
        if (signal instanceof SignalInformation_ERU)
        {
          SignalInformation_ERU signalInformation = (SignalInformation_ERU)signal;
          SignalStatus signalStatus = mapSignalsStatus.get(signalInformation.name);
          read(eru, signalInformation, signalStatus);
        }
      }
      return true;
    }
    catch (Exception exception)
    {
    }

    return false;
  }

  /**
   * Method to read the alarms
   *
   * @param eru            the eru to read
   * @param signalsAlarm   the alarms to read
   * @param status         the signals board status
   * @return               true if success or false in other case
   */
  private boolean read(Device eru, List<SignalAlarm> signalsAlarm, SignalsBoardStatus status)
  {
    boolean result = true;
    try
    {
      // Each alarm has its own try, so one failure is logged and clears result while the remaining
      // alarms are still evaluated.
      for (SignalAlarm signalAlarm : signalsAlarm)
      {
        try
        {
          // The ERU subtype must be tested first, because the SignalAlarm check matches any
          // non-null alarm.
          if (signalAlarm instanceof SignalAlarm_ERU)
          {
            read(eru, (SignalAlarm_ERU)signalAlarm);
          }         
          else if (signalAlarm instanceof SignalAlarm)
          {
            read(eru, signalAlarm, status);
          }
        }
        catch (Exception exception)
        {
          Shared.printstack(this.name, exception);
          result = false;
        }
      }
      return result;
    }
    catch (Exception exception)
    {
    }
    return false;
  }

  /**
   * Method to read a signal value from an eru input
   * 
   * @param eru                    the eru to read
   * @param signalInformation      the information about the signal
   * @param signalStatus           the status of the signal to fill
   */
  private void read(Device eru, SignalInformation_ERU signalInformation, SignalStatus signalStatus) throws Exception
  {
    try
    {
      InteropParameters parameters = new InteropParameters();
      parameters.addParameter(new InteropParameter("operation", "getInput"));
      parameters.addParameter(new InteropParameter("device", eru.getIdentifier()));
      // Requests only the single input numbered by the signal, with a 15000 timeout passed to the
      // interop call; the first element of the response is taken as its status.
      parameters.addParameter(new InteropParameter ("inputs", "" + signalInformation.number));
      InteropResponse response = (InteropResponse)Serialization.invoke("get", parameters,
                                                                        eru.getDeviceInformation().serverAddress, eru.getDeviceInformation().serverPort, 15000);
      InputStatus inputStatus = (InputStatus)response.getValue()[0];
      // A definition configured for the signal name overrides scaling: the raw value is mapped to
      // its text and format 1 is set. A raw value with no mapping is kept unchanged.
      ConfigurationDetail_Definition definition = this.model.getDefinition(signalInformation.name);
      if (definition != null)
      {
        signalStatus.format = 1;
        signalStatus.value = definition.values.get(inputStatus.value);
        if (signalStatus.value == null) signalStatus.value = inputStatus.value;
      }
      else
      {
        if (signalInformation.format == 3)
        {
          if (signalInformation.conversion != null)
          {
            // Linear scaling gives (input - minimumReceived) * (signal range / received range).
            // For example, received 0..800 and signal 0..100 give a factor of 0.125, so input 333
            // becomes 41.625, which truncates to 41.62.
            double receivedFactor = signalInformation.conversion.maximumReceivedValue - signalInformation.conversion.minimumReceivedValue;
            double signalFactor = signalInformation.conversion.maximumSignalValue - signalInformation.conversion.minimumSignalValue;
            double factor = signalFactor / receivedFactor;
            double value = Double.parseDouble(inputStatus.value) - signalInformation.conversion.minimumReceivedValue;
            value *= factor;
            // Truncate to two decimals
            int scaled = (int)(value * 100);
            value = (double)scaled / 100;
            signalStatus.value = "" + value;
          }
          else
          {
            // Without a conversion, the value is multiplied by the factor unless the factor is 1;
            // in that case the raw string is kept, so no number parsing occurs.
            if (signalInformation.factor != 1) signalStatus.value = "" + Double.parseDouble(inputStatus.value) * signalInformation.factor;
            else signalStatus.value = inputStatus.value;
          }
        }
        else signalStatus.value = inputStatus.value;
      }
    }
    catch (Exception exception)
    {
      // On any error, including non-numeric input, the value is left as it was and the signal's
      // group, name, ERU and input number are logged.
      Shared.printstack(this.name, exception);
      Shared.println(this.name, "Group: " + signalInformation.group +
                                " Name: " + signalInformation.name +
                                " Eru: " + eru.getIdentifier() +
                                " Number: " + signalInformation.number);
    }
  }

  /**
   * Method to read an alarm from an eru input
   * 
   * @param eru            the eru to read
   * @param signalAlarm    the information about the alarm
   */
  private void read(Device eru, SignalAlarm_ERU signalAlarm) throws Exception
  {
    // Uses the same single-input request as signal reads, but with no catch here, so errors
    // propagate to the alarm loop and count as a failure.
    InteropParameters parameters = new InteropParameters();
    parameters.addParameter(new InteropParameter("operation", "getInput"));
    parameters.addParameter(new InteropParameter("device", eru.getIdentifier()));
    parameters.addParameter(new InteropParameter ("inputs", "" + signalAlarm.number));
    InteropResponse response = (InteropResponse)Serialization.invoke("get", parameters,
                                                                      eru.getDeviceInformation().serverAddress, eru.getDeviceInformation().serverPort, 15000);
    InputStatus inputStatus = (InputStatus)response.getValue()[0];

    if (signalAlarm.eval != null)
    {
      // The value is put in front of the expression text. For example, input "12" and eval "> 10"
      // give "12.0 > 10", which is true; a result that is not a Boolean throws on the cast.
      String assignment = Double.parseDouble(inputStatus.value) + " " + signalAlarm.eval;
      this.device.setAlarm(signalAlarm.name, (Boolean)engine.eval(assignment));
    }
    else
    {
      // Without an expression, the alarm is active whenever the value is positive.
      this.device.setAlarm(signalAlarm.name, (Double.parseDouble(inputStatus.value) > 0));
    }
  }

  /**
   * Method to evaluate an alarm from the value of a signal
   * 
   * @param eru            the eru
   * @param signalAlarm    the information about the alarm
   * @param status         the signals board status holding the signal
   */
  private void read(Device eru, SignalAlarm signalAlarm, SignalsBoardStatus status) throws Exception
  {
    SignalStatus signalStatus = status.getSignal(signalAlarm.signal);
    // A signal with no value, for example one whose read failed, raises the alarm.
    if (signalStatus.value == null)
    {
      this.device.setAlarm(signalAlarm.name, true);
      return;
    }

    if (signalAlarm.eval != null)
    {
      String assignment = Double.parseDouble(signalStatus.value) + " " + signalAlarm.eval;
      this.device.setAlarm(signalAlarm.name, (Boolean)engine.eval(assignment));
    }
    else
    {
      this.device.setAlarm(signalAlarm.name, (Double.parseDouble(signalStatus.value) > 0));
    }
  }
}
