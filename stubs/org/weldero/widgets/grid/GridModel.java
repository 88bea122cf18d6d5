/*
 * Stand-in for the widgets bundle's grid model, which can't be had here:
 * a table model whose check-box column holds Boolean cells.
 */
package org.weldero.widgets.grid;

import javax.swing.table.DefaultTableModel;

public class GridModel extends DefaultTableModel {

	private final int checkBoxEditorColumn;

	/**
	 * @param columnNames - column titles
	 * @param rowCount - number of rows
	 * @param checkBoxEditorColumn - index of the check-box column, -1 for none
	 */
	public GridModel(final Object[] columnNames, final int rowCount, final int checkBoxEditorColumn) {
		super(columnNames, rowCount);
		this.checkBoxEditorColumn = checkBoxEditorColumn;
		if (checkBoxEditorColumn >= 0) {
			for (int row = 0; row < rowCount; row++) {
				setValueAt(Boolean.FALSE, row, checkBoxEditorColumn);
			}
		}
	}

	/** @return index of the check-box column, -1 when there is none */
	public int getCheckBoxEditorColumn() {
		return checkBoxEditorColumn;
	}

	@Override
	public Class<?> getColumnClass(final int column) {
		return column == checkBoxEditorColumn ? Boolean.class : Object.class;
	}
}
