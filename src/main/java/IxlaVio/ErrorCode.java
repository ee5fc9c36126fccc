/*
 * Status codes returned by Conn's methods: zero for success, a distinct negative value for each
 * failure kind.
 */
package IxlaVio;

public interface ErrorCode {
  public static final int CONSOLE_OK = 0;
  public static final int BROKEN_CONNECTION = -1;
  public static final int CANNOT_CONNECT_CMANAGER = -2;
  public static final int BAD_REQUEST = -3;
  public static final int DUPLICATED_COMMAND = -4;
  public static final int DIFF_VERSION = -5;
}
