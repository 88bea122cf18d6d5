package org.weldero.universal.example;

import java.io.File;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.apache.felix.framework.FrameworkFactory;
import org.osgi.framework.BundleActivator;
import org.osgi.framework.Constants;
import org.osgi.framework.launch.Framework;

/**
 * Starts Apache Felix with Felix Log, Felix Event Admin and the example activator, and waits
 * until the framework stops (when the example dialog is closed).
 */
public class ExampleLauncher {

	public static void main(final String[] args) throws Exception {
		// A value given on the command line is kept. The default folder holds toolbar.xml.
		if (System.getProperty("weldero.resources") == null) {
			System.setProperty("weldero.resources", "example");
		}
		/** Папка для сохраненных параметров форм */
		new File("gui").mkdirs();
		// The activator runs in the system bundle, so stopping that bundle on close stops the
		// framework. waitForStop(0) then returns.
		startFelix(new ExampleActivator(), "target/felix-example").waitForStop(0);
	}

	/**
	 * Starts Felix whose system bundle runs Felix Log, Felix Event Admin and the given activator
	 * 
	 * @param activator - the bundle's activator
	 * @param storage - the framework's storage folder, cleaned on first init
	 * @return the started framework
	 */
	public static Framework startFelix(final BundleActivator activator, final String storage)
			throws Exception {
		final Map<String, Object> config = new HashMap<String, Object>();
		config.put(Constants.FRAMEWORK_STORAGE, storage);
		// The storage folder is wiped only on the framework's first init.
		config.put(Constants.FRAMEWORK_STORAGE_CLEAN, Constants.FRAMEWORK_STORAGE_CLEAN_ONFIRSTINIT);
		// Log and Event Admin are listed before the given activator so their services exist when
		// it starts.
		config.put("felix.systembundle.activators", Arrays.asList(
				new org.apache.felix.log.Activator(),
				new org.apache.felix.eventadmin.impl.Activator(),
				activator));

		@SuppressWarnings({ "unchecked", "rawtypes" })
		final Framework framework = new FrameworkFactory().newFramework((Map) config);
		framework.start();
		return framework;
	}
}
