package art.library.net.snmp;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.snmp4j.CommandResponder;
import org.snmp4j.CommandResponderEvent;
import org.snmp4j.Snmp;
import org.snmp4j.smi.Address;
import org.snmp4j.smi.IpAddress;
import org.snmp4j.smi.UdpAddress;
import org.snmp4j.transport.DefaultUdpTransportMapping;

/**
 * SNMPTrapReceiver, listens for v1 and v2c traps of a community
 */
public class SNMPTrapReceiver implements CommandResponder
{
  private String community = null;
  private List<SNMPListener> listeners = new ArrayList<SNMPListener>();

  /**
   * Constructor of the receiver, listens at once
   */
  public SNMPTrapReceiver(String address, int port, String community) throws IOException
  {
    this.community = community;
    // The session is only referenced here; no method of this class closes it.
    Snmp snmp = new Snmp(new DefaultUdpTransportMapping(new UdpAddress(address + "/" + port)));
    snmp.addCommandResponder(this);
    snmp.listen();
  }

  /**
   * Adds a listener of the traps
   */
  public void addListener(SNMPListener listener)
  {
    listeners.add(listener);
  }

  /**
   * Passes a trap of the community on to every listener, with the sender's ip address
   */
  @Override
  public <A extends Address> void processPdu(CommandResponderEvent<A> event)
  {
    // In v1 and v2c the security name carries the community, so traps of other communities are
    // dropped.
    if (event.getPDU() == null || !community.equals(new String(event.getSecurityName()))) return;
    // The udp peer address is an IpAddress, giving just the ip without the port.
    String sourceAddress = ((IpAddress)event.getPeerAddress()).getInetAddress().getHostAddress();
    for (SNMPListener listener : listeners)
    {
      // Each listener gets its own copy of the bindings.
      listener.trap(sourceAddress, new ArrayList<>(event.getPDU().getVariableBindings()));
    }
  }
}
