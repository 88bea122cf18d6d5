/*
 * Handles a guimode request by logging its receipt under the activator's bundle name and then
 * calling the activator's getGuimodeRequestMessage.
 */
package org.weldero.universal.pubsub;

import org.weldero.universal.UniversalActivator;
import org.weldero.widgets.constants.IWidgetsConstants;
import org.osgi.framework.Bundle;
import org.osgi.service.event.Event;
import org.osgi.service.event.EventHandler;
import org.osgi.service.log.LogService;

/**
 * Обработчик запроса на режим работы гаджета
 */
public class GuimodeRequestSubscriber
implements EventHandler, IWidgetsConstants 
{
	private UniversalActivator activator = null;
	private LogService logService = null;
	
	 public GuimodeRequestSubscriber(UniversalActivator activator, LogService logService) 
	 {
		this.activator = activator;
		this.logService = logService;
	 }

	@Override
	public void handleEvent(Event event) 
	{
		/*
		 * Свойства события не проверяем
		 */
		Bundle bnd = activator.getBundleContext().getBundle();
		// logService is used without a null check here, so this subscriber must be built with a
		// non-null one, unlike EventPublisher.
		logService.log(6, bnd.getSymbolicName()
				+ " get event on topic : " + "weldero/GuiMode/Request");
		activator.getGuimodeRequestMessage();
	}
}
