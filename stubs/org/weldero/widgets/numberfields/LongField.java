/*
 * Stand-in for the widgets bundle's long field, which can't be had here. A JTextField, not a
 * JFormattedTextField: JBCommon saves a formatted field only when its value is a Calendar.
 */
package org.weldero.widgets.numberfields;

import javax.swing.JTextField;

public class LongField extends JTextField {

	public void setValue(final long value) {
		setText(String.valueOf(value));
	}
}
