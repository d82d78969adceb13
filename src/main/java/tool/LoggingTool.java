package tool;

/**
 * The LoggingTool writes one line per step, tagged with the calling class and line number.
 * Ordinary lines go to standard output, error lines to standard error, where the stack traces
 * that callers print after them land as well.
 */
public class LoggingTool {

  /**
   * Logs an ordinary line to standard output.
   * @param c The class that logs
   * @param line The line number in that class, see {@link #getLineNumber() getLineNumber}
   * @param message The message
   */
  public static void log(Class<?> c, int line, String message) {
    System.out.println("[" + c.getSimpleName() + ":" + line + "] " + message);
  }

  /**
   * Logs a line to the error log, which is standard error.
   * @param c The class that logs
   * @param line The line number in that class, see {@link #getLineNumber() getLineNumber}
   * @param message The message
   */
  public static void logError(Class<?> c, int line, String message) {
    System.err.println("[" + c.getSimpleName() + ":" + line + "] ERROR: " + message);
  }

  /**
   * Gives the line number of the statement that calls this method.
   * @return The line number in the caller
   */
  public static int getLineNumber() {
    // Frame 0 is this method, frame 1 its caller.
    return new Throwable().getStackTrace()[1].getLineNumber();
  }
}
