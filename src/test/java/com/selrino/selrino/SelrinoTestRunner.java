package com.selrino.selrino;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

/** Shares the API stand-in's classes with the tests, so ApiServer.getStore() is the running server's state. */
public class SelrinoTestRunner extends RobolectricTestRunner {

    public SelrinoTestRunner(Class<?> testClass) throws InitializationError {
        super(testClass);
    }

    @Override
    protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
        // Leaves the selrinoapi package to the parent class loader, so tests and app code load one
        // copy of its classes and share its static state.
        return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method)).doNotAcquirePackage("selrinoapi").build();
    }
}
