package org.weldero.universal;

import java.awt.Container;
import java.util.Locale;

import javax.swing.JPanel;

import org.weldero.resources.IResources;
import org.weldero.resources.ResourcesImpl;
import org.weldero.widgets.constants.IWidgetsConstants;
import org.osgi.framework.BundleContext;

/**
 * Base for panel-mode forms; subclasses override createPanel, getJPanel, changeLocale and
 * saveComponentParams.
 */
public class JBPanel implements IWidgetsConstants {
	
	protected BundleContext context = null;
	protected Locale locale = null;	
	
	/**
	 * Конструктор класса
	 * 
	 * @param context
	 *            - данные бандла
	 */
	public JBPanel(final BundleContext context) {
		// The locale is read once, as in JBDialog; later changes come through changeLocale.
		this.context = context;
		
		/**
		 * Получаем текущую локаль
		 */
		final IResources resources = new ResourcesImpl();
		locale = resources.getLocale();		
	}
	
	/** 
	 * Создание компонентов живой формы. 
	 * 
	 * @param container - контейнер для JPanel
	 */
	protected void createPanel(final Container container) {
		/*
		 * @DEVELOPER Опишите компоненты пользовательского интерфейса данной
		 * карточки и разместите их в контейнере
		 */
	}
	
	/**
	 * Получение контейнера для рабочего стола карточки
	 * 
	 * @return - панель карточки
	 */
	public JPanel getJPanel() {
		// Returns null unless overridden, and closeForm in the activator calls setVisible on this
		// result, so a subclass that sets jpanel must override this.
		JPanel panel = null;
		
		/*
		 * @DEVELOPER Верните панель рабочего стола карточки
		 */
		
		return panel;
	}	
	
	/**
	 * Изменение локали вывода панели
	 * @param locale - новая локаль
	 */
	public void changeLocale(final Locale locale) {
		/*
		 * @DEVELOPER Выберите компоненты управления локалью данной формы
		 * для изменения параметров
		 */
	}	
	
	/**
	 * Сохранние параметров компонентов управления
	 */
	public void saveComponentParams() {
		/*
		 * @DEVELOPER Выберите формы и компоненты управления, параметры
		 * которых нужно сохранить
		 */
	}	
}
