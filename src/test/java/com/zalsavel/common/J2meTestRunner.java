/*
 * Runner that copies Robolectric's per-method class-loader config and widens it so classes under
 * javax.microedition. are also acquired by the sandbox loader; every other setting passes through
 * unchanged from the builder.
 */
package com.zalsavel.common;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

/**
 * Robolectric loads no "javax." class in its sandbox, so the J2ME layer (javax.microedition.*,
 * extending Activity and SurfaceView) would meet Android classes from outside it. This runner
 * loads that layer in the sandbox too.
 */
public class J2meTestRunner extends RobolectricTestRunner {

	public J2meTestRunner(Class<?> testClass) throws InitializationError {
		super(testClass);
	}

	@Override
	protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
		InstrumentationConfiguration.Builder b =
				new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method));
		// The builder's nine fields are handed back in constructor order, so only shouldAcquire,
		// equals and hashCode differ from the base config.
		return new InstrumentationConfiguration(b.classNameTranslations, b.interceptedMethods,
				b.instrumentedPackages, b.instrumentedClasses, b.classesToNotAcquire, b.packagesToNotAcquire,
				b.classesToNotInstrument, b.packagesToNotInstrument, b.classesToNotInstrumentRegex) {
			@Override
			public boolean shouldAcquire(String name) {
				return name.startsWith("javax.microedition.") || super.shouldAcquire(name);
			}

			// A sandbox made with this config must not be shared with plain Robolectric tests.
			@Override
			public boolean equals(Object o) {
				return o != null && o.getClass() == getClass() && super.equals(o);
			}

			@Override
			public int hashCode() {
				// Offset from the base hash; equal configs are always the same anonymous class
				// with equal super state, so they still get equal hashes.
				return super.hashCode() + 1;
			}
		};
	}
}
