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
public class PanelResponseSubscriber
implements EventHandler, IWidgetsConstants 
{
	private UniversalActivator activator = null;
	private LogService logService = null;
	
	 public PanelResponseSubscriber(UniversalActivator activator, LogService logService) 
	 {
		this.activator = activator;
		this.logService = logService;
	 }

	/**
	 * No bundle filter is applied here, unlike ContainerSubscriber; any panel response reaches the
	 * activator.
	 */
	@Override
	public void handleEvent(Event event) 
	{
		Container container = null;
		String[] propertyNames = event.getPropertyNames();
		for (String propertyName : propertyNames) 
		{
			if (propertyName.equalsIgnoreCase("container"))
			{
				// Without a break the last property whose name matches "container" ignoring case
				// wins; a value of another type throws ClassCastException.
				container = (Container)event.getProperty(propertyName);
			}
		}
		Bundle bnd = activator.getBundleContext().getBundle();
		logService.log(6, bnd.getSymbolicName()
				+ " get event on topic : " + "weldero/Panel/Response");
		// A null container is still passed on to the activator, and the LOG_INFO message is
		// logged after the call.
		activator.getPanelResponseContainer(container);
		if (container == null)
		{
			logService.log(LogService.LOG_INFO, bnd.getSymbolicName() + " container = NULL");
		}
	}
}
