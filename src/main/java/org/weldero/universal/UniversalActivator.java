package org.weldero.universal;

import java.awt.Container;
import java.util.Dictionary;
import java.util.Hashtable;
import java.util.Locale;

import javax.swing.JPanel;

import org.weldero.resources.ResourcesImpl;
import org.weldero.universal.pubsub.ConnectSubscriber;
import org.weldero.universal.pubsub.ContainerSubscriber;
import org.weldero.universal.pubsub.EventPublisher;
import org.weldero.universal.pubsub.GuimodeRequestSubscriber;
import org.weldero.universal.pubsub.GuimodeResponseSubscriber;
import org.weldero.universal.pubsub.LocaleSubscriber;
import org.weldero.universal.pubsub.PanelRequestSubscriber;
import org.weldero.universal.pubsub.PanelResponseSubscriber;
import org.weldero.universal.pubsub.StartTimeSubscriber;
import org.weldero.widgets.constants.IWidgetsConstants;
import org.osgi.framework.Bundle;
import org.osgi.framework.BundleActivator;
import org.osgi.framework.BundleContext;
import org.osgi.framework.ServiceReference;
import org.osgi.framework.ServiceRegistration;
import org.osgi.service.event.EventAdmin;
import org.osgi.service.event.EventHandler;
import org.osgi.service.log.LogService;
import org.osgi.util.tracker.ServiceTracker;
import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Bundle activator that works out a GUI mode, either from the toolbar or menu XML or by asking
 * other bundles over EventAdmin, and then shows the form as a dialog or inside a borrowed JPanel.
 */
public class UniversalActivator implements BundleActivator,
		IUniversalCommon, IWidgetsConstants {

	protected BundleContext context = null;
	protected ServiceTracker<Object, Object> logServiceTracker = null;
	protected LogService logService = null;
	protected ServiceRegistration<?> service_starttime = null;
	protected ServiceRegistration<?> service_locale = null;
	protected ServiceRegistration<?> service_connect = null;
	protected ServiceRegistration<?> service_container;
	protected ServiceRegistration<?> srv_guimode_req = null;
	protected ServiceRegistration<?> srv_guimode_resp = null;
	protected ServiceRegistration<?> service_pnl_req = null;
	protected ServiceRegistration<?> service_pnl_resp = null;
	protected JBPanel jpanel = null;
	protected JBDialog jdialog = null;
	
	private final String RESOURCE_toolbar = "toolbar";
	private final String RESOURCE_menu = "menu";
	private final String ATTR_guimode = "guimode";
	private final String ATTR_groupId = "groupId";
	private final String ATTR_artifactId = "artifactId";
	private final String ATTR_version = "version";
	
	protected String guimode = null;
	/**
	 * Stays -1 until a start-time response arrives through getStartTimeResponseMessage.
	 */
	protected long start_time = -1;
	
	
	/*
	 * Конструктор
	 */
	public UniversalActivator() {
	}	

	/*
	 * Начало работы бандла (non-Javadoc)
	 * 
	 * @see org.osgi.framework.BundleActivator#start(org.osgi.framework.
	 * BundleContext)
	 */
	public void start(final BundleContext context) throws Exception {
		this.context = context;
		logServiceTracker = new ServiceTracker(context, LogService.class
				.getName(), null);
		logServiceTracker.open();
		// Takes whatever LogService is there at start; if none is present logService stays null
		// and logMessage drops messages.
		logService = (LogService) logServiceTracker.getService();
	}

	/*
	 * Освобождение ранее полученных ресурсов (non-Javadoc)
	 * 
	 * @see org.osgi.framework.BundleActivator#stop(org.osgi.framework.BundleContext
	 * )
	 */
	public void stop(final BundleContext context) throws Exception {
		// The tracker is closed whether or not a log service was found.
		if (logServiceTracker != null) {
			logServiceTracker.close();
			logServiceTracker = null;
		}
		
		// Every subscriber registration is removed before the form is closed, so no event handler
		// can reach a disposed form.
		if (service_container != null) {
			service_container.unregister();
			service_container = null;
		}
		
		if (service_locale != null) {
			service_locale.unregister();
			service_locale = null;
		}
		
		if (service_starttime != null) {
			service_starttime.unregister();
			service_starttime = null;
		}
		
		if (service_connect != null) {
			service_connect.unregister();
			service_connect = null;
		}
		
		if (service_pnl_req != null) {
			service_pnl_req.unregister();
			service_pnl_req = null;
		}
		
		if (service_pnl_resp != null) {
			service_pnl_resp.unregister();
			service_pnl_resp = null;
		}
		
		if (srv_guimode_req != null) {
			srv_guimode_req.unregister();
			srv_guimode_req = null;
		}
		
		if (srv_guimode_resp != null) {
			srv_guimode_resp.unregister();
			srv_guimode_resp = null;
		}
		
		// Parameters are saved before closeForm, because closeForm discards the dialog and panel
		// whose state is being saved.
		saveComponentParams();
		closeForm();
	}

	/*
	 * @Вернуть данные бандла
	 * 
	 * @return - данные бандла
	 */
	public BundleContext getBundleContext() {
		return context;
	}
	
	/*
	 * @Создание публикатора событий
	 * 
	 * @param ref
	 *            - ссылка на службу сервиса
	 * 
	 * @return - публикатор событий
	 */
	protected EventPublisher createEventPublisher(final ServiceReference<?> ref) {
		EventPublisher publisher = null;
		if (ref != null) {
			// getService adds a use count; each caller must call ungetService on the same
			// reference once the publisher is no longer needed.
			final EventAdmin eventAdmin = (EventAdmin) context.getService(ref);
			if (eventAdmin != null) {
				publisher = new EventPublisher(eventAdmin, logService, context);
			}
		}

		return publisher;
	}	
	
	/**
	 * Создание словаря для события смены локали
	 * 
	 * @return - словарь для события
	 */
	private Dictionary<String, Object> createDictionaryLocale() {
		final Dictionary<String, Object> dict = new Hashtable<String, Object>();
		
		/** Событие выбора локали пользователем */
		dict.put("event.topics", "weldero/LocaleEvent");
		
		return dict;
	}	
	
	/**
	 * Создание словаря для события получения дескриптора
	 * 
	 * @return - словарь для события
	 */
	private Dictionary<String, Object> createDictionaryConnect() {
		final Dictionary<String, Object> dict = new Hashtable<String, Object>();
		
		/** Событие получения дескриптора соединения */
		dict.put("event.topics", "weldero/DBConnect");
		
		return dict;
	}

	/**
	 * Создание словаря для события запроса выбора режима ГП
	 * 
	 * @return - словарь для события
	 */
	private Dictionary<String, Object> createDictionaryGuimodeRequest() {
		final Dictionary<String, Object> dict = new Hashtable<String, Object>();
		
		/** Событие запроса режима ГП */
		dict.put("event.topics", "weldero/GuiMode/Request");
		
		return dict;
	}	
	
	/**
	 * Создание словаря для события ответа выбора режима ГП
	 * 
	 * @return - словарь для события
	 */
	private Dictionary<String, Object> createDictionaryGuimodeResponse() {
		final Dictionary<String, Object> dict = new Hashtable<String, Object>();
		
		/** Событие ответа с режимом ГП */
		dict.put("event.topics", "weldero/GuiMode/Response");
		
		return dict;
	}	
	
	/**
	 * Создание словаря для события запроса панели
	 * 
	 * @return - словарь для события
	 */
	private Dictionary<String, Object> createDictionaryPanelRequest() {
		final Dictionary<String, Object> dict = new Hashtable<String, Object>();
		
		/** Событие запроса панели */
		dict.put("event.topics", "weldero/Panel/Request");
		
		return dict;		
	}
	
	/**
	 * Создание словаря для события ответа на запрос панели
	 * 
	 * @return - словарь для события
	 */
	private Dictionary<String, Object> createDictionaryPanelResponse() {
		final Dictionary<String, Object> dict = new Hashtable<String, Object>();
		
		/** Событие ответа на запрос панели */
		dict.put("event.topics", "weldero/Panel/Response");
		
		return dict;		
	}	
	
	/**
	 * Создание подписчика LocaleSubscriber на событие выбора локали
	 */
	protected void createLocaleSubscriber() {	
		final Dictionary<String, Object> dict_locale = createDictionaryLocale();		
		final LocaleSubscriber subscriber_locale = new LocaleSubscriber(this);
		// The registration is kept so that stop can remove it.
		service_locale = context.registerService(EventHandler.class.getName(), subscriber_locale, dict_locale);
	}	
	
	/**
	 * Изменения локали
	 * 
	 * @param locale - новая локаль
	 */
	public void changeLocale(final Locale locale) {
		/** Изменение локали */
		if( locale!= null && jpanel != null )
			jpanel.changeLocale(locale);
		if( locale!= null && jdialog != null )
			jdialog.changeLocale(locale);
	}
	
	/**
	 * Создание подписчика ConnectSubscriber на событие получения дескриптора БД
	 */
	protected void createConnectSubscriber() {		
		final Dictionary<String, Object> dict_connect = createDictionaryConnect();		
		final ConnectSubscriber subscriber_connect = new ConnectSubscriber(this);
		service_connect = context.registerService(EventHandler.class.getName(), subscriber_connect, dict_connect);
	}

	/*
	 * @Действия по изменению соединения
	 */
	public void changeConnect() {
		/** Заглушка! */
	}	
	
	/*
	 * @Создание подписчика ContainerSubscriber на событие получения
	 * контейнера
	 */
	protected void createJFrameSubscriber(final UniversalActivator activator) {
		final Dictionary<String, Object> dict = new Hashtable<String, Object>();
		
		/** Событие ответа на запрос контейнера */
		dict.put("event.topics", "weldero/Container/Response");
		final ContainerSubscriber subscriber = new ContainerSubscriber(
				activator, logService);
		// Registered before the request is sent, so a reply that comes straight back is not lost.
		service_container = context.registerService(EventHandler.class.getName(),
				subscriber, dict);
	}	
	
	/**
	 * Отправка запроса на предоставление контейнера JPanel для
	 * размещения панели
	 */
	protected void sendContainerRequestEvent() {
		/** Создаем подписчика на полученный контейнер */
		this.createJFrameSubscriber(this);

		/*
		 * Пишем событие
		 */
		final ServiceReference<?> ref = context
				.getServiceReference(EventAdmin.class.getName());

		final EventPublisher publisher = createEventPublisher(ref);
		if (publisher != null) {
			// The request names the container type by its simple class name, "JPanel".
			final String cls_name = JPanel.class.getSimpleName();
			publisher.sendContainerRequestEvent(cls_name);
		}

		/** Освобождаем сервис */
		if (ref != null) {
			// Released even when no publisher was built, to match the getService call in
			// createEventPublisher.
			context.ungetService(ref);
		}		
	}	
	
	/**
	 * @Получение контейнера для формирования формы ввода
	 * 
	 * @param container
	 *            - контейнер JPanel или JDialog
	 */
	public void getJFrameResponseContainer(final Container container) {
	}	
	
	/**
	 * Сохранение параметров живой формы
	 */
	public void saveComponentParams() {
		/** Сохраняем параметры формы */
		if (jdialog != null) {
			jdialog.saveComponentParams();
		}
		if (jpanel != null) {
			jpanel.saveComponentParams();
		}
	}	
	
	/**
	 * Освобождение подписчика на запрос режима ГП
	 */
	private void unregisterServiceGuimodeRequest() {
		if (srv_guimode_req != null) {
			// Setting the field to null keeps stop from unregistering the same handler twice,
			// which would throw.
			srv_guimode_req.unregister();
			srv_guimode_req = null;
		}
	}	
	
	/**
	 * Освобождение подписчика на ответ режима ГП
	 */
	private void unregisterServiceGuimodeResponse() {
		if (srv_guimode_resp != null) {
			srv_guimode_resp.unregister();
			srv_guimode_resp = null;
		}
	}	
	
	/**
	 * Создание подписчика GuimodeResponseSubscriber на событие ответа на
	 * запрос режима ГП
	 */
	protected void createGuimodeResponseSubcriber() {
		final Dictionary<String, Object> dict = createDictionaryGuimodeResponse();		
		final GuimodeResponseSubscriber subscriber = new GuimodeResponseSubscriber(this, logService);
		srv_guimode_resp = context.registerService(EventHandler.class.getName(), subscriber, dict);
	}

	/**
	 * Создание подписчика GuimodeRequestSubscriber на событие запроса режима ГП
	 */
	protected void createGuimodeRequestSubscriber() {
		final Dictionary<String, Object> dict = createDictionaryGuimodeRequest();		
		final GuimodeRequestSubscriber subscriber = new GuimodeRequestSubscriber(this, logService);
		srv_guimode_req = context.registerService(EventHandler.class.getName(), subscriber, dict);
	}	
	
	/**
	 * Получение запроса режима ГП
	 */
	public void getGuimodeRequestMessage() {
		/** Увольняем подписчика */
		unregisterServiceGuimodeRequest();
	}
	
	/**
	 * Получение ответа режима ГП
	 * @param guimode - режим ГП
	 */
	public void getGuimodeResponseMessage(final String guimode) {
		/** Увольняем сервис */
		unregisterServiceGuimodeResponse();
	}	
	
	/**
	 * Отправка события запроса выбора режима ГП
	 */
	protected void sendGuimodeRequestEvent() {
		final ServiceReference<?> ref = context
				.getServiceReference(EventAdmin.class.getName());
		final EventPublisher publisher = createEventPublisher(ref);
		if (publisher != null) {
			/*
			 * Создаем подписчика на ответ выбора режима ГП
			 */
			createGuimodeResponseSubcriber();
			publisher.sendGuimodeRequestEvent();
		}

		if (ref != null) {
			context.ungetService(ref);
		}
	}	
	
	/**
	 * Отправка события ответа выбора режима ГП
	 * 
	 * @param guimode
	 *            - режим ГП
	 */
	protected void sendGuimodeResponseEvent(final String guimode) {
		final ServiceReference<?> ref = context
				.getServiceReference(EventAdmin.class.getName());
		final EventPublisher publisher = createEventPublisher(ref);
		if (publisher != null) {
			publisher.sendGuimodeResponseEvent(guimode);
		}

		if (ref != null) {
			context.ungetService(ref);
		}
	}	
	
	/**
	 * Освобождение подписчика на запрос панели
	 */
	private void unregisterServicePanelRequest() {
		if (service_pnl_req != null) {
			service_pnl_req.unregister();
			service_pnl_req = null;
		}
	}	
	
	/**
	 * Освобождение подписчика на ответ панели
	 */
	private void unregisterServicePanelResponse() {
		if (service_pnl_resp != null) {
			service_pnl_resp.unregister();
			service_pnl_resp = null;
		}
	}	
	
	/**
	 * Создание подписчика PanelRequestSubscriber на событие запроса панели
	 */
	protected void createPanelRequestSubscriber() {
		final Dictionary<String, Object> dict_panel = createDictionaryPanelRequest();		
		final PanelRequestSubscriber subscriber_panel = new PanelRequestSubscriber(this, logService);
		service_pnl_req = context.registerService(EventHandler.class.getName(), subscriber_panel, dict_panel);
	}	
	
	/**
	 * Отправка события запроса панели
	 */
	protected void sendPanelRequestEvent() {
		final ServiceReference<?> ref = context
				.getServiceReference(EventAdmin.class.getName());
		final EventPublisher publisher = createEventPublisher(ref);
		if (publisher != null) {
			/*
			 * Создаем подписчика на ответ на запрос панели
			 */
			createPanelResponseSubscriber();
			publisher.sendPanelRequestEvent();			
		}

		if (ref != null) {
			context.ungetService(ref);
		}
	}	
	
	/**
	 * Создание подписчика PanelResponseSubscriber на событие ответа панели
	 */
	protected void createPanelResponseSubscriber() {
		final Dictionary<String, Object> dict_panel = createDictionaryPanelResponse();		
		final PanelResponseSubscriber subscriber_panel = new PanelResponseSubscriber(this, logService);
		service_pnl_resp = context.registerService(EventHandler.class.getName(), subscriber_panel, dict_panel);
	}	
	
	/**
	 * Отправка события ответа панели
	 * 
	 * @param container
	 *            - контейнер для вывода панели
	 */
	protected void sendPanelResponseEvent(final Container container) {
		if (container == null) {
			// A null container is never published.
			return;
		}
		
		final ServiceReference<?> ref = context
				.getServiceReference(EventAdmin.class.getName());
		final EventPublisher publisher = createEventPublisher(ref);
		if (publisher != null) {
			publisher.sendPanelResponseEvent(container);
		}

		if (ref != null) {
			context.ungetService(ref);
		}
	}	
	
	/**
	 * Получение ответа панели
	 * 
	 * @param container
	 *            - полученный контейнер для размещения панели
	 */
	public void getPanelResponseContainer(final Container container) {
		/** Увольняем сервис */
		unregisterServicePanelResponse();
	}
		
	/**
	 * Получение запроса панели
	 */
	public void getPanelRequestMessage() {
		/** Увольняем подписчика */
		unregisterServicePanelRequest();
	}	
	
	/**
	 * Рисование GUI в соответствии с выбранным режимом
	 * 
	 * @param guimode
	 *            - режим GUI
	 */
	protected void drawGUI(final String guimode) {
		// The chosen mode is kept in the field; values other than "jdialog" or "jpanel", in any
		// letter case, are kept but draw nothing.
		this.guimode = guimode;
		
		/** Режим диалога */
		if (guimode.equalsIgnoreCase("jdialog")) {			
			// Dialog mode builds its own window and sends no container request.
			createDialogGUI();
		}
		
		/** Режим панели: запрашиваем контейнер JPanel */
		else if (guimode.equalsIgnoreCase("jpanel")) {
			// Panel mode waits for a container from another bundle, and drawing goes on in
			// getJFrameResponseContainer.
			this.sendContainerRequestEvent();
		}
	}	
	
	/** Создание диалогового окна */
	protected void createDialogGUI() {
		/*
		 * @DEVELOPER Создайте диалог JBDialog и выведите его на экран
		 */
	}	
	
	/*
	 * @Протоколирование
	 * 
	 * @param level
	 *            - уровень
	 * @param message
	 *            - сообщение
	 */
	public void logMessage(final int level, final String message) {
		if (logService != null) {
			logService.log(level, message);
		}
	}	
	
	/**
	 * Чтение xml-документа панели инструментов
	 * 
	 * @return - загруженный документ
	 */
	private Document readToolbar() {
		final ResourcesImpl rsc = new ResourcesImpl();
		return rsc.readToolbarStructure();
	}	
	
	/**
	 * Чтение xml-документа главного меню
	 * 
	 * @return - загруженный документ
	 */
	private Document readMenu() {
		final ResourcesImpl rsc = new ResourcesImpl();
		return rsc.readMenuStructure();
	}	
	
	/**
	 * Получение gav-идентификатора xml-узла
	 * 
	 * @param node
	 *            - xml-узел
	 * @return - gav-идентификатор
	 */
	private String getNodeItemGAV(final Node node) {
		final NamedNodeMap nnm = node.getAttributes();
		String groupId = null;
		String artifactId = null;
		String version = null;
		String gav = null;

		// Attribute names are compared without case, and a repeated attribute keeps the last
		// value.
		if (nnm != null && nnm.getLength() > 0) {
			for (int index = 0; index < nnm.getLength(); index++) {
				if (nnm.item(index).getNodeName().equalsIgnoreCase(ATTR_groupId)) {
					groupId = nnm.item(index).getNodeValue();
				} else if (nnm.item(index).getNodeName()
						.equalsIgnoreCase(ATTR_artifactId)) {
					artifactId = nnm.item(index).getNodeValue();
				} else if (nnm.item(index).getNodeName()
						.equalsIgnoreCase(ATTR_version)) {
					version = nnm.item(index).getNodeValue();
				}
			}
		}

		if (groupId != null && artifactId != null && version != null) {
			// All three parts are needed, otherwise null. Example: groupId "a", artifactId "b",
			// version "1.0" gives "a.b:1.0", the same form as the symbolic name and version of the
			// bundle when the symbolic name is groupId.artifactId.
			gav = groupId + "." + artifactId + ":" + version;
		}

		return gav;
	}	
	
	/**
	 * Получение значения режима GUI для xml-узла
	 * @param child - xml-узел
	 * @return - режим GUI
	 */
	private String getGuiMode(final Node child) {
		final NamedNodeMap nnm = child.getAttributes();
		String guimode = null;		
		
		if( nnm != null && nnm.getLength() > 0 ) {
			for( int index=0; index<nnm.getLength(); index++ ) {
				if( nnm.item(index).getNodeName().equalsIgnoreCase(ATTR_guimode) ) {
					guimode = nnm.item(index).getNodeValue();
					// The first guimode attribute wins.
					break;
				}
			}
		}
		
		return guimode;
	}	
	
	/**
	 * Извлечение режима GUI
	 * @param bundle_gav - идентификатор GAV бандла
	 * @param node - корневой xml-узел
	 * @return - режим GUI или null, если нет
	 */
	private String extractGuiMode(final String bundle_gav, final Node node) {
		String guimode = null;		
		String gav = getNodeItemGAV(node);		
		
		/** 
		 * Проверяем корневой узел 
		 */
		if( bundle_gav.equalsIgnoreCase(gav) ) {
			guimode = getGuiMode(node);			
		}
		/** 
		 * Пробегаемся по дочерним узлам, если нет, то работа завершена 
		 */
		else if( node.hasChildNodes() ) {
			NodeList children = node.getChildNodes();
			
			for( int j=0; j<children.getLength(); j++ ) {
				// Text and other nodes without attributes are skipped along with their subtrees.
				if( children.item(j).hasAttributes() ) {
					/** Рекурсия! */
					guimode = extractGuiMode(bundle_gav, children.item(j));
					
					if( guimode != null ) {
						break;
					}
				}
			}
		}
		
		return guimode;
	}	
	
	/**
	 * Проверка дочерних узлов
	 * @param bundle_gav - идентификатор текущего бандла GAV
	 * @param children - дочерние xml-узлы для проверки
	 * @return - режим GUI или null, если не найден
	 */
	private String getGuimodeFromNodeList(final String bundle_gav, final NodeList children) {
		String guimode = null;
		
		for( int j=0; j<children.getLength(); j++ ) {
			if( children.item(j).hasAttributes() ) {
				guimode = extractGuiMode(bundle_gav, children.item(j));
				
				if( guimode != null ) {
					break;
				}
			} 
		}		
		
		return guimode;
	}

	/**
	 * Получение режима GUI из панели инструментов
	 * @param doc - xml-документ панели инструментов
	 * @return - режим GUI
	 */
	private String getGuimodeFromToolbar(final Document doc) {
		String guimode = null;
		
		/** Проверяем документ на наличие узлов */
		if( doc != null ) {
			/** Определяем принадлежность документа этому бандлу */
			final Bundle bnd = context.getBundle();	
			// Bundle GAV used for matching: symbolic name, colon, version, for example "a.b:1.0".
			final String bnd_gav = bnd.getSymbolicName()+":"+bnd.getVersion().toString();
			// Every toolbar element in the document is searched, not just the root one.
			final NodeList toolbars = doc.getElementsByTagName(RESOURCE_toolbar);			

			/** Разбираем список инструментальных панелей */
			if( toolbars != null ) {
				for( int i=0; i<toolbars.getLength(); i++ ) {
					Node node = toolbars.item(i);	
					
					if (node.hasChildNodes()) {
						guimode = getGuimodeFromNodeList(bnd_gav, node.getChildNodes());
						
						if( guimode != null ) {
							break;
						}
					}
				}
			}
		}		
		
		return guimode;
	}
	
	/**
	 * Получение режима GUI из главного меню
	 * @param doc - xml-документ главного меню
	 * @return - режим GUI
	 */
	private String getGuimodeFromMenu(final Document doc) {
		String guimode = null;
		
		/** Проверяем документ на наличие узлов */
		if( doc != null ) {
			/** Определяем принадлежность документа этому бандлу */
			final Bundle bnd = context.getBundle();	
			final String bnd_gav = bnd.getSymbolicName()+":"+bnd.getVersion().toString();				
			final NodeList menus = doc.getElementsByTagName(RESOURCE_menu);

			/** Разбираем список меню */
			if( menus != null ) {
				for( int i=0; i<menus.getLength(); i++ ) {
					/** Получаем меню */
					Node node = menus.item(i);
					
					if (node.hasChildNodes()) {
						guimode = getGuimodeFromNodeList(bnd_gav, node.getChildNodes());
						
						if( guimode != null ) {
							break;
						}
					}
				}
			}					
		}		
		
		return guimode;
	}	
	
	/*
	 * @Получение режима гибридности
	 */
	protected void getGuiMode() {
		String guimode = null;				
			
		/** Сначала извлекаем xml-документ панели инструментов */			
		Document doc = readToolbar();			
		// The toolbar comes first; the menu is read only when the toolbar gives no mode.
		if( doc != null ) {
			/** Извлекаем режим GUI из панели инструментов */
			guimode = getGuimodeFromToolbar(doc);	
		}
		
		/** Проверяем - если режим еще не определен, */
		if( guimode == null ) {
			/** 
			 * то извлекаем xml-документ главного меню 
			 */
			doc = readMenu();
			if( doc != null ) {	
				guimode = getGuimodeFromMenu(doc);
			}			
		}

		/** 
		 * В случае успеха рисуем настроенное гибридное GUI 
		 */
		if( guimode != null ) {
			drawGUI(guimode);
		}
		/** 
		 * В случае неудачи задаем запрос режима GUI на вывод GUI 
		 * в диалоговом режиме или режиме фрейма
		 */
		else {
			// With no mode in either document, the mode is asked of other bundles and drawing
			// waits for the response.
			this.sendGuimodeRequestEvent();
		}
	}	
	
	/**
	 * Запрос время старта платформы
	 */
	protected void sendStartTimeRequestEvent() {
	
		final ServiceReference<?> ref = context
				.getServiceReference(EventAdmin.class.getName());
		
		final EventPublisher publisher = createEventPublisher(ref);
		if (publisher != null) {
			publisher.sendStartTimeRequestEvent();
			// Unlike the other senders, the reference is released only when a publisher was built,
			// so when EventAdmin gives no service the reference is not released.
			context.ungetService(ref);
		}
	}
	
	/**
	 * Создание подписчика StartTimeSubscriber на событие ответа с временем
	 * старта платформы
	 */
	protected void createStartTimeResponseSubscriber(final UniversalActivator activator) {
		final Dictionary<String, Object> dict_starttime = new Hashtable<String, Object>();
		
		/** Событие ответа с временем старта платформы */
		dict_starttime.put("event.topics", "weldero/StartTime/Response");
		final StartTimeSubscriber subscriber_starttime = new StartTimeSubscriber(activator, logService);
		service_starttime = context.registerService(EventHandler.class.getName(), subscriber_starttime, dict_starttime);
	}
	
	/**
	 * Получение время старта платформы
	 */
	public void getStartTimeResponseMessage(final long start_time) {
		this.start_time = start_time;
	}
	
	/**
	 * Получить запомненное время старта платформы
	 * @return - время старта платформы
	 */
	public long getStartTime() {
		return start_time;
	}	
	
	/**
	 * Закрытие диалогового или панельного приложения и остановка бандла
	 */
	protected void closeForm() {
		/** Прячем диалог и уничтожаем его */
		if (jdialog != null) {
			// Hidden before dispose so the window is taken off screen before its resources are
			// freed.
			jdialog.getJDialog().setVisible(false);
			jdialog.getJDialog().dispose();
			jdialog = null;
		}	
		
		/** Прячем панель и освобождаем ее */
		if( jpanel != null ) {
			// Only hidden, not removed from the host container, which belongs to another bundle.
			jpanel.getJPanel().setVisible(false);
			jpanel = null;
		}		

		try {
			// Stopping the bundle calls stop again, which calls closeForm; the dialog and panel
			// are already null then, so the second pass does nothing to them, and any exception
			// from the nested stop is swallowed here.
			context.getBundle().stop();
		} catch (Exception e) {
		}	
	}	
}
