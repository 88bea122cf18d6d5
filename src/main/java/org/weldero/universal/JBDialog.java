package org.weldero.universal;

import java.awt.Dimension;
import java.awt.Toolkit;
import java.util.Locale;

import javax.swing.JDialog;

import org.weldero.resources.IResources;
import org.weldero.resources.ResourcesImpl;
import org.weldero.widgets.constants.IWidgetsConstants;
import org.osgi.framework.BundleContext;

/**
 * Base for dialog-mode forms; subclasses fill in the hook methods, which do nothing here.
 */
public class JBDialog implements IWidgetsConstants {

	protected BundleContext context = null;
	protected Locale locale = null;
	protected JBCommon common = null;
	protected JDialog jdialog = null;

	/**
	 * Конструктор класса
	 * 
	 * @param context
	 *            - данные бандла
	 */
	public JBDialog(final BundleContext context) {
		// The context is only stored here; subclasses use it to reach other bundle services.
		this.context = context;

		/**
		 * Получаем текущую локаль
		 */
		final IResources resources = new ResourcesImpl();
		// The locale is read once at construction, so later changes arrive only through
		// changeLocale.
		locale = resources.getLocale();

		/**
		 * Создаем окно для вывода формы
		 */		
		jdialog = new JDialog();
	}

	/**
	 * Центрирование формы на рабочем столе
	 * 
	 * @param width
	 *            - ширина
	 * @param height
	 *            - высота
	 */
	protected void formCentering(final int width, final int height) {
		/** Вычисляем координаты для центрирования формы */
		final Dimension screenSize = Toolkit.getDefaultToolkit()
				.getScreenSize();
		// If the form is wider than the screen the result is negative and the dialog starts
		// off-screen; for example a 1200 wide form on a 1024 screen gives x = -88.
		final int locationX = (screenSize.width - width) / 2;
		final int locationY = (screenSize.height - height) / 2;
		// Position and size are set together, so the size passed here replaces any earlier size of
		// the dialog.
		jdialog.setBounds(locationX, locationY, width, height);
	}

	/**
	 * Получение ширины диалога
	 * 
	 * @return - ширина диалога
	 */
	protected int getWidth() {
		// Gives 0 until a size has been set, for example through formCentering.
		return jdialog.getWidth();
	}

	/**
	 * Получение высоты диалога
	 * 
	 * @return - высота диалога
	 */
	protected int getHeight() {
		return jdialog.getHeight();
	}

	/**
	 * Получение контейнера карточки (диалога) на рабочий стол
	 * 
	 * @return - контейнер
	 */
	public JDialog getJDialog() {
		// Created in the constructor, so this is never null until the owner disposes the dialog
		// and drops it.
		return jdialog;
	}
	
	/**
	 * Изменение локали вывода диалога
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
