/*
 * Starts a modbus device with six holding registers on a free port and polls a board with two
 * sources, the first aimed at a port with no listener. It checks that the dead source leaves its
 * signal without value while the second is still read, and how registers become scaled values,
 * bits, named states, signed and 32 bit numbers and alarms.
 */
package art.servers.signalsboardserver;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import art.library.model.devices.signalsboard.SignalsBoard;
import art.library.model.devices.signalsboard.SignalsBoardStatus;
import art.servers.signalsboardserver.configuration.Configuration;
import art.servers.signalsboardserver.controller.ControllerUniversal;

import org.junit.jupiter.api.Test;

import stubs.ModbusDevice;

/**
 * PollerModbusTest, a board's holding registers read from the modbus device stand-in
 */
class PollerModbusTest
{
  @Test
  void registersAreScaledBitsAndNamedAndAlarmsSetWhileADeadDeviceIsPassedOver() throws Exception
  {
    int port = TestBoard.freeTcpPort();
    ModbusDevice.main(new String[] {"" + port, "0=460", "1=5", "2=1", "3=-7", "4=1", "5=2"});

    // The first %d gets a second free port that nothing listens on, which makes the dead source.
    Configuration configuration = TestBoard.read("""
      { "model": { "definitions": [ { "name": "State", "values": { "0": "Off", "1": "Online" } } ] },
        "devices": [ { "identifier": "board", "signals": [
          { "@c": ".SignalsInformation_MODBUSTCP", "address": "127.0.0.1", "port": %d, "timeout": 1000,
            "inputs": [ { "@c": ".SignalInformation_MODBUSTCP", "group": "Dead", "name": "Dead", "address": 0, "words": 1 } ] },
          { "@c": ".SignalsInformation_MODBUSTCP", "address": "127.0.0.1", "port": %d, "timeout": 1000,
            "inputs": [
              { "@c": ".SignalInformation_MODBUSTCP", "group": "UPS", "name": "Voltage", "address": 0, "words": 1, "format": 3, "conversion":
                { "minimumReceivedValue": 0, "maximumReceivedValue": 1000, "minimumSignalValue": 0, "maximumSignalValue": 500 } },
              { "@c": ".SignalInformation_MODBUSTCP", "group": "UPS", "name": "On battery", "address": 1, "words": 1, "bit": 0 },
              { "@c": ".SignalInformation_MODBUSTCP", "group": "UPS", "name": "Bypass", "address": 1, "words": 1, "bit": 1 },
              { "@c": ".SignalInformation_MODBUSTCP", "group": "UPS", "name": "State", "address": 2, "words": 1 },
              { "@c": ".SignalInformation_MODBUSTCP", "group": "UPS", "name": "Current", "address": 3, "words": 1 },
              { "@c": ".SignalInformation_MODBUSTCP", "group": "UPS", "name": "Energy", "address": 4, "words": 2 } ],
            "alarms": [
              { "@c": ".SignalAlarm_MODBUSTCP", "name": "Fault", "address": 1, "words": 1, "bit": 2 },
              { "@c": ".SignalAlarm_MODBUSTCP", "name": "Low voltage", "address": 0, "words": 1, "eval": "< 400" },
              { "@c": ".SignalAlarm_MODBUSTCP", "name": "High energy", "address": 4, "words": 2, "eval": "> 65536" } ] } ] } ] }
      """.formatted(TestBoard.freeTcpPort(), port));
    SignalsBoard board = configuration.devices.get(0);
    new ControllerUniversal(board, configuration.model, 60000).update();
    SignalsBoardStatus status = board.getDeviceStatus();

    assertNull(status.getSignal("Dead").value);
    // Register 0 = 460 scaled from 0..1000 to 0..500 is 230.0.
    assertEquals("230.0", status.getSignal("Voltage").value);
    // Register 1 = 5 is binary 101: bit 0 set, bit 1 clear, bit 2 set, which raises Fault.
    assertEquals("true", status.getSignal("On battery").value);
    assertEquals("false", status.getSignal("Bypass").value);
    // The State definition names the value 1 Online.
    assertEquals("Online", status.getSignal("State").value);
    assertEquals(1, status.getSignal("State").format);
    // Register 3 holds -7, read as a signed 16 bit value.
    assertEquals("-7", status.getSignal("Current").value);
    // Registers 4 and 5, high word first: 1 × 65536 + 2 = 65538.
    assertEquals("65538", status.getSignal("Energy").value);
    assertTrue(status.alarms.get("Fault") > 0);
    // Low voltage compares the raw 460, not the scaled 230, so < 400 fails and it stays 0; High
    // energy's 65538 passes > 65536.
    assertEquals(0L, status.alarms.get("Low voltage"));
    assertTrue(status.alarms.get("High energy") > 0);
  }
}
