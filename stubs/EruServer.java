// Stand-in for the ERU server: answers getInput requests, over the socket protocol of
// art.library.interop.serialization.Serialization, with the values given on its command line.
package stubs;

import art.library.interop.InteropParameter;
import art.library.interop.InteropParameters;
import art.library.interop.InteropResponse;
import art.library.model.devices.eru.status.inout.InputStatus;

import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.HashMap;

/**
 * EruServer, arguments: port, then number=value pairs of its inputs
 */
public class EruServer
{
  /**
   * Serves until stopped
   */
  public static void main(String[] args) throws Exception
  {
    HashMap<String, String> inputs = new HashMap<String, String>();
    for (int i = 1; i < args.length; i++)
    {
      inputs.put(args[i].split("=")[0], args[i].split("=")[1]);
    }
    try (ServerSocket server = new ServerSocket(Integer.parseInt(args[0])))
    {
      while (true)
      {
        try (Socket socket = server.accept())
        {
          ObjectInputStream input = new ObjectInputStream(socket.getInputStream());
          input.readObject();
          String number = null;
          for (InteropParameter parameter : ((InteropParameters)input.readObject()).parameters)
          {
            if (parameter.name.equals("inputs")) number = parameter.value;
          }
          Object answer = new Exception("No input " + number);
          if (inputs.containsKey(number))
          {
            InputStatus inputStatus = new InputStatus();
            inputStatus.value = inputs.get(number);
            answer = new InteropResponse(new Object[] {inputStatus});
          }
          ObjectOutputStream output = new ObjectOutputStream(socket.getOutputStream());
          output.writeObject(answer);
          output.flush();
        }
        catch (Exception exception)
        {
          exception.printStackTrace();
        }
      }
    }
  }
}
