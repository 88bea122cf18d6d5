/*
 * Receives container response events and passes the carried AWT Container to the activator only
 * when the event is addressed to this very bundle. The handler collects three properties by
 * case-insensitive name, then checks them against the activator's own bundle before logging and
 * forwarding.
 */
package org.weldero.universal.pubsub;

import java.awt.Container;

import org.weldero.universal.UniversalActivator;
import org.weldero.widgets.constants.IWidgetsConstants;
import org.osgi.framework.Bundle;
import org.osgi.service.event.Event;
import org.osgi.service.event.EventHandler;
import org.osgi.service.log.LogService;

/**
 * Обработчик события ответа на запрос сообщения,
 * содержащего контейнер с панелью инструментов специфического 
 * для {@link UniversalActivator} функционала
 */
public class ContainerSubscriber
implements EventHandler, IWidgetsConstants 
{
	private UniversalActivator activator = null;
	private LogService logService = null;

	 public ContainerSubscriber(UniversalActivator activator, LogService logService) 
	 {
		this.activator = activator;
		this.logService = logService;
	 }

	@Override
	public void handleEvent(Event event) 
	{
		String bundleSymbolicName = null;
		String bundleVersion = null;
		Container container = null;
		String[] propertyNames = event.getPropertyNames();
		for (String propertyName : propertyNames) 
		{
			if (propertyName.equalsIgnoreCase("container"))
			{
				// The cast throws ClassCastException if the value is not a Container.
				container = (Container)event.getProperty(propertyName);
			}
			else if (propertyName.equalsIgnoreCase("bundle.symbolicName"))
			{
				bundleSymbolicName = (String)event.getProperty(propertyName);
			}
			else if (propertyName.equalsIgnoreCase("bundle.version"))
			{
				bundleVersion = (String)event.getProperty(propertyName);
			}
		}
		Bundle bnd = activator.getBundleContext().getBundle();
		// Calling equalsIgnoreCase with null returns false, so a missing name or version fails the
		// test, as does a reply meant for another bundle or version; such events are silently
		// ignored. Example: bundle version 1.0.0 matches only the string "1.0.0".
		if (container != null 
				&& bnd.getSymbolicName().equalsIgnoreCase(bundleSymbolicName)
				&& bnd.getVersion().toString().equalsIgnoreCase(bundleVersion))
		{
			logService.log(6, bnd.getSymbolicName() + " get event on topic : " + "weldero/Container/Response");
			activator.getJFrameResponseContainer(container);
		}
	}
}
