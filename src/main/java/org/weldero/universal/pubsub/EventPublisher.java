/*
 * Builds and posts events through EventAdmin on behalf of one bundle. Each method makes a fresh
 * Hashtable of properties, wraps it in an Event under a fixed topic, posts it, and logs the send
 * if a LogService was given. Request events carry the sender's symbolic name and version so that
 * responders can address their reply. The guimode response carries only the mode, and the panel
 * response carries the identity plus the container. Both response methods log an error and post
 * nothing when their payload is null. admin and context are used without null checks; logService
 * may be null.
 */
package org.weldero.universal.pubsub;

import java.awt.Container;
import java.util.Dictionary;
import java.util.Hashtable;

import org.weldero.universal.IUniversalCommon;
import org.weldero.widgets.constants.IWidgetsConstants;
import org.osgi.framework.BundleContext;
import org.osgi.service.event.Event;
import org.osgi.service.event.EventAdmin;
import org.osgi.service.log.LogService;

/**
 * Сервис отправки сообщений компонентам системы
 */
public class EventPublisher 
implements IWidgetsConstants, IUniversalCommon {
	
	private EventAdmin admin = null;
	private LogService logService = null;
	/**
	 * Supplies the sender bundle's symbolic name and version for event properties and log text.
	 */
	private BundleContext context = null;
	
	/**
	 * @param admin		сервис {@link EventAdmin}
	 * @param logService	сервис журналирования
	 * @param context	контекст бандла-отправителя
	 */
	public EventPublisher(EventAdmin admin, LogService logService, BundleContext context)
	{
		this.context = context;
		this.admin = admin;
		this.logService = logService;
	}
	
	/**
	 * Отправка запроса времени запуска бандлов
	 */
	public void sendStartTimeRequestEvent()
	{
		Dictionary<String, Object> dict = new Hashtable<String, Object>();
		dict.put("bundle.symbolicName", context.getBundle().getSymbolicName());
		dict.put("bundle.version", context.getBundle().getVersion().toString());

		Event event = new Event("weldero/StartTime/Request", dict);

		// postEvent delivers asynchronously, so this method returns without waiting for handlers
		// to run.
		admin.postEvent(event);

		if (logService != null)
		{
			logService.log(
					6,
					context.getBundle().getSymbolicName()
							+ String.format(" : send '%s'", "weldero/StartTime/Request"));
		}
	}

	/**
	 * Отправка запроса панели инструментов
	 */
	public void sendContainerRequestEvent(String component)
	{
		Dictionary<String, Object> dict = new Hashtable<String, Object>();
		dict.put("bundle.symbolicName", context.getBundle().getSymbolicName());
		dict.put("bundle.version", context.getBundle().getVersion().toString());
		// A null component makes Hashtable.put throw NullPointerException, so nothing is posted or
		// logged.
		dict.put("Component", component);

		Event event = new Event("weldero/Container/Request", dict);

		admin.postEvent(event);
		if (logService != null)
		{
			logService.log(6, context.getBundle()
					.getSymbolicName()
					+ String.format(" : send '%s'", "weldero/Container/Request"));
		}
	}
	
	/**
	 * Отправка запроса на режим работы десктоп-гаджета
	 */
	public void sendGuimodeRequestEvent()
	{
		Dictionary<String, Object> dict = new Hashtable<String, Object>();
		dict.put("bundle.symbolicName", context.getBundle().getSymbolicName());
		dict.put("bundle.version", context.getBundle().getVersion().toString());

		Event event = new Event("weldero/GuiMode/Request", dict);
		// Only the suffix is built here; the bundle name is put in front when logging, giving
		// "<name> : send 'weldero/GuiMode/Request'".
		String topic = String.format(" : send '%s'", "weldero/GuiMode/Request");

		admin.postEvent(event);
		if (logService != null)
		{
			logService.log(6, context.getBundle()
					.getSymbolicName() + topic);
		}
	}
	
	/**
	 * Отсылка ответа на запрос режима работы гаджета
	 * @param guimode	режим работы гаджета
	 */
	public void sendGuimodeResponseEvent(String guimode)
	{
		// A null guimode is checked first because Hashtable.put would throw on a null value; the
		// response is then dropped and logged at LOG_ERROR instead.
		if (guimode != null)
		{
			Dictionary<String, Object> dict = new Hashtable<String, Object>();
			// Unlike the requests, this response carries no sender name or version, only the mode.
			dict.put("guimode", guimode);
			Event event = new Event("weldero/GuiMode/Response", dict);
			String topic = String.format(" : send '%s'", "weldero/GuiMode/Response");

			admin.postEvent(event);
			if (logService != null)
			{
				logService.log(6, context.getBundle()
						.getSymbolicName()
						+ topic);
			}
		}
		else
		{
			if (logService != null)
			{
				logService.log(LogService.LOG_ERROR,
						"Response is NOT SENDED : guimode is NULL");
			}
		}
	}

	/**
	 * Отправка запроса на получение панели инструментов (Container) гаджета
	 */
	public void sendPanelRequestEvent()
	{
		Dictionary<String, Object> dict = new Hashtable<String, Object>();
		dict.put("bundle.symbolicName", context.getBundle().getSymbolicName());
		dict.put("bundle.version", context.getBundle().getVersion().toString());
		
		Event event = new Event("weldero/Panel/Request", dict);
		String topic = String.format(" : send '%s'", "weldero/Panel/Request");

		admin.postEvent(event);

		if (logService != null)
		{
			logService.log(6, context.getBundle().getSymbolicName() + topic);
		}
	}
	
	/**
	 * Отсылка ответа на запрос панели инструментов.
	 * @param container	контейнер со всеми компонентами для размещения на панели 
	 */
	public void sendPanelResponseEvent(Container container)
	{
		// The identity is added before the null check, so with a null container this dictionary is
		// built but never posted.
		Dictionary<String, Object> dict = new Hashtable<String, Object>();
		dict.put("bundle.symbolicName", context.getBundle().getSymbolicName());
		dict.put("bundle.version", context.getBundle().getVersion().toString());
		
		if (container != null)
		{
			dict.put("container", container);
			Event event = new Event("weldero/Panel/Response", dict);
			String topic = String.format(" : send '%s'", "weldero/Panel/Response");
			admin.postEvent(event);
			if (logService != null)
			{
				logService.log(6, context.getBundle().getSymbolicName() 
						+ topic);
			}
		}
		else
		{
			if (logService != null)
			{
				logService.log(LogService.LOG_ERROR,
						"Response is NOT SENDED. Container is NULL");
			}
		}
	}
}
