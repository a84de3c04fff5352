/*
 * One source's input and inout signals and its alarms, with the concrete class, and so how the
 * source is read, chosen by "@c".
 */
package art.library.model.devices.signalsboard.information;

import art.library.model.devices.signalsboard.alarms.SignalAlarm;

import com.fasterxml.jackson.annotation.JsonTypeInfo;

import java.util.List;

/**
 * SignalsInformation, the signals and alarms of one source
 */
@JsonTypeInfo(use = JsonTypeInfo.Id.MINIMAL_CLASS)
public class SignalsInformation
{
  public List<SignalInformation> inputs = null;
  public List<SignalInformation> inouts = null;
  public List<SignalAlarm> alarms = null;
}
