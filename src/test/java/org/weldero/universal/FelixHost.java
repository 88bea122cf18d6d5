/*
 * Starts a real Felix framework for tests through ExampleLauncher.startFelix and exposes its
 * system bundle context. Through that context the host posts events as another bundle would and
 * registers its own handlers whose received events collect in a queue. The static next and await
 * helpers bound every wait to BOUND_MS, so a test fails instead of hanging when an asynchronous
 * event never arrives. stop ends the framework and waits for it within the same bound.
 */
package org.weldero.universal;

import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.osgi.framework.BundleActivator;
import org.osgi.framework.BundleContext;
import org.osgi.framework.launch.Framework;
import org.osgi.service.event.Event;
import org.osgi.service.event.EventAdmin;
import org.osgi.service.event.EventConstants;
import org.osgi.service.event.EventHandler;
import org.weldero.universal.example.ExampleLauncher;

/** A real Felix framework whose system bundle runs Felix Log, Felix Event Admin and one activator */
class FelixHost {

	/**
	 * Upper bound in milliseconds for each wait in next, await and stop.
	 */
	static final long BOUND_MS = 5000;

	final Framework framework;
	final BundleContext context;

	FelixHost(final BundleActivator activator) throws Exception {
		// Saved form parameters are written under gui, so the folder must exist before any form
		// saves.
		new File("gui").mkdirs();
		// The test framework uses its own storage folder, apart from the example launcher's.
		framework = ExampleLauncher.startFelix(activator, "felix-test");
		context = framework.getBundleContext();
	}

	/** Posts an event as another bundle would; keyValues are property names and values in turn */
	void post(final String topic, final Object... keyValues) {
		final Map<String, Object> props = new HashMap<String, Object>();
		// Pairs are read two at a time; an odd count fails with ArrayIndexOutOfBoundsException on
		// the last key.
		for (int i = 0; i < keyValues.length; i += 2) {
			props.put((String) keyValues[i], keyValues[i + 1]);
		}
		// postEvent delivers asynchronously, so callers learn the outcome through next or await,
		// not on return.
		context.getService(context.getServiceReference(EventAdmin.class)).postEvent(new Event(topic, props));
	}

	/** @return the events that reach a handler of the test's own on the topic */
	BlockingQueue<Event> listen(final String topic) {
		final BlockingQueue<Event> events = new LinkedBlockingQueue<Event>();
		final Hashtable<String, Object> props = new Hashtable<String, Object>();
		props.put(EventConstants.EVENT_TOPIC, topic);
		// The queue's add method is the handler; the registration belongs to the system bundle and
		// lasts until the framework stops.
		context.registerService(EventHandler.class, events::add, props);
		return events;
	}

	static <T> T next(final BlockingQueue<T> queue) throws InterruptedException {
		// poll returns null after BOUND_MS with nothing queued, which the assertion turns into a
		// test failure.
		final T item = queue.poll(BOUND_MS, TimeUnit.MILLISECONDS);
		assertTrue("nothing arrived in time", item != null);
		return item;
	}

	static void await(final BooleanSupplier condition) throws InterruptedException {
		final long end = System.currentTimeMillis() + BOUND_MS;
		// Polls every 20 ms and fails once BOUND_MS has passed without the condition holding.
		while (!condition.getAsBoolean()) {
			assertTrue("condition not met in time", System.currentTimeMillis() < end);
			Thread.sleep(20);
		}
	}

	void stop() throws Exception {
		framework.stop();
		// Framework.stop returns before the framework has stopped, so the wait keeps later tests
		// from starting against a stopping framework.
		framework.waitForStop(BOUND_MS);
	}
}
