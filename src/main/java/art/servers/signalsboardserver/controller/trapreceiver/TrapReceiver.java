/*
 * Receives SNMP traps on port 162 on all interfaces with community "public". It hands each trap to
 * the controller registered for the sender's address in Shared.controllersSnmp.
 */
package art.servers.signalsboardserver.controller.trapreceiver;

import art.library.net.snmp.SNMPListener;
import art.library.net.snmp.SNMPTrapReceiver;
import art.servers.signalsboardserver.Shared;
import art.servers.signalsboardserver.controller.ControllerUniversal;

import java.util.List;

import org.snmp4j.smi.VariableBinding;

public class TrapReceiver
{
	private SNMPTrapReceiver receiver = null;
	

	public TrapReceiver()
	{
		try
		{
			receiver = new SNMPTrapReceiver("0.0.0.0", 162, "public");
			receiver.addListener(new TrapListener());			
		}
		catch (Exception e)
		{
			// If the receiver cannot be created, the error is only printed and receiver stays
			// null, so no traps are received.
			e.printStackTrace();
		}
	}
	
	private static class TrapListener extends SNMPListener
	{
		public void trap(String sourceAddress, List<VariableBinding> variables)
		{
			try
			{
				Shared.println("TrapListener", "Received trap from " + sourceAddress);
				// A trap from an address with no registered controller gives a null here; the
				// resulting exception is swallowed and the trap is dropped.
				ControllerUniversal controller = Shared.controllersSnmp.get(sourceAddress);
				controller.trapReceived(sourceAddress, variables);
			}
			catch (Exception e)
			{			
			}
		}
	}
}
