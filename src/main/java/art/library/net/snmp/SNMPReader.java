package art.library.net.snmp;

import java.io.IOException;

import org.snmp4j.CommunityTarget;
import org.snmp4j.PDU;
import org.snmp4j.Snmp;
import org.snmp4j.event.ResponseEvent;
import org.snmp4j.smi.OID;
import org.snmp4j.smi.OctetString;
import org.snmp4j.smi.UdpAddress;
import org.snmp4j.smi.VariableBinding;
import org.snmp4j.transport.DefaultUdpTransportMapping;

/**
 * SNMPReader, reads oids of an snmp agent
 */
public class SNMPReader
{
  private CommunityTarget<UdpAddress> target = null;
  private Snmp snmp = null;

  /**
   * Constructor of the reader
   */
  public SNMPReader(String address, int port, int version, String community, int timeout, int retries)
  {
    target = new CommunityTarget<UdpAddress>(new UdpAddress(address + "/" + port), new OctetString(community));
    target.setVersion(version);
    target.setTimeout(timeout);
    target.setRetries(retries);
  }

  /**
   * Gets an oid, opening the session when none is open
   *
   * @param oid          the oid to get
   * @return             the variable binding answered
   * @throws Exception   if the agent does not answer
   */
  public VariableBinding getVariableBinding(String oid) throws Exception
  {
    // The session opens on first use and is reused until disconnect.
    if (snmp == null)
    {
      snmp = new Snmp(new DefaultUdpTransportMapping());
      snmp.listen();
    }
    PDU pdu = new PDU();
    pdu.add(new VariableBinding(new OID(oid)));
    ResponseEvent<UdpAddress> event = snmp.get(pdu, target);
    // A null response means no answer within the timeout and retries.
    if (event.getResponse() == null) throw new IOException("No answer from " + target.getAddress() + " to " + oid);
    // Only one oid is asked, so the first binding is its answer.
    return event.getResponse().get(0);
  }

  /**
   * Closes the session
   */
  public void disconnect()
  {
    try
    {
      if (snmp != null) snmp.close();
    }
    catch (IOException exception)
    {
    }
    // Cleared even when close fails, so the next get opens a new session.
    snmp = null;
  }
}
