/*
 * Tests UniversalActivator inside a real Felix host, one fresh framework per test. A subclass
 * records what reaches its hooks in a queue, and its dialog records whether any event handlers are
 * still registered when it saves. Each test writes the toolbar and menu documents it needs into a
 * test resources folder and drives the activator by posting events or calling its methods. It then
 * reads the recorded calls, the events the activator posts, and how many handlers remain
 * registered.
 */
package org.weldero.universal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.weldero.universal.FelixHost.await;
import static org.weldero.universal.FelixHost.next;

import java.awt.Container;
import java.io.File;
import java.nio.file.Files;
import java.util.Collections;
import java.util.Locale;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JTextField;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;
import org.osgi.service.event.Event;
import org.osgi.service.event.EventHandler;
import org.osgi.service.log.LogReaderService;
import org.osgi.service.log.LogService;

public class UniversalActivatorTest {

	/** A bundle's activator: the hooks create its forms and record what reached them */
	static class TestActivator extends UniversalActivator {
		/**
		 * Each hook appends a short label here, so tests can check both which hooks ran and in
		 * what order.
		 */
		final BlockingQueue<String> calls = new LinkedBlockingQueue<String>();

		@Override
		protected void createDialogGUI() {
			// The test dialog is shown and recorded as "dialog" once it is visible.
			jdialog = new TestDialog(context, calls);
			jdialog.getJDialog().setVisible(true);
			calls.add("dialog");
		}

		@Override
		public void getJFrameResponseContainer(final Container container) {
			// In panel mode the given container only supplies a name for the record; the form is a
			// TestPanel.
			jpanel = new TestPanel(context, calls);
			calls.add("container " + container.getName());
		}

		@Override
		public void getGuimodeRequestMessage() {
			super.getGuimodeRequestMessage();
			calls.add("guimode request");
		}

		@Override
		public void getGuimodeResponseMessage(final String guimode) {
			super.getGuimodeResponseMessage(guimode);
			calls.add("guimode " + guimode);
		}

		@Override
		public void getPanelRequestMessage() {
			super.getPanelRequestMessage();
			calls.add("panel request");
		}

		@Override
		public void getPanelResponseContainer(final Container container) {
			super.getPanelResponseContainer(container);
			calls.add("panel " + container.getName());
		}

		@Override
		public void changeConnect() {
			calls.add("connect");
		}
	}

	static class TestDialog extends JBDialog {
		private final BlockingQueue<String> calls;

		TestDialog(final BundleContext context, final BlockingQueue<String> calls) {
			super(context);
			this.calls = calls;
			common = new JBCommon(context);
			common.createDesk();
			final JPanel fields = new JPanel();
			final JTextField field = new JTextField("kept");
			field.setName("field");
			fields.add(field);
			common.getPnlDesk().add(fields);
			jdialog.add(common.getPnlDesk());
			jdialog.pack();
		}

		@Override
		public void changeLocale(final Locale locale) {
			calls.add("dialog locale " + locale);
		}

		@Override
		public void saveComponentParams() {
			// Records how many weldero handlers are still registered when the save starts; the
			// stop test expects none.
			calls.add("save, handlers left " + handlers(context, "weldero/*"));
			common.saveComponentParams();
		}
	}

	static class TestPanel extends JBPanel {
		private final BlockingQueue<String> calls;
		private final JPanel panel = new JPanel();

		TestPanel(final BundleContext context, final BlockingQueue<String> calls) {
			super(context);
			this.calls = calls;
		}

		@Override
		public JPanel getJPanel() {
			return panel;
		}

		@Override
		public void changeLocale(final Locale locale) {
			calls.add("panel locale " + locale);
		}
	}

	private final TestActivator activator = new TestActivator();
	private FelixHost host;
	private final File saved = new File("gui/framework-7.0.5.xml");

	@Before
	public void setUp() throws Exception {
		// Points resources at a test folder and deletes its toolbar and menu documents and the
		// saved file, so each test writes only what it needs.
		System.setProperty("weldero.resources", "res-test");
		new File("res-test").mkdirs();
		new File("res-test/toolbar.xml").delete();
		new File("res-test/menu.xml").delete();
		saved.delete();
		host = new FelixHost(activator);
	}

	@After
	public void tearDown() throws Exception {
		host.stop();
	}

	private static int handlers(final BundleContext context, final String topic) {
		try {
			return context.getServiceReferences(EventHandler.class, "(event.topics=" + topic + ")").size();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	private static Container named(final String name) {
		final JPanel panel = new JPanel();
		panel.setName(name);
		return panel;
	}

	private static void write(final String file, final String gav, final String mode) throws Exception {
		// Builds a root element holding an element named after the file, whose one item carries
		// group id, artifact id, version and guimode attributes.
		Files.writeString(new File("res-test", file).toPath(), "<?xml version=\"1.0\"?><root><" + file.replace(".xml", "")
				+ "><item groupId=\"" + gav + "\" artifactId=\"framework\" version=\"7.0.5\" guimode=\"" + mode
				+ "\"/></" + file.replace(".xml", "") + "></root>");
	}

	@Test
	public void startFindsLogServiceAndStopSavesClosesAndStopsBundle() throws Exception {
		activator.logMessage(LogService.LOG_ERROR, "hello log");
		final LogReaderService reader = host.context.getService(host.context.getServiceReference(LogReaderService.class));
		assertTrue(Collections.list(reader.getLog()).stream().anyMatch(e -> "hello log".equals(e.getMessage())));

		activator.createLocaleSubscriber();
		activator.createConnectSubscriber();
		activator.createStartTimeResponseSubscriber(activator);
		activator.createGuimodeRequestSubscriber();
		activator.createGuimodeResponseSubcriber();
		activator.createPanelRequestSubscriber();
		activator.createPanelResponseSubscriber();
		activator.drawGUI("jpanel");
		activator.drawGUI("JDialog");
		// Seven subscribers are created directly and drawGUI adds one more, which makes 8 weldero
		// handlers.
		assertEquals(8, handlers(host.context, "weldero/*"));
		final JDialog window = activator.jdialog.getJDialog();
		assertTrue(window.isShowing());

		// Stopping must unregister the handlers before saving, write the field's value, dispose
		// the window and stop the bundle.
		activator.stop(host.context);

		assertTrue(activator.calls.toString(), activator.calls.contains("save, handlers left 0"));
		assertTrue(Files.readString(saved.toPath()).contains("<value>kept</value>"));
		assertFalse(window.isDisplayable());
		host.framework.waitForStop(FelixHost.BOUND_MS);
		// The bundle under test is the system bundle, so stopping it stops the framework, which
		// ends in RESOLVED.
		assertEquals(Bundle.RESOLVED, host.framework.getState());
	}

	@Test
	public void guiModeComesFromToolbarThenFromMenu() throws Exception {
		write("toolbar.xml", "org.apache.felix", "jdialog");
		activator.getGuiMode();
		// A toolbar item matching the bundle with jdialog draws the dialog directly.
		assertEquals("dialog", next(activator.calls));

		final BlockingQueue<Event> requests = host.listen("weldero/Container/Request");
		// The toolbar item no longer matches, so the mode comes from the menu; jpanel asks another
		// bundle for a JPanel container.
		write("toolbar.xml", "org.other", "jdialog");
		write("menu.xml", "org.apache.felix", "jpanel");
		activator.getGuiMode();
		final Event request = next(requests);
		assertEquals("JPanel", request.getProperty("Component"));
		assertEquals("org.apache.felix.framework", request.getProperty("bundle.symbolicName"));
		assertEquals("jpanel", activator.guimode);
	}

	@Test
	public void withoutModeInDocumentsItIsAskedOfOtherBundles() throws Exception {
		write("toolbar.xml", "org.other", "jdialog");
		final BlockingQueue<Event> requests = host.listen("weldero/GuiMode/Request");
		// No document names a mode for this bundle, so the activator asks other bundles, giving
		// its version.
		activator.getGuiMode();
		assertEquals("7.0.5", next(requests).getProperty("bundle.version"));

		host.post("weldero/GuiMode/Response", "guimode", "jpanel");
		assertEquals("guimode jpanel", next(activator.calls));
		// The response subscriber is gone after one answer.
		assertEquals(0, handlers(host.context, "weldero/GuiMode/Response"));
	}

	@Test
	public void answersGuiModeRequestOfAnotherBundle() throws Exception {
		activator.createGuimodeRequestSubscriber();
		host.post("weldero/GuiMode/Request");
		assertEquals("guimode request", next(activator.calls));
		// The request subscriber is likewise gone after handling one request.
		assertEquals(0, handlers(host.context, "weldero/GuiMode/Request"));

		final BlockingQueue<Event> responses = host.listen("weldero/GuiMode/Response");
		// The first event to arrive carries jdialog, so the call with null posts nothing.
		activator.sendGuimodeResponseEvent(null);
		activator.sendGuimodeResponseEvent("jdialog");
		assertEquals("jdialog", next(responses).getProperty("guimode"));
	}

	@Test
	public void borrowedContainerIsTakenOnlyForThisBundleAndVersion() throws Exception {
		activator.drawGUI("jpanel");
		// A container for another version is ignored; only the one naming this bundle's name and
		// version 7.0.5 reaches the hook.
		host.post("weldero/Container/Response", "container", named("other version"),
				"bundle.symbolicName", "org.apache.felix.framework", "bundle.version", "1.0.0");
		host.post("weldero/Container/Response", "container", named("mine"),
				"bundle.symbolicName", "org.apache.felix.framework", "bundle.version", "7.0.5");
		assertEquals("container mine", next(activator.calls));
	}

	@Test
	public void panelIsExchangedWithAnotherBundle() throws Exception {
		activator.createPanelRequestSubscriber();
		host.post("weldero/Panel/Request");
		assertEquals("panel request", next(activator.calls));

		final BlockingQueue<Event> requests = host.listen("weldero/Panel/Request");
		activator.sendPanelRequestEvent();
		assertEquals("org.apache.felix.framework", next(requests).getProperty("bundle.symbolicName"));
		host.post("weldero/Panel/Response", "container", named("borrowed"));
		assertEquals("panel borrowed", next(activator.calls));

		final BlockingQueue<Event> responses = host.listen("weldero/Panel/Response");
		final Container container = named("lent");
		// As with the mode response, null posts nothing and only the real container arrives.
		activator.sendPanelResponseEvent(null);
		activator.sendPanelResponseEvent(container);
		assertSame(container, next(responses).getProperty("container"));
	}

	@Test
	public void startTimeIsAskedAndKept() throws Exception {
		activator.createStartTimeResponseSubscriber(activator);
		final BlockingQueue<Event> requests = host.listen("weldero/StartTime/Request");
		activator.sendStartTimeRequestEvent();
		final Event request = next(requests);
		assertEquals("org.apache.felix.framework", request.getProperty("bundle.symbolicName"));
		assertEquals("7.0.5", request.getProperty("bundle.version"));

		// The response calls changeConnect, recorded as "connect"; the start time is awaited
		// because it may be stored after that record.
		host.post("weldero/StartTime/Response", "starttime", 1234L);
		assertEquals("connect", next(activator.calls));
		await(() -> activator.getStartTime() == 1234L);
	}

	@Test
	public void localeReachesTheFormInDialogAndPanelMode() throws Exception {
		activator.createLocaleSubscriber();
		// Panel mode is entered by handing over a container, so the locale goes to the TestPanel.
		activator.getJFrameResponseContainer(named("host"));
		assertEquals("container host", next(activator.calls));
		host.post("weldero/LocaleEvent", "locale", Locale.FRENCH);
		assertEquals("panel locale fr", next(activator.calls));

		activator.drawGUI("jdialog");
		assertEquals("dialog", next(activator.calls));
		host.post("weldero/LocaleEvent", "locale", Locale.GERMAN);
		// Once a dialog also exists, the locale reaches the panel first and then the dialog.
		assertEquals("panel locale de", next(activator.calls));
		assertEquals("dialog locale de", next(activator.calls));
	}

	@Test
	public void connectEventCallsChangeConnect() throws Exception {
		activator.createConnectSubscriber();
		// Only the event carrying a Connect property calls changeConnect, so exactly one "connect"
		// is recorded.
		host.post("weldero/DBConnect", "other", "x");
		host.post("weldero/DBConnect", "Connect", "x");
		assertEquals("connect", next(activator.calls));
		assertNull(activator.calls.poll());
	}
}
