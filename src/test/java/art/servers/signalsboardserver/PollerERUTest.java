/*
 * Starts the eru server on a free port, waits until it accepts connections, then runs one
 * controller update on a board of four inputs and four alarms and checks the names, scaled values,
 * groups and alarm timestamps written to the status. A second update checks that the groups are
 * rebuilt rather than appended, and that an alarm still on keeps the time it first went on.
 */
package art.servers.signalsboardserver;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import art.library.interop.InteropParameters;
import art.library.interop.serialization.Serialization;
import art.library.model.devices.signalsboard.SignalsBoard;
import art.library.model.devices.signalsboard.SignalsBoardStatus;
import art.servers.signalsboardserver.configuration.Configuration;
import art.servers.signalsboardserver.controller.ControllerUniversal;

import java.net.ConnectException;

import org.junit.jupiter.api.Test;

import stubs.EruServer;

/**
 * PollerERUTest, a board's eru inputs read through the eru server stand-in
 */
class PollerERUTest
{
  @Test
  void eruInputsAreNamedScaledAndRaiseAlarms() throws Exception
  {
    int port = TestBoard.freeTcpPort();
    // The server runs on its own daemon thread, so the test goes on past it and the thread does
    // not keep the JVM alive.
    Thread server = new Thread(() ->
    {
      try
      {
        EruServer.main(new String[] {"" + port, "1=1", "2=655", "3=25", "4=1", "5=0"});
      }
      catch (Exception exception)
      {
      }
    });
    server.setDaemon(true);
    server.start();
    // A ConnectException means nothing listens yet, so it retries every 50 ms; any other outcome,
    // even an exception thrown back for the get request, shows the server is up.
    while (true)
    {
      try
      {
        Serialization.invoke("get", new InteropParameters(), "127.0.0.1", port, 1000);
      }
      catch (ConnectException exception)
      {
        Thread.sleep(50);
        continue;
      }
      catch (Exception exception)
      {
      }
      break;
    }

    Configuration configuration = TestBoard.read("""
      { "model": { "definitions": [ { "name": "Door", "values": { "0": "Closed", "1": "Open" } } ] },
        "devicesExternal": [ { "identifier": "eru1", "information": { "serverAddress": "127.0.0.1", "serverPort": %d } } ],
        "devices": [ { "identifier": "board", "signals": [ { "@c": ".SignalsInformation_ERU", "eru": "eru1",
          "inputs": [
            { "@c": ".SignalInformation_ERU", "group": "Cabinet", "name": "Door", "number": 1 },
            { "@c": ".SignalInformation_ERU", "group": "Cabinet", "name": "Temperature", "number": 2, "format": 3, "conversion":
              { "minimumReceivedValue": 0, "maximumReceivedValue": 1000, "minimumSignalValue": 0, "maximumSignalValue": 100 } },
            { "@c": ".SignalInformation_ERU", "group": "Power", "name": "Battery", "number": 3, "format": 3, "factor": 0.5 },
            { "@c": ".SignalInformation_ERU", "group": "Power", "name": "Mains", "number": 9 } ],
          "alarms": [
            { "@c": ".SignalAlarm", "name": "Ghost", "signal": "Missing" },
            { "@c": ".SignalAlarm_ERU", "name": "Flood", "number": 4, "eval": "> 0" },
            { "@c": ".SignalAlarm_ERU", "name": "Smoke", "number": 5, "eval": "> 0" },
            { "@c": ".SignalAlarm", "name": "Mains lost", "signal": "Mains" } ] } ] } ] }
      """.formatted(port));
    SignalsBoard board = configuration.devices.get(0);
    ControllerUniversal controller = new ControllerUniversal(board, configuration.model, 60000);
    controller.update();
    SignalsBoardStatus status = board.getDeviceStatus();

    // Door's received 1 is named Open by its definition; Temperature's 655 scaled from 0..1000 to
    // 0..100 is 65.5; Battery's 25 times factor 0.5 is 12.5.
    assertEquals("Open", status.getSignal("Door").value);
    assertEquals("65.5", status.getSignal("Temperature").value);
    assertEquals("12.5", status.getSignal("Battery").value);
    // Input 9 was not given to the server, so Mains has no value.
    assertNull(status.getSignal("Mains").value);
    // Cabinet and Power.
    assertEquals(2, status.inputs.size());
    // Flood reads input 4 = 1, which passes > 0, so it holds the time it went on; Smoke reads 0
    // and stays 0; Mains lost, with no eval, is expected on.
    long flood = status.alarms.get("Flood");
    assertTrue(flood > 0);
    assertEquals(0L, status.alarms.get("Smoke"));
    assertTrue(status.alarms.get("Mains lost") > 0);

    // Flood, still on, must keep its first timestamp.
    controller.update();
    assertEquals(2, status.inputs.size());
    assertEquals(flood, status.alarms.get("Flood"));
  }
}
