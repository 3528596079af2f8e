package com.ralnoro.util;

/**
 * A runtime exception that carries a checked exception, or a message, out of code that declares
 * none.
 */
public class UncheckedException extends RuntimeException {
  private static final long serialVersionUID = 1L;

  /**
   * Create an unchecked exception for the specified cause.
   * @param cause the exception that caused this one, may be null
   * @param message the detail message, may be null
   */
  public UncheckedException(Throwable cause, String message) {
    super(message, cause);
  }

  /**
   * Create an unchecked exception with the specified message.
   * @param message the detail message
   */
  public UncheckedException(String message) {
    super(message);
  }
}
