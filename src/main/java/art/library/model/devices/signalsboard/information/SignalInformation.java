/*
 * The common part of a signal to poll, its group, name, units and description; the "@c" property
 * picks the subclass.
 */
package art.library.model.devices.signalsboard.information;

import com.fasterxml.jackson.annotation.JsonTypeInfo;

/**
 * SignalInformation, a signal to poll
 */
@JsonTypeInfo(use = JsonTypeInfo.Id.MINIMAL_CLASS)
public class SignalInformation
{
  public String group = null;
  public String name = null;
  public String units = null;
  public String description = null;
}
