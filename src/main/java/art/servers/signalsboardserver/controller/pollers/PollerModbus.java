/*
 * Polls a Modbus TCP device and writes register-based signal values and alarm states into a
 * signals board status. update() builds status groups for the configured inputs and inouts and
 * reads each Modbus signal through its own ReaderModbus connection, which loads the registers and
 * decodes a 16- or 32-bit value. The groups are then appended to the board status, and the Modbus
 * alarms are read. Finally, values are mapped through the configured definitions across all groups
 * in the status. run() performs one update and drops any exception.
 */
package art.servers.signalsboardserver.controller.pollers;

import art.library.model.devices.signalsboard.SignalsBoard;
import art.library.model.devices.signalsboard.SignalsBoardStatus;
import art.library.model.devices.signalsboard.alarms.SignalAlarm;
import art.library.model.devices.signalsboard.alarms.SignalAlarm_MODBUSTCP;
import art.library.model.devices.signalsboard.information.SignalInformation;
import art.library.model.devices.signalsboard.information.SignalInformation_MODBUSTCP;
import art.library.model.devices.signalsboard.information.SignalsInformation_MODBUSTCP;
import art.library.model.devices.signalsboard.status.SignalStatus;
import art.library.model.devices.signalsboard.status.SignalStatusGroup;
import art.library.net.modbus.ReaderModbus;
import art.servers.Shared;
import art.servers.signalsboardserver.configuration.ConfigurationDetail_Definition;
import art.servers.signalsboardserver.configuration.ConfigurationDetail_Model;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.script.ScriptEngine;
import javax.script.ScriptEngineManager;

/**
 * PollerModbus
 */
public class PollerModbus extends Thread
{
  private SignalsBoard device = null;
  private SignalsInformation_MODBUSTCP signalsInformation_Modbus = null;
  private ConfigurationDetail_Model model = null;
  private ScriptEngineManager factory = new ScriptEngineManager();
  private ScriptEngine engine = factory.getEngineByName("JavaScript");
  private String name = null;

  /**
   * Constructor of the poller
   */
  public PollerModbus(String name, ConfigurationDetail_Model model, SignalsBoard device, SignalsInformation_MODBUSTCP signalsInformation_Modbus)
  {
    this.name = name;
    this.model = model;
    this.device = device;
    this.signalsInformation_Modbus = signalsInformation_Modbus;
  }

  /**
   * Run
   */
  @Override
  public void run()
  {
    try
    {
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
      
      if (this.signalsInformation_Modbus.inputs != null)
      {
        List<SignalStatusGroup> groups = new ArrayList<SignalStatusGroup>();
        // The non-short-circuit &= keeps reading the remaining sections after a failure.
        result &= read(groups, this.signalsInformation_Modbus.inputs);
        if (groups.size() > 0)
        {
          if (status.inputs == null) status.inputs = new ArrayList<SignalStatusGroup>();
          status.inputs.addAll(groups);
        }
      }

      if (this.signalsInformation_Modbus.inouts != null)
      {
        List<SignalStatusGroup> groups = new ArrayList<SignalStatusGroup>();
        result &= read(groups, this.signalsInformation_Modbus.inouts);
        if (groups.size() > 0)
        {
          if (status.inouts == null) status.inouts = new ArrayList<SignalStatusGroup>();
          status.inouts.addAll(groups);
        }
      }

      if (this.signalsInformation_Modbus.alarms != null)
      {
        result &= read(this.signalsInformation_Modbus.alarms);
      }
  
      // Definitions are applied after all reads and walk every group in the status, including
      // groups appended by earlier updates.
      updateDefinitions(status);

      return result;
    }
    catch (Exception exception)
    {
      // Errors are logged with the poller name and the device address, and the update returns
      // false.
      Shared.traceError(this.name + ", " + this.signalsInformation_Modbus.address, Shared.getMessage("Update"), exception);
    }
    return false;
  }

  /**
   * Method to update the definitions
   * 
   * @throws Exception if an internal error occurs
   */
  private void updateDefinitions(SignalsBoardStatus status) throws Exception
  {
    try
    {
      if (status.inputs != null)
      {
        updateDefinitions(status.inputs);
      }
      
      if (status.inouts != null)
      {
        updateDefinitions(status.inouts);
      }
    }
    catch (Exception exception)
    {
      Shared.traceError(this.name + ", " + this.signalsInformation_Modbus.address, Shared.getMessage("Update"), exception);
    }
  }

  /**
   * Method to update the definitions for the signals of the groups
   */
  private void updateDefinitions(List<SignalStatusGroup> signalStatusGroup)
  {
    // Signals that have a definition get format 1; their value is replaced only when the
    // definition maps it, otherwise the numeric text stays.
    for (SignalStatusGroup group : signalStatusGroup)
    {
      for (SignalStatus signalStatus : group.signals)
      {
        ConfigurationDetail_Definition definition = this.model.getDefinition(signalStatus.name);
        if (definition != null)
        {
          signalStatus.format = 1;
          String value = definition.values.get(signalStatus.value);
          if (value != null) signalStatus.value = value;
        }
      }
    }
  }

  /**
   * Method to read signals from the modbus device
   *
   * @param groups               the groups to fill with the signals status
   * @param signalsInformation   the information about the signals
   * @return                     true if success or false in other case
   */
  private boolean read(List<SignalStatusGroup> groups, List<SignalInformation> signalsInformation)
  {
    // The grouping follows first-seen order, for example A(g1), B(g2), C(g1) gives [g1:[A,C],
    // g2:[B]], and only Modbus-typed signals get a value.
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
      for (SignalInformation signal : signalsInformation)
      {
        if (signal instanceof SignalInformation_MODBUSTCP)
        {
          SignalInformation_MODBUSTCP signalInformation = (SignalInformation_MODBUSTCP)signal;
          read(mapSignalsStatus, signalInformation);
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
   * Method to read the signal value from a modbus device
   * 
   * @param mapSignalsStatus       the signals hashmap
   * @param signalInformation      the information about the signal
   */
  private void read(HashMap<String, SignalStatus> mapSignalsStatus, SignalInformation_MODBUSTCP signalInformation) throws Exception
  {
    ReaderModbus reader = null;
    try
    {
      SignalStatus signalStatus = mapSignalsStatus.get(signalInformation.name);
      // Each signal opens its own connection with the device's timeout and retries, and the
      // finally block closes it. If the constructor throws, reader is null and the failed close is
      // swallowed.
      reader = new ReaderModbus(this.signalsInformation_Modbus.address, this.signalsInformation_Modbus.port,
                                this.signalsInformation_Modbus.timeout, this.signalsInformation_Modbus.retries);
      reader.loadRegisters(signalInformation.address, signalInformation.words);

      int valueRegister = 0;

      // A word count other than 1 or 2 leaves the value at 0.
      if (signalInformation.words == 1)
      {
        valueRegister = reader.readInt16();
      }
      else if (signalInformation.words == 2)
      {
        valueRegister = reader.readInt32();
      }

      double value = valueRegister;
      int valueInteger = valueRegister;

      // Scaling gives (register - minimumReceived) * factor truncated to two decimals. For
      // example, received 0..800 and signal 0..100 turn register 333 into 41.62, with valueInteger
      // 41. Equal received bounds give a zero divisor, producing an infinite or NaN factor.
      if (signalInformation.conversion != null)
      {
        double receivedFactor = signalInformation.conversion.maximumReceivedValue - signalInformation.conversion.minimumReceivedValue;
        double signalFactor = signalInformation.conversion.maximumSignalValue - signalInformation.conversion.minimumSignalValue;
        double factor = signalFactor / receivedFactor;
        value = valueRegister - signalInformation.conversion.minimumReceivedValue;
        value *= factor;
        // Truncate to two decimals
        int scaled = (int)(value * 100);
        value = (double)scaled / 100;
        valueInteger = (int)value;
      }

      if (signalInformation.format == 3)
      {
        // Format 3 yields a decimal string, and the factor multiplies the value after any
        // conversion.
        if (signalInformation.factor != 1.0) signalStatus.value = "" + (value * signalInformation.factor);
        else signalStatus.value = "" + value;
      }
      else
      {
        if (signalInformation.bit < 0) signalStatus.value = "" + valueInteger;
        else
        {
          // Tests one bit of the integer value. For example, bit 3 is mask 8, so value 12 (binary
          // 1100) gives "true" and value 4 gives "false".
          double pow = Math.pow(2, signalInformation.bit);
          boolean active = (valueInteger & (int)pow) > 0;
          signalStatus.value = "" + active;
        }
      }
    }
    catch (Exception exception)
    {
      // A failed read is logged and leaves the signal's value null, so update still reports
      // success.
      Shared.printstack(this.name, exception);
    }
    finally
    {
      try
      {
        reader.close();
      }
      catch (Exception exception2)
      {
      }
    }
  }

  /**
   * Method to read the alarms from the modbus device
   *
   * @param signalsAlarm   the alarms to read
   * @return               true if success or false in other case
   */
  private boolean read(List<SignalAlarm> signalsAlarm)
  {
    try
    {
      // Alarms of other types are skipped, and the per-alarm read catches its own errors, so the
      // loop continues past a failing alarm.
      for (SignalAlarm signalAlarm : signalsAlarm)
      {
        if (signalAlarm instanceof SignalAlarm_MODBUSTCP)
        {
          read((SignalAlarm_MODBUSTCP)signalAlarm);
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
   * Method to read an alarm from a modbus device
   * 
   * @param signalAlarm      the information about the alarm
   */
  private void read(SignalAlarm_MODBUSTCP signalAlarm) throws Exception
  {
    ReaderModbus reader = null;
    try
    {
      reader = new ReaderModbus(this.signalsInformation_Modbus.address, this.signalsInformation_Modbus.port,
                                this.signalsInformation_Modbus.timeout, this.signalsInformation_Modbus.retries);
      reader.loadRegisters(signalAlarm.address, signalAlarm.words);

      int valueRegister = 0;

      if (signalAlarm.words == 1)
      {
        valueRegister = reader.readInt16();
      }
      else if (signalAlarm.words == 2)
      {
        valueRegister = reader.readInt32();
      }

      int valueInteger = valueRegister;

      // The mask keeps only the chosen bit, so the value becomes 0 or that bit's weight. For
      // example, bit 2 of 6 gives 4, not 1.
      if (signalAlarm.bit >= 0)
      {
        double pow = Math.pow(2, signalAlarm.bit);
        valueInteger = valueInteger & (int)pow;
      }

      if (signalAlarm.eval != null)
      {
        // For example, value 4 with eval "== 4" is evaluated as "4 == 4", which sets the alarm
        // true.
        String assignment = valueInteger + " " + signalAlarm.eval;
        this.device.setAlarm(signalAlarm.name, (Boolean)engine.eval(assignment));
      }
      else
      {
        this.device.setAlarm(signalAlarm.name, (valueInteger > 0));
      }
    }
    catch (Exception exception)
    {
      Shared.printstack(this.name, exception);
    }
    finally
    {
      try
      {
        reader.close();
      }
      catch (Exception exception2)
      {
      }
    }
  }
}
