package com.tencent.ysdk.framework.dynamic.exception;

/**
 * Wraps a failure of a reflective lookup or call (class or method missing, call failed).
 */
public class ReflectException extends RuntimeException {
  public ReflectException(Throwable cause) {
    super(cause.toString(), cause);
  }
}
