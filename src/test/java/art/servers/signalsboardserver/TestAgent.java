package art.servers.signalsboardserver;

import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import org.snmp4j.CommandResponder;
import org.snmp4j.CommandResponderEvent;
import org.snmp4j.PDU;
import org.snmp4j.Snmp;
import org.snmp4j.mp.StatusInformation;
import org.snmp4j.smi.Address;
import org.snmp4j.smi.Null;
import org.snmp4j.smi.UdpAddress;
import org.snmp4j.smi.Variable;
import org.snmp4j.smi.VariableBinding;
import org.snmp4j.transport.DefaultUdpTransportMapping;

/**
 * TestAgent, an snmp agent on loopback that answers gets from its values and counts them
 */
class TestAgent implements CommandResponder
{
  Map<String, Variable> values = null;
  /**
   * Counts every request received, whether answered or not; the tests wait on it.
   */
  AtomicInteger gets = new AtomicInteger();
  int port = 0;

  /**
   * Listens on a free loopback port
   *
   * @param values   the value of each oid, in dotted form; noSuchObject for the others
   */
  TestAgent(Map<String, Variable> values) throws Exception
  {
    this.values = values;
    this.port = TestBoard.freeUdpPort();
    Snmp snmp = new Snmp(new DefaultUdpTransportMapping(new UdpAddress("127.0.0.1/" + port)));
    snmp.addCommandResponder(this);
    snmp.listen();
  }

  /**
   * Answers a get
   */
  @Override
  public <A extends Address> void processPdu(CommandResponderEvent<A> event)
  {
    gets.incrementAndGet();
    // The response is a copy of the request, so it keeps the request id and the order of its
    // bindings.
    PDU response = (PDU)event.getPDU().clone();
    response.setType(PDU.RESPONSE);
    for (VariableBinding binding : response.getVariableBindings())
    {
      binding.setVariable(values.getOrDefault(binding.getOid().toDottedString(), Null.noSuchObject));
    }
    try
    {
      event.getMessageDispatcher().returnResponsePdu(event.getMessageProcessingModel(), event.getSecurityModel(),
        event.getSecurityName(), event.getSecurityLevel(), response, event.getMaxSizeResponsePDU(),
        event.getStateReference(), new StatusInformation());
    }
    catch (Exception exception)
    {
      // processPdu cannot throw checked exceptions.
      throw new RuntimeException(exception);
    }
  }
}
