/*
 * Unchecked exception that carries only a message, so callers need not declare it.
 */
package com.tencent.ai.dobby.x.taf;

public class JceEncodeException extends RuntimeException
{
  public JceEncodeException(String message)
  {
    super(message);
  }
}
