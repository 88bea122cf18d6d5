/*
 * Stand-in for the widgets bundle's double field, which can't be had here. A JTextField, not a
 * JFormattedTextField: JBCommon saves a formatted field only when its value is a Calendar.
 */
package org.weldero.widgets.numberfields;

import javax.swing.JTextField;

public class DoubleField extends JTextField {

	public void setValue(final double value) {
		setText(String.valueOf(value));
	}
}
