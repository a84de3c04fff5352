/*
 * Reads the shipped signalsboardserver.json as the server does and checks what it yields: the
 * polling value, the model's value definitions, an external device's port, and one board's ERU,
 * Modbus TCP and SNMP signal groups with their typed inputs and alarms. A second test checks that
 * a ControllerUniversal whose update throws does not run it again right away, but waits for its
 * next cycle.
 */
package art.servers.signalsboardserver;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import art.library.model.devices.signalsboard.SignalsBoard;
import art.library.model.devices.signalsboard.alarms.SignalAlarm;
import art.library.model.devices.signalsboard.alarms.SignalAlarm_ERU;
import art.library.model.devices.signalsboard.alarms.SignalAlarm_MODBUSTCP;
import art.library.model.devices.signalsboard.alarms.SignalAlarm_SNMP;
import art.library.model.devices.signalsboard.information.SignalInformation_ERU;
import art.library.model.devices.signalsboard.information.SignalInformation_MODBUSTCP;
import art.library.model.devices.signalsboard.information.SignalInformation_SNMP;
import art.library.model.devices.signalsboard.information.SignalsInformation_ERU;
import art.library.model.devices.signalsboard.information.SignalsInformation_MODBUSTCP;
import art.library.model.devices.signalsboard.information.SignalsInformation_SNMP;
import art.servers.Model;
import art.servers.signalsboardserver.configuration.Configuration;
import art.servers.signalsboardserver.controller.ControllerUniversal;

import java.util.concurrent.atomic.AtomicInteger;

import org.junit.jupiter.api.Test;

/**
 * The shipped configuration, read as the server reads it at its start, and a board's cycle
 */
class SignalsBoardServerTest
{
  @Test
  void shippedConfigurationGivesTypedSignalsAndAlarms() throws Exception
  {
    Configuration configuration = Configuration.read("signalsboardserver.json");
    assertEquals(10000, configuration.polling);
    assertEquals("Online", configuration.model.getDefinition("UPS state").values.get("1"));
    // A name with no definition gives null, not an exception.
    assertNull(configuration.model.getDefinition("Battery"));
    // The port comes from devicesExternal, looked up by the name eru1 through a fresh Model built
    // over them.
    assertEquals(20001, new Model(configuration.devicesExternal).getDeviceExternal("eru1").getDeviceInformation().serverPort);

    SignalsBoard board = configuration.devices.get(0);
    SignalsInformation_ERU eru = (SignalsInformation_ERU)board.signals.get(0);
    SignalInformation_ERU temperature = (SignalInformation_ERU)eru.inputs.get(1);
    assertEquals("eru1", eru.eru);
    assertEquals(3, temperature.format);
    assertEquals(1000, temperature.conversion.maximumReceivedValue);
    assertEquals(0.1, ((SignalInformation_ERU)eru.inputs.get(2)).factor);
    assertEquals(4, ((SignalAlarm_ERU)eru.alarms.get(0)).number);
    // The second alarm is exactly the base SignalAlarm, not SignalAlarm_ERU, so one group can hold
    // protocol alarms and plain ones side by side.
    assertEquals(SignalAlarm.class, eru.alarms.get(1).getClass());

    SignalsInformation_MODBUSTCP modbus = (SignalsInformation_MODBUSTCP)board.signals.get(1);
    assertEquals(5020, modbus.port);
    // The first input has bit -1 and the second has bit 0, so the two values must stay distinct
    // after reading.
    assertEquals(-1, ((SignalInformation_MODBUSTCP)modbus.inputs.get(0)).bit);
    assertEquals(0, ((SignalInformation_MODBUSTCP)modbus.inputs.get(1)).bit);
    assertEquals(1, ((SignalAlarm_MODBUSTCP)modbus.alarms.get(0)).bit);

    SignalsInformation_SNMP snmp = (SignalsInformation_SNMP)board.signals.get(2);
    assertEquals(1161, snmp.port);
    assertEquals("public", snmp.publicCommunity);
    assertEquals(".1.3.6.1.2.1.1.3.0", ((SignalInformation_SNMP)snmp.inputs.get(0)).oid);
    assertEquals(1.0, ((SignalInformation_SNMP)snmp.inputs.get(0)).factor);
    // The eval expression is kept as the whole string written in the file, including its operator
    // and quotes.
    assertEquals("!= 'Roadside cabinet 12'", ((SignalAlarm_SNMP)snmp.alarms.get(2)).eval);
    assertEquals(SignalAlarm.class, snmp.alarms.get(3).getClass());
  }

  @Test
  void aFailingCycleWaitsForTheNextOne() throws Exception
  {
    // TestBoard.read also sets Shared.model, and the single board has an empty signals list, so a
    // cycle has nothing to poll.
    Configuration configuration = TestBoard.read("{ \"devices\": [ { \"identifier\": \"board\", \"signals\": [] } ] }");
    AtomicInteger cycles = new AtomicInteger();
    // The anonymous subclass replaces update so that each cycle only counts itself and then
    // throws.
    ControllerUniversal controller = new ControllerUniversal(configuration.devices.get(0), configuration.model, 60000)
    {
      @Override
      public void update() throws Exception
      {
        cycles.incrementAndGet();
        throw new Exception("cycle failed");
      }
    };
    // A daemon thread does not keep the JVM alive, so this controller, which is never stopped,
    // cannot hold the test run open.
    controller.setDaemon(true);
    controller.start();
    Thread.sleep(500);
    // Half a second is far below the 60000 passed to the controller, so a count of 2 here would
    // mean the failure caused an immediate retry.
    assertEquals(1, cycles.get());
  }
}
