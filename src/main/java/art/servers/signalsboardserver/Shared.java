package art.servers.signalsboardserver;

import art.servers.signalsboardserver.controller.ControllerUniversal;

import java.util.HashMap;

/**
 * Shared, what all parts of the signals board server share
 */
public class Shared extends art.servers.Shared
{
  /**
   * Keyed by snmp agent address; a later board with the same address replaces the earlier one.
   */
  public static HashMap<String, ControllerUniversal> controllersSnmp = new HashMap<String, ControllerUniversal>();
}
