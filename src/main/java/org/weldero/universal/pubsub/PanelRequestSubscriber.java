/*
 * Answers a panel request by logging receipt under this bundle's symbolic name and then calling
 * the activator's getPanelRequestMessage.
 */
package org.weldero.universal.pubsub;

import org.weldero.universal.UniversalActivator;
import org.weldero.widgets.constants.IWidgetsConstants;
import org.osgi.framework.Bundle;
import org.osgi.service.event.Event;
import org.osgi.service.event.EventHandler;
import org.osgi.service.log.LogService;

/**
 * Обработчик события запроса специфического
 * для {@link UniversalActivator} функционала
 */
public class PanelRequestSubscriber
implements EventHandler, IWidgetsConstants 
{
	private UniversalActivator activator = null;
	private LogService logService = null;
	
	 public PanelRequestSubscriber(UniversalActivator activator, LogService logService) 
	 {
		this.activator = activator;
		this.logService = logService;
	 }

	@Override
	public void handleEvent(Event event) 
	{
		Bundle bnd = activator.getBundleContext().getBundle();
		// The event's properties are never read, so any event on this subscription triggers the
		// call; logService must be non-null.
		logService.log(6, bnd.getSymbolicName()
				+ " get event on topic : " + "weldero/Panel/Request");
		activator.getPanelRequestMessage();
	}
}
