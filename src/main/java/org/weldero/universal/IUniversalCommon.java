/*
 * Holds string constants shared by implementing classes: tag and attribute names for the XML file
 * that stores card component settings, and keys for message-box button labels.
 */
package org.weldero.universal;

public interface IUniversalCommon {

	/**
	 * Теги XML-файла с настройками карточки
	 */
	public final String TAG_components = "Components";
	public final String TAG_component = "Component";
	public final String TAG_form = "Form";
	public final String TAG_width = "width";
	public final String TAG_height = "height";
	public final String TAG_name = "name";
	public final String TAG_clazz = "class";
	public final String TAG_divider = "dividerLocation";
	public final String TAG_columns = "columnsWidth";

	/**
	 * Текст на кнопках оповещения MessageBox
	 */
	public final String BUTTON_OK = "OK";

	/** Надписи кнопок сообщений */
	public final String OptionPane_yes_btn = "OptionPane.yesButtonText";
	/**
	 * These strings are Swing UIManager keys for JOptionPane button labels, so a value put under
	 * each key changes that button's text.
	 */
	public final String OptionPane_no_btn = "OptionPane.noButtonText";
	public final String OptionPane_cancel_btn = "OptionPane.cancelButtonText";
	public final String OptionPane_ok_btn = "OptionPane.okButtonText";
}
