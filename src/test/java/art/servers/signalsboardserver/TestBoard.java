package art.servers.signalsboardserver;

import art.servers.Model;
import art.servers.signalsboardserver.configuration.Configuration;

import com.fasterxml.jackson.databind.ObjectMapper;

import java.net.DatagramSocket;
import java.net.ServerSocket;

/**
 * TestBoard, reads a test configuration as the server does and gives free loopback ports
 */
class TestBoard
{
  /**
   * Reads a configuration and sets the model of its external devices
   */
  static Configuration read(String json) throws Exception
  {
    Configuration configuration = new ObjectMapper().readValue(json, Configuration.class);
    // Sets Shared.model as the server does at start, from this configuration's external devices.
    Shared.model = new Model(configuration.devicesExternal);
    return configuration;
  }

  /**
   * Gives a free tcp port
   */
  static int freeTcpPort() throws Exception
  {
    // Port 0 lets the system pick a free port, which is released when the socket closes on return.
    try (ServerSocket socket = new ServerSocket(0))
    {
      return socket.getLocalPort();
    }
  }

  /**
   * Gives a free udp port
   */
  static int freeUdpPort() throws Exception
  {
    try (DatagramSocket socket = new DatagramSocket(0))
    {
      return socket.getLocalPort();
    }
  }
}
