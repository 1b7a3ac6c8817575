package com.sun.tuituizu;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;
import org.robolectric.internal.bytecode.Sandbox;

import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Collection;
import java.util.Map;

import server.Server;

/**
 * Robolectric never loads classes under "com.sun." into its sandbox, so the app's own package
 * would link against the plain Android jar. This runner has the sandbox load them too.
 * It also starts the backend stand-in once per JVM on a free port, points the app at it and
 * resets its records before each test; the sandbox shares it (server.Server.get()).
 */
public class AppTestRunner extends RobolectricTestRunner {
	static {
		try {
			System.setProperty("tuituizu.domain", Server.start(0).url());
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	public AppTestRunner(Class<?> testClass) throws InitializationError {
		super(testClass);
	}

	@Override
	protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
		return new AppConfig(super.createClassLoaderConfig(method));
	}

	@Override
	protected void beforeTest(Sandbox sandbox, FrameworkMethod method, Method bootstrappedMethod) throws Throwable {
		Server.get().store.reset();
		super.beforeTest(sandbox, method, bootstrappedMethod);
	}

	static class AppConfig extends InstrumentationConfiguration {
		AppConfig(InstrumentationConfiguration c) {
			super(get(c, "classNameTranslations"), get(c, "interceptedMethods"), get(c, "instrumentedPackages"),
					get(c, "instrumentedClasses"), get(c, "classesToNotAcquire"), get(c, "packagesToNotAcquire"),
					get(c, "classesToNotInstrument"), get(c, "packagesToNotInstrument"),
					get(c, "classesToNotInstrumentRegex"));
		}

		@Override
		public boolean shouldAcquire(String name) {
			return !name.startsWith("server.") && (name.startsWith("com.sun.tuituizu.") || super.shouldAcquire(name));
		}

		@SuppressWarnings("unchecked")
		private static <T> T get(InstrumentationConfiguration c, String name) {
			try {
				Field f = InstrumentationConfiguration.class.getDeclaredField(name);
				f.setAccessible(true);
				return (T) f.get(c);
			} catch (ReflectiveOperationException e) {
				throw new IllegalStateException(e);
			}
		}
	}
}
