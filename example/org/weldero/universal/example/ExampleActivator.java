/*
 * Starts the example bundle. After the base start it subscribes to locale, connect and start-time
 * events, asks other bundles for the start time and then looks up its GUI mode. In dialog mode it
 * shows an ExampleDialog.
 */
package org.weldero.universal.example;

import org.osgi.framework.BundleContext;
import org.weldero.universal.UniversalActivator;

/**
 * Example bundle activator: its GUI mode comes from example/toolbar.xml
 */
public class ExampleActivator extends UniversalActivator {

	@Override
	public void start(final BundleContext context) throws Exception {
		super.start(context);
		createLocaleSubscriber();
		createConnectSubscriber();
		createStartTimeResponseSubscriber(this);
		// The start-time response subscriber is registered first, so a reply to this request has a
		// handler to reach.
		sendStartTimeRequestEvent();
		getGuiMode();
	}

	@Override
	protected void createDialogGUI() {
		jdialog = new ExampleDialog(context);
		jdialog.getJDialog().setVisible(true);
	}
}
