/*
 * Reacts to an event by calling the activator's changeConnect when any property is named connect,
 * in any letter case; the property's value is never read.
 */
package org.weldero.universal.pubsub;

import org.weldero.universal.UniversalActivator;
import org.weldero.widgets.constants.IWidgetsConstants;
import org.osgi.service.event.Event;
import org.osgi.service.event.EventHandler;

public class ConnectSubscriber
implements EventHandler, IWidgetsConstants 
{
	private UniversalActivator activator = null;
	
	 public ConnectSubscriber(UniversalActivator activator) 
	 {
		 this.activator = activator;
	 }

	@Override
	public void handleEvent(Event event) 
	{
		String[] propertyNames = event.getPropertyNames();
		for (String propertyName : propertyNames) 
		{
			if (propertyName.equalsIgnoreCase("connect"))
			{
				activator.changeConnect();
				// Stops at the first match, so changeConnect runs at most once per event.
				break;
			}
		}
	}

}
