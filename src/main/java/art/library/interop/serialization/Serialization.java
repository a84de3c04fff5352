package art.library.interop.serialization;

import art.library.interop.InteropParameters;

import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;

/**
 * Serialization, requests to a server with java object serialization
 */
public class Serialization
{
  /**
   * Sends the method and its parameters to a server and reads its answer
   *
   * @param method       the method to invoke
   * @param parameters   the parameters of the method
   * @param address      the address of the server
   * @param port         the port of the server
   * @param timeout      the time to connect and to answer, in ms
   * @return             the object answered
   * @throws Exception   if the request fails, or the exception answered
   */
  public static Object invoke(String method, InteropParameters parameters, String address, int port, int timeout) throws Exception
  {
    try (Socket socket = new Socket())
    {
      // The timeout bounds the connect here and, once set below, each blocking read of the answer.
      socket.connect(new InetSocketAddress(address, port), timeout);
      socket.setSoTimeout(timeout);
      // The output stream is made and flushed before the input stream, whose constructor blocks
      // until the server's stream header arrives.
      ObjectOutputStream output = new ObjectOutputStream(socket.getOutputStream());
      output.writeObject(method);
      output.writeObject(parameters);
      output.flush();
      Object result = new ObjectInputStream(socket.getInputStream()).readObject();
      // An exception sent back as the answer is rethrown here, not returned.
      if (result instanceof Exception) throw (Exception)result;
      return result;
    }
  }
}
