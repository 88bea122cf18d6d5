/*
 * Handles a start-time response by reading a starttime property as a Long and passing it, possibly
 * null, to the activator's getStartTimeResponseMessage.
 */
package org.weldero.universal.pubsub;

import org.weldero.universal.UniversalActivator;
import org.weldero.widgets.constants.IWidgetsConstants;
import org.osgi.service.event.Event;
import org.osgi.service.event.EventHandler;
import org.osgi.service.log.LogService;

/**
 * Обработчик события ответа о начале запуска системы.
 */
public class StartTimeSubscriber
implements EventHandler, IWidgetsConstants 
{
	private UniversalActivator activator = null;
	private LogService logService = null;

	 public StartTimeSubscriber(UniversalActivator activator, LogService logService) 
	 {
		this.activator = activator;
		this.logService = logService;
	 }

	@Override
	public void handleEvent(Event event) 
	{
		Long datetime = null;
		// Runs before any property is read, so every delivered event toggles the connect state,
		// even one without starttime.
		activator.changeConnect();
		String[] propertyNames = event.getPropertyNames();
		for (String propertyName : propertyNames) 
		{
			if (propertyName.equalsIgnoreCase("starttime"))
			{
				// A value that is not a Long, such as an Integer, throws ClassCastException after
				// changeConnect has already run.
				datetime = (Long)event.getProperty(propertyName);
				break;
			}
		}
		if (logService != null)
		{
			logService.log(6,
					activator.getBundleContext().getBundle().getSymbolicName()
							+ " get event on topic : " + "weldero/StartTime/Response");
		}
		activator.getStartTimeResponseMessage(datetime);
	}
}
