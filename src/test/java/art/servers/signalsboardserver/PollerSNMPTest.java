/*
 * Runs a test agent with four oids and polls a board of five signals and seven alarms over snmp
 * v2c, checking the format and text that each value syntax gives and which alarms go on. A second
 * test polls a port with no agent and checks that every signal is left without value and that only
 * the alarms tied by name to an existing signal get a key in the alarm map.
 */
package art.servers.signalsboardserver;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import art.library.model.devices.signalsboard.SignalsBoard;
import art.library.model.devices.signalsboard.SignalsBoardStatus;
import art.library.model.devices.signalsboard.status.SignalStatus;
import art.servers.signalsboardserver.configuration.Configuration;
import art.servers.signalsboardserver.controller.ControllerUniversal;

import java.util.Map;
import java.util.Set;

import org.junit.jupiter.api.Test;
import org.snmp4j.smi.Counter32;
import org.snmp4j.smi.Integer32;
import org.snmp4j.smi.OctetString;
import org.snmp4j.smi.TimeTicks;

/**
 * PollerSNMPTest, a board's oids read from an agent and formatted by their syntax
 */
class PollerSNMPTest
{
  /**
   * Version 1 selects v2c; the 300 ms timeout with no retries keeps the poll without an agent
   * short.
   */
  static final String BOARD = """
    { "devices": [ { "identifier": "board", "signals": [ { "@c": ".SignalsInformation_SNMP", "address": "127.0.0.1", "port": %d,
        "version": 1, "publicCommunity": "public", "timeout": 300, "retries": 0,
        "inputs": [
          { "@c": ".SignalInformation_SNMP", "group": "Agent", "name": "Temperature", "oid": ".1.3.6.1.4.1.9.1.0" },
          { "@c": ".SignalInformation_SNMP", "group": "Agent", "name": "Energy", "oid": ".1.3.6.1.4.1.9.2.0", "factor": 0.25 },
          { "@c": ".SignalInformation_SNMP", "group": "Agent", "name": "Door", "oid": ".1.3.6.1.4.1.9.3.0" },
          { "@c": ".SignalInformation_SNMP", "group": "Agent", "name": "Uptime", "oid": ".1.3.6.1.4.1.9.4.0" },
          { "@c": ".SignalInformation_SNMP", "group": "Agent", "name": "Lamp", "oid": ".1.3.6.1.4.1.9.5.0" } ],
        "alarms": [
          { "@c": ".SignalAlarm", "name": "Ghost", "signal": "Missing" },
          { "@c": ".SignalAlarm", "name": "Door text", "signal": "Door", "eval": "== 'open'" },
          { "@c": ".SignalAlarm_SNMP", "name": "Frost", "oid": ".1.3.6.1.4.1.9.1.0", "eval": "< 0" },
          { "@c": ".SignalAlarm_SNMP", "name": "Door open", "oid": ".1.3.6.1.4.1.9.3.0", "eval": "== 'open'" },
          { "@c": ".SignalAlarm_SNMP", "name": "Restarted", "oid": ".1.3.6.1.4.1.9.4.0", "eval": "< 1000" },
          { "@c": ".SignalAlarm_SNMP", "name": "Lamp fault", "oid": ".1.3.6.1.4.1.9.5.0", "eval": "> 0" },
          { "@c": ".SignalAlarm", "name": "Lamp unknown", "signal": "Lamp" } ] } ] } ] }
    """;

  @Test
  void oidsAreFormattedBySyntaxAndRaiseAlarms() throws Exception
  {
    TestAgent agent = new TestAgent(Map.of(
      "1.3.6.1.4.1.9.1.0", new Integer32(-5),
      "1.3.6.1.4.1.9.2.0", new Counter32(1234567),
      "1.3.6.1.4.1.9.3.0", new OctetString("open"),
      "1.3.6.1.4.1.9.4.0", new TimeTicks(500)));
    SignalsBoardStatus status = update(agent.port);

    // Integer32 -5 gives format 2; Counter32 1234567 times factor 0.25 is 308641.75 with format 3;
    // the OctetString open gives format 1.
    assertSignal(status, "Temperature", 2, "-5");
    assertSignal(status, "Energy", 3, "308641.75");
    assertSignal(status, "Door", 1, "open");
    // TimeTicks count hundredths of a second, so 500 ticks become 5000 ms.
    assertSignal(status, "Uptime", 6, "5000");
    // The agent is given no value for Lamp's oid.
    assertSignal(status, "Lamp", 0, null);
    assertTrue(status.alarms.get("Door text") > 0);
    // Frost: -5 < 0; both door alarms match the text open.
    assertTrue(status.alarms.get("Frost") > 0);
    assertTrue(status.alarms.get("Door open") > 0);
    // Restarted compares 5000, not the raw 500, so < 1000 fails; Lamp fault has no value to pass >
    // 0, while Lamp unknown, with no eval, goes on.
    assertEquals(0L, status.alarms.get("Restarted"));
    assertEquals(0L, status.alarms.get("Lamp fault"));
    assertTrue(status.alarms.get("Lamp unknown") > 0);
  }

  @Test
  void noAgentLeavesEverySignalWithoutValueAndSetsOnlyTheAlarmsOfSignals() throws Exception
  {
    SignalsBoardStatus status = update(TestBoard.freeUdpPort());
    for (String name : new String[] {"Temperature", "Energy", "Door", "Uptime", "Lamp"})
    {
      assertSignal(status, name, 0, null);
    }
    // With no answer, the oid alarms and Ghost, whose signal is missing, get no key at all.
    assertEquals(Set.of("Door text", "Lamp unknown"), status.alarms.keySet());
  }

  /**
   * Reads the board for the given port, runs one update and gives the status it filled.
   */
  private static SignalsBoardStatus update(int port) throws Exception
  {
    Configuration configuration = TestBoard.read(BOARD.formatted(port));
    SignalsBoard board = configuration.devices.get(0);
    new ControllerUniversal(board, configuration.model, 60000).update();
    return board.getDeviceStatus();
  }

  /**
   * Checks the format and the value of a named signal, naming it in any failure.
   */
  private static void assertSignal(SignalsBoardStatus status, String name, int format, String value)
  {
    SignalStatus signal = status.getSignal(name);
    assertEquals(format, signal.format, name);
    assertEquals(value, signal.value, name);
  }
}
