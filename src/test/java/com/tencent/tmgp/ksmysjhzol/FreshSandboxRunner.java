package com.tencent.tmgp.ksmysjhzol;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

/**
 * Runs each test in a sandbox of its own, so that the app's static state (its singletons) starts as
 * in a new process for every test.
 */
public class FreshSandboxRunner extends RobolectricTestRunner {
  public FreshSandboxRunner(Class<?> testClass) throws InitializationError {
    super(testClass);
  }

  @Override
  protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
    return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
        .doNotAcquireClass("fresh." + method.getDeclaringClass().getName() + "." + method.getName())
        .build();
  }
}
