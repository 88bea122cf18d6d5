/*
 * Passes the Locale carried in an event's locale property to the activator's changeLocale; an
 * event without that property changes nothing.
 */
package org.weldero.universal.pubsub;

import java.util.Locale;

import org.weldero.universal.UniversalActivator;
import org.weldero.widgets.constants.IWidgetsConstants;
import org.osgi.service.event.Event;
import org.osgi.service.event.EventHandler;

/**
 * Обработчик запроса на смену Locale
 */
public class LocaleSubscriber
implements EventHandler, IWidgetsConstants 
{
	private UniversalActivator activator;
	
	 public LocaleSubscriber(UniversalActivator activator) 
	 {
		 this.activator = activator;
	 }

	@Override
	public void handleEvent(Event event) 
	{
		Locale locale = null;
		String[] propertyNames = event.getPropertyNames();
		for (String propertyName : propertyNames) 
		{
			if (propertyName.equalsIgnoreCase("locale"))
			{
				// The first case-insensitive match ends the search; a value that is not a Locale
				// throws ClassCastException.
				locale = (Locale)event.getProperty(propertyName);
				break;
			}
		}
		if (locale != null)
		{
			activator.changeLocale(locale);
		}
	}
}
