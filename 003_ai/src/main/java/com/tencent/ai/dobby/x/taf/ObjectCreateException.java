/*
 * Unchecked exception that wraps another Exception as its cause.
 */
package com.tencent.ai.dobby.x.taf;

public class ObjectCreateException extends RuntimeException
{
  public ObjectCreateException(Exception cause)
  {
    super(cause);
  }
}
