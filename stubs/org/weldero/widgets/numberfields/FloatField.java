/*
 * Stand-in for the widgets bundle's float field, which can't be had here. A JTextField, not a
 * JFormattedTextField: JBCommon saves a formatted field only when its value is a Calendar.
 */
package org.weldero.widgets.numberfields;

import javax.swing.JTextField;

public class FloatField extends JTextField {

	public void setValue(final float value) {
		setText(String.valueOf(value));
	}
}
