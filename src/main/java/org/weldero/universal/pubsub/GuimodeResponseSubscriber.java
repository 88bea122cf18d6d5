/*
 * Takes the guimode string from a response event and passes it to the activator's
 * getGuimodeResponseMessage, logging receipt under this bundle's symbolic name before the call.
 */
package org.weldero.universal.pubsub;

import org.weldero.universal.UniversalActivator;
import org.weldero.widgets.constants.IWidgetsConstants;
import org.osgi.framework.Bundle;
import org.osgi.service.event.Event;
import org.osgi.service.event.EventHandler;
import org.osgi.service.log.LogService;

/**
 * Обработчик события ответа на запрос 
 * режима работы гаджета
 */
public class GuimodeResponseSubscriber
implements EventHandler, IWidgetsConstants 
{
	private UniversalActivator activator = null;
	private LogService logService = null;
	
	 public GuimodeResponseSubscriber(UniversalActivator activator, LogService logService) 
	 {
		this.activator = activator;
		this.logService = logService;
	 }

	/**
	 * The activator is always called, even with a null guimode, and the LOG_INFO message is
	 * logged only afterwards.
	 */
	@Override
	public void handleEvent(Event event) 
	{
		String guimode = null;
		String[] propertyNames = event.getPropertyNames();
		// There is no break, so if several property names match ignoring case, the last one seen
		// wins; with no match guimode stays null.
		for (String propertyName : propertyNames) 
		{
			if (propertyName.equalsIgnoreCase("guimode"))
			{
				// The cast throws ClassCastException if the value is not a String, before anything
				// is logged.
				guimode = (String)event.getProperty(propertyName);
			}
		}
		Bundle bnd = activator.getBundleContext().getBundle();
		// logService is used without a null check, so it must be supplied non-null.
		logService.log(6, bnd.getSymbolicName() 
				+ " get event on topic : " + "weldero/GuiMode/Response");
		activator.getGuimodeResponseMessage(guimode);
		if (guimode == null)
		{
			logService.log(LogService.LOG_INFO, bnd.getSymbolicName() + " guimode = NULL");
		}
	}
}
