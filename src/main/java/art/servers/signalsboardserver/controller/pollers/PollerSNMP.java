/*
 * Polls one signals board over SNMP each time the thread runs. update builds fresh status groups
 * for the configured inputs and inouts, reads each SNMP-backed signal's OID into its SignalStatus,
 * and appends the groups to the device status. It then sets the device alarms, either from an
 * alarm's own OID or from a signal value already read. Finally it translates values through the
 * model's definitions. The shared reader is disconnected after the alarm pass and again when
 * update ends, and one JavaScript engine per instance evaluates every alarm expression.
 */
package art.servers.signalsboardserver.controller.pollers;

import art.library.model.devices.signalsboard.SignalsBoard;
import art.library.model.devices.signalsboard.SignalsBoardStatus;
import art.library.model.devices.signalsboard.alarms.SignalAlarm;
import art.library.model.devices.signalsboard.alarms.SignalAlarm_SNMP;
import art.library.model.devices.signalsboard.information.SignalInformation;
import art.library.model.devices.signalsboard.information.SignalInformation_SNMP;
import art.library.model.devices.signalsboard.information.SignalsInformation_SNMP;
import art.library.model.devices.signalsboard.status.SignalStatus;
import art.library.model.devices.signalsboard.status.SignalStatusGroup;
import art.library.net.snmp.SNMPReader;
import art.servers.Shared;
import art.servers.signalsboardserver.configuration.ConfigurationDetail_Definition;
import art.servers.signalsboardserver.configuration.ConfigurationDetail_Model;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.script.Bindings;
import javax.script.ScriptEngine;
import javax.script.ScriptEngineManager;

import org.snmp4j.smi.SMIConstants;
import org.snmp4j.smi.TimeTicks;
import org.snmp4j.smi.VariableBinding;

public class PollerSNMP extends Thread
{
	private SignalsBoard device = null;
	private SignalsInformation_SNMP signalsInformation_SNMP = null;
	private ConfigurationDetail_Model model = null;
	private ScriptEngineManager factory = new ScriptEngineManager();
	/**
	 * getEngineByName returns null when no JavaScript engine is installed; every alarm that needs
	 * an expression then throws and is counted as failed in the alarm loop.
	 */
	private ScriptEngine engine = factory.getEngineByName("JavaScript");
	private String name = null;
	private SNMPReader reader = null;

	
	public PollerSNMP(
		String name,
		ConfigurationDetail_Model model,
		SignalsBoard device,
		SignalsInformation_SNMP signalsInformation_SNMP)
	{
		this.name = name;
		this.model = model;
		this.device = device;
		this.signalsInformation_SNMP = signalsInformation_SNMP;
		
		// One reader per poller, built from the SNMP connection settings. It is reused across runs
		// and disconnected at the end of each update.
		reader = new SNMPReader(signalsInformation_SNMP.address, signalsInformation_SNMP.port, signalsInformation_SNMP.version, signalsInformation_SNMP.publicCommunity, signalsInformation_SNMP.timeout, signalsInformation_SNMP.retries);
	}
	
	
	@Override
	public void run()
	{
		try
		{
			update();
		}
		catch (Exception ex)
		{
	   	}
	}
	

	public boolean update() throws Exception
	{
		try
		{
			SignalsBoardStatus status = device.getDeviceStatus();
			
			// Combined with &= so a failure in any of the input, inout or alarm passes makes
			// update return false while the later passes still run.
			boolean result = true;

			if (signalsInformation_SNMP.inputs != null)
			{
				List<SignalStatusGroup> groups = new ArrayList<>();
				result &= read(groups, signalsInformation_SNMP.inputs);
				if (groups.size() > 0)
				{
					if (status.inputs == null)
					{
						status.inputs = new ArrayList<>();
					}
					// Groups are appended, not replaced, so groups from earlier update calls on
					// the same status object stay in the list.
					status.inputs.addAll(groups);
				}
			}
			
			if (signalsInformation_SNMP.inouts != null)
			{
				List<SignalStatusGroup> groups = new ArrayList<>();
				result &= read(groups, signalsInformation_SNMP.inouts);
				if (groups.size() > 0)
				{
					if (status.inouts == null)
					{
						status.inouts = new ArrayList<>();
					}
					
					status.inouts.addAll(groups);
				}
			}

			if (signalsInformation_SNMP.alarms != null)
			{
				// Alarms run after both signal passes because alarms without their own OID look up
				// already-read signal values in status.
				result &= read(signalsInformation_SNMP.alarms, status);
			}
			
			// Runs after the alarms, so alarm expressions see the raw SNMP values, not the
			// translated ones.
			updateDefinitions(status);
			
			return result;
		}
		catch (Exception e)
		{
			Shared.traceError(name + ", " + signalsInformation_SNMP.address, Shared.getMessage("Update"), e);
			return false;
		}
		finally
		{
			if (reader != null)
			{
				reader.disconnect();
			}
		}
	}
	
	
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
		catch (Exception e)
		{
			Shared.traceError(name + ", " + signalsInformation_SNMP.address, Shared.getMessage("Update"), e);
		}
	}
	
	
	/**
	 * Each signal whose name has a model definition gets format 1, and its value is replaced by
	 * the definition's mapping when one exists. For example, a raw "2" with a mapping of "2" to
	 * "On" becomes "On". An unmapped value keeps its raw text but still gets format 1.
	 */
	private void updateDefinitions(List<SignalStatusGroup> signalStatusGroup)
	{
		for (SignalStatusGroup group : signalStatusGroup)
		{
			for (SignalStatus signalStatus : group.signals)
			{
				ConfigurationDetail_Definition definition = model.getDefinition(signalStatus.name);
				if (definition != null)
				{
					signalStatus.format = 1;
					String value = definition.values.get(signalStatus.value);
					if (value != null)
					{
						signalStatus.value = value;
					}
				}
			}
		}
	}

	
	/**
	 * Works in two passes. The first creates a status entry for every configured signal, including
	 * non-SNMP ones, which keep a null value. It groups them by group name in order of first
	 * appearance. The second pass reads only the SNMP-backed signals.
	 */
	private boolean read(List<SignalStatusGroup> groups, List<SignalInformation> signalsInformation)
	{
		HashMap<String, SignalStatusGroup> mapGroups = new HashMap<>();
		HashMap<String, SignalStatus> mapSignalsStatus = new HashMap<>();
		
		for (SignalInformation signalInformation : signalsInformation)
		{
			SignalStatus signalStatus = new SignalStatus();
			signalStatus.name = signalInformation.name;
			signalStatus.units = signalInformation.units;
			signalStatus.description = signalInformation.description;
			// With duplicate signal names the map keeps the last entry, so the SNMP read fills
			// only that one and earlier duplicates stay unread.
			mapSignalsStatus.put(signalStatus.name, signalStatus);

			// Add signal into group - create group if necessary
			SignalStatusGroup group = mapGroups.get(signalInformation.group);
			if (group == null)
			{
				group = new SignalStatusGroup();
				group.name = signalInformation.group;
				group.signals = new ArrayList<>();
				groups.add(group);
				mapGroups.put(group.name, group);
			}
			
			group.signals.add(signalStatus);
		}
				
		try
		{
			for (SignalInformation signal : signalsInformation)
			{
				if (signal instanceof SignalInformation_SNMP)
				{
					SignalInformation_SNMP signalInformation = (SignalInformation_SNMP)signal;
					SignalStatus signalStatus = mapSignalsStatus.get(signalInformation.name);
					
					// A failed OID read is handled inside this call and leaves that signal with
					// format 0 and a null value; it does not end the loop.
					read(signalInformation, signalStatus);
				}
			}
			
			return true;
		}
		catch (Exception e)
		{
			return false;
		}
	}

	
	private boolean read(List<SignalAlarm> signalsAlarm, SignalsBoardStatus status)
	{
		boolean result = true;
		try
		{
			// Each alarm has its own try, so one failing alarm is logged and marks the result
			// false without stopping the rest.
			for (SignalAlarm signalAlarm : signalsAlarm)
			{
				try
				{
					if (signalAlarm instanceof SignalAlarm_SNMP)
					{
						read(reader, (SignalAlarm_SNMP)signalAlarm);
					}
					else if (signalAlarm instanceof SignalAlarm)
					{
						read(signalAlarm, status);
					}
				}
				catch (Exception e)
				{
					Shared.println(name, "Alarm: " + signalAlarm.name + " - " + e);
					result = false;
				}
			}
			
			return result;
		}
		catch (Exception e)
		{
			return false;
		}
		finally
		{
			if (reader != null)
			{
				reader.disconnect();
			}
		}
	}
	
	
	/**
	 * Maps the SNMP syntax of the returned binding to a format code and a string value. Any
	 * failure, such as a timeout or an unparsable number, is logged and leaves format 0 with a
	 * null value instead of propagating.
	 */
	private void read(SignalInformation_SNMP signalInformation, SignalStatus signalStatus) throws Exception
	{
		try
		{
			VariableBinding variable = reader.getVariableBinding(signalInformation.oid);
			
			
			try
			{
				// Drops the first character of the configured OID before comparing it with the
				// returned OID's dotted form. A mismatch is only logged and the value is still
				// used; errors in this check are ignored.
				if (!signalInformation.oid.substring(1).equalsIgnoreCase(variable.getOid().toDottedString()))
				{
					Shared.println(name, "Info: " + signalInformation.name + " - " + signalInformation.oid);
					Shared.println(name, "Var: " + variable.getOid().toDottedString());
				}
			}
			catch (Exception e1)
			{				
			}
			
			switch (variable.getSyntax())
			{
				case SMIConstants.SYNTAX_INTEGER:
				case SMIConstants.SYNTAX_COUNTER32:
				case SMIConstants.SYNTAX_GAUGE32:
				case SMIConstants.SYNTAX_COUNTER64:
					if (signalInformation.factor == 1.0)
					{
						signalStatus.format = 2;
						signalStatus.value = variable.toValueString();
					}
					else
					{
						// Scaled value, truncated to two decimals
						signalStatus.format = 3;
						double value = Double.parseDouble(variable.toValueString()) * signalInformation.factor;
						// Multiplying by 100 and casting to int truncates toward zero. For
						// example, raw 157 with factor 0.1 gives 15.700000000000001, then 1570,
						// then 15.7. A negative value such as -1.239 becomes -1.23.
						int valueInt = (int)(value * 100.0);
						value = valueInt / 100.0;						
						signalStatus.value = "" + value;
					}
					break;
	
				case SMIConstants.SYNTAX_OCTET_STRING:
				case SMIConstants.SYNTAX_OBJECT_IDENTIFIER:
				case SMIConstants.SYNTAX_IPADDRESS:
				case SMIConstants.SYNTAX_OPAQUE:
					signalStatus.format = 1;
					signalStatus.value = variable.toValueString();
					break;
					
				case SMIConstants.SYNTAX_TIMETICKS:
					TimeTicks ticks = (TimeTicks)variable.getVariable();
					signalStatus.format = 6;
					// snmp4j TimeTicks count hundredths of a second, so 500 ticks is stored as
					// "5000".
					signalStatus.value = "" + ticks.toMilliseconds();
					break;
					
				case SMIConstants.SYNTAX_NULL:
				case SMIConstants.EXCEPTION_NO_SUCH_OBJECT:
				case SMIConstants.EXCEPTION_NO_SUCH_INSTANCE:
				case SMIConstants.EXCEPTION_END_OF_MIB_VIEW:
				// Null, the no-such-object and end-of-view exceptions, and any syntax not listed
				// above (for example Counter64 is listed, but others are not) all leave the signal
				// with no value.
				default:
					signalStatus.format = 0;
					signalStatus.value = null;
					break;
			}
		}
		catch (Exception e)
		{
			Shared.println(name, "Group: " + signalInformation.group + " Name: " + signalInformation.name + " Oid: " + signalInformation.oid + " - " + e);
			signalStatus.format = 0;
			signalStatus.value = null;
		}
	}


	/**
	 * Sets one alarm from its own OID. For numeric syntaxes, the value as a double is prefixed to
	 * the eval expression. For example, 42 with eval "> 40" evaluates "42.0 > 40", which is true.
	 * Without eval, the alarm is set when the value is above zero. Text syntaxes without eval fall
	 * through to the final setAlarm with 0L.
	 */
	private void read(SNMPReader reader, SignalAlarm_SNMP signalAlarm) throws Exception
	{
		VariableBinding variable = reader.getVariableBinding(signalAlarm.oid);
		
		switch (variable.getSyntax())
		{
			case SMIConstants.SYNTAX_INTEGER:
			case SMIConstants.SYNTAX_COUNTER32:
			case SMIConstants.SYNTAX_GAUGE32:
			case SMIConstants.SYNTAX_COUNTER64:
				if (signalAlarm.eval != null)
				{
					String assignment = Double.parseDouble(variable.toValueString()) + " " + signalAlarm.eval;
					// The cast throws ClassCastException when the expression does not yield a
					// boolean; the alarm loop catches it and marks the result false.
					device.setAlarm(signalAlarm.name, (boolean)engine.eval(assignment));
				}
				else
				{
					device.setAlarm(signalAlarm.name, Double.parseDouble(variable.toValueString()) > 0);
				}
				return;

			case SMIConstants.SYNTAX_OCTET_STRING:
			case SMIConstants.SYNTAX_OBJECT_IDENTIFIER:
			case SMIConstants.SYNTAX_IPADDRESS:
			case SMIConstants.SYNTAX_OPAQUE:
				if (signalAlarm.eval != null)
				{
					device.setAlarm(signalAlarm.name, evaluateText(variable.toValueString(), signalAlarm.eval));
					return;
				}
				break;
				
			case SMIConstants.SYNTAX_NULL:
			case SMIConstants.EXCEPTION_NO_SUCH_OBJECT:
			case SMIConstants.EXCEPTION_NO_SUCH_INSTANCE:
			case SMIConstants.EXCEPTION_END_OF_MIB_VIEW:
				device.setAlarm(signalAlarm.name, 0L);
				return;
				
			case SMIConstants.SYNTAX_TIMETICKS:
				TimeTicks ticks = (TimeTicks)variable.getVariable();
				if (signalAlarm.eval != null)
				{
					String assignment = ticks.toMilliseconds() + " " + signalAlarm.eval;
					device.setAlarm(signalAlarm.name, (boolean)engine.eval(assignment));
				}
				else
				{
					device.setAlarm(signalAlarm.name, ticks.toMilliseconds() > 0);
				}
				return;
				
			default:
				break;
		}
		
		device.setAlarm(signalAlarm.name, 0L);
	}


	/**
	 * Binds the text as a Double when it parses, otherwise as a string, so numeric expressions
	 * compare numerically. For example, "3.5" with expression "> 2" evaluates snmpValue > 2 as
	 * true, and "OK" with "== 'OK'" is also true.
	 */
	private boolean evaluateText(String text, String expression) throws Exception
	{
		Object value;
		try
		{
			value = Double.parseDouble(text);
		}
		catch (NumberFormatException e)
		{
			value = text;
		}
		Bindings bindings = engine.createBindings();
		bindings.put("snmpValue", value);
		return (boolean)engine.eval("snmpValue " + expression, bindings);
	}

	
	/**
	 * Sets an alarm from a signal already read into status. A signal with no value, including one
	 * whose SNMP read failed, raises the alarm.
	 */
	private void read(SignalAlarm signalAlarm, SignalsBoardStatus status) throws Exception
	{
		SignalStatus signalStatus = status.getSignal(signalAlarm.signal);
		
		if (signalStatus.value == null)
		{
			device.setAlarm(signalAlarm.name, true);
			return;
		}

		if (signalAlarm.eval != null)
		{
			device.setAlarm(signalAlarm.name, evaluateText(signalStatus.value, signalAlarm.eval));
		}
		else
		{
			// A non-numeric value without eval throws NumberFormatException, which the alarm loop
			// logs and counts as a failure.
			device.setAlarm(signalAlarm.name, Double.parseDouble(signalStatus.value) > 0);
		}
	}
}
