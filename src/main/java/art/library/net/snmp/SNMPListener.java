package art.library.net.snmp;

import java.util.List;

import org.snmp4j.smi.VariableBinding;

/**
 * SNMPListener, told of each trap received
 */
public abstract class SNMPListener
{
  /**
   * A trap was received
   *
   * @param sourceAddress   the ip address of the sender
   * @param variables       the variable bindings of the trap
   */
  public abstract void trap(String sourceAddress, List<VariableBinding> variables);
}
