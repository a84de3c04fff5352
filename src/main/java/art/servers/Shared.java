package art.servers;

import java.time.LocalDateTime;

/**
 * Shared, what all parts of a server share
 */
public class Shared
{
  public static Model model = null;

  /**
   * Prints a time, a name and a message on one line
   */
  public static void println(String name, String message)
  {
    // The time is local, with no zone, in the ISO form of LocalDateTime.
    System.out.println(LocalDateTime.now() + " " + name + ": " + message);
  }

  /**
   * Prints an exception with its stack
   */
  public static void printstack(String name, Exception exception)
  {
    println(name, exception.toString());
    // The stack goes to standard error, the line above to standard output.
    exception.printStackTrace();
  }

  /**
   * Prints an error
   */
  public static void traceError(String name, String message, Exception exception)
  {
    // Only the exception's text is printed, no stack.
    println(name, "Error: " + message + ", " + exception);
  }

  /**
   * Gives the message of a key; with no message catalogue, the key itself
   */
  public static String getMessage(String key)
  {
    return key;
  }
}
