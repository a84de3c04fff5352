/*
 * Brings up a TestAgent that answers one uptime oid, a board with a single SNMP group aimed at it,
 * that board's controller and a TrapReceiver, then watches the agent's get count. A trap with
 * community private causes no extra get, while a trap with community public causes one at once,
 * even though it is sent to 127.0.0.2.
 */
package art.servers.signalsboardserver;

import static org.junit.jupiter.api.Assertions.assertEquals;

import art.library.model.devices.signalsboard.SignalsBoard;
import art.servers.signalsboardserver.configuration.Configuration;
import art.servers.signalsboardserver.controller.ControllerUniversal;
import art.servers.signalsboardserver.controller.trapreceiver.TrapReceiver;

import java.util.Map;

import org.junit.jupiter.api.Test;
import org.snmp4j.CommunityTarget;
import org.snmp4j.PDU;
import org.snmp4j.Snmp;
import org.snmp4j.mp.SnmpConstants;
import org.snmp4j.smi.OctetString;
import org.snmp4j.smi.TimeTicks;
import org.snmp4j.smi.UdpAddress;
import org.snmp4j.smi.VariableBinding;
import org.snmp4j.transport.DefaultUdpTransportMapping;

/**
 * TrapReceiverTest, a trap from a board's agent makes its controller poll at once
 */
class TrapReceiverTest
{
  @Test
  void trapOfThePublicCommunityToAnyAddressPollsTheBoardAtOnce() throws Exception
  {
    TestAgent agent = new TestAgent(Map.of("1.3.6.1.2.1.1.3.0", new TimeTicks(1)));
    // The port is filled in with the agent's free UDP port, and retries 0 with timeout 1000 keeps
    // any failed get short.
    Configuration configuration = TestBoard.read("""
      { "devices": [ { "identifier": "board", "signals": [ { "@c": ".SignalsInformation_SNMP", "address": "127.0.0.1", "port": %d,
          "version": 1, "publicCommunity": "public", "timeout": 1000, "retries": 0,
          "inputs": [ { "@c": ".SignalInformation_SNMP", "group": "Agent", "name": "Uptime", "oid": ".1.3.6.1.2.1.1.3.0" } ] } ] } ] }
      """.formatted(agent.port));
    SignalsBoard board = configuration.devices.get(0);
    ControllerUniversal controller = new ControllerUniversal(board, configuration.model, 60000);
    controller.setDaemon(true);
    controller.start();
    new TrapReceiver();
    // The first get comes from the controller's first cycle, so later gets within the 60000 period
    // can only come from traps.
    waitForGets(agent, 1);

    sendTrap("private", "127.0.0.1");
    // Waiting 1.5 s with no new get shows that the private trap was ignored.
    Thread.sleep(1500);
    assertEquals(1, agent.gets.get());

    sendTrap("public", "127.0.0.2");
    waitForGets(agent, 2);
  }

  private static void waitForGets(TestAgent agent, int gets) throws Exception
  {
    // Checks up to 100 times at 50 ms intervals, about 5 s in all, and stops as soon as the count
    // is reached. The assertion then also fails if there are more gets than expected.
    for (int i = 0; i < 100 && agent.gets.get() < gets; i++) Thread.sleep(50);
    assertEquals(gets, agent.gets.get());
  }

  private static void sendTrap(String community, String address) throws Exception
  {
    Snmp snmp = new Snmp(new DefaultUdpTransportMapping());
    // 162 is the standard SNMP trap port, where the TrapReceiver is expected to listen.
    CommunityTarget<UdpAddress> target = new CommunityTarget<UdpAddress>(new UdpAddress(address + "/162"), new OctetString(community));
    target.setVersion(SnmpConstants.version2c);
    PDU pdu = new PDU();
    pdu.setType(PDU.TRAP);
    pdu.add(new VariableBinding(SnmpConstants.sysUpTime, new TimeTicks(1)));
    // A version 2c trap carries sysUpTime and snmpTrapOID as its first two bindings.
    pdu.add(new VariableBinding(SnmpConstants.snmpTrapOID, SnmpConstants.coldStart));
    snmp.send(pdu, target);
    // Closing the session frees its temporary UDP port for each trap sent.
    snmp.close();
  }
}
