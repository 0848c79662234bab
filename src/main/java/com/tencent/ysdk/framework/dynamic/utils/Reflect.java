package com.tencent.ysdk.framework.dynamic.utils;

import com.tencent.ysdk.framework.dynamic.exception.ReflectException;

/**
 * Small reflection chain: on(className) loads a class, call(method) invokes its no-argument method
 * (static on a class, or on the object held), get() returns what is held.
 */
public class Reflect {
  private final Object object;
  private final boolean isClass;

  private Reflect(Object object, boolean isClass) {
    this.object = object;
    this.isClass = isClass;
  }

  public static Reflect on(String className) throws ReflectException {
    try {
      return new Reflect(Class.forName(className), true);
    } catch (Throwable e) {
      throw new ReflectException(e);
    }
  }

  public Reflect call(String method) throws ReflectException {
    try {
      Class<?> type = isClass ? (Class<?>) object : object.getClass();
      java.lang.reflect.Method m = type.getMethod(method);
      return new Reflect(m.invoke(isClass ? null : object), false);
    } catch (Throwable e) {
      throw new ReflectException(e);
    }
  }

  @SuppressWarnings("unchecked")
  public <T> T get() {
    return (T) object;
  }
}
