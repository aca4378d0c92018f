package com.sun.sling;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.ClassDetails;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

import java.util.Collections;

/**
 * Robolectric never loads com.sun.* classes into its sandbox (they stay with the JVM's loader, away
 * from the sandbox's Android classes). This runner also lets the sandbox load com.sun.sling.*, the
 * SDK under test; everything else is decided as by the plain runner.
 */
public class SunRunner extends RobolectricTestRunner {
    public SunRunner(Class<?> testClass) throws InitializationError {
        super(testClass);
    }

    @Override
    protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
        final InstrumentationConfiguration base = super.createClassLoaderConfig(method);
        return new InstrumentationConfiguration(base.classNameTranslations(), base.methodsToIntercept(),
                Collections.<String>emptyList(), Collections.<String>emptyList(), Collections.<String>emptyList(),
                Collections.<String>emptyList(), Collections.<String>emptyList(), Collections.<String>emptyList(), null) {
            @Override
            public boolean shouldAcquire(String name) {
                return name.startsWith("com.sun.sling.") || base.shouldAcquire(name);
            }

            @Override
            public boolean shouldInstrument(ClassDetails classDetails) {
                return base.shouldInstrument(classDetails);
            }
        };
    }
}
