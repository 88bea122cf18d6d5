/*
 * Stand-in for the widgets bundle's tree table, which can't be had here: a JTable whose rows
 * are the visible rows of a JTree over an ObjectModel, one column with the node's name.
 */
package org.weldero.widgets.treetable;

import javax.swing.JTable;
import javax.swing.JTree;
import javax.swing.event.TreeExpansionEvent;
import javax.swing.event.TreeExpansionListener;
import javax.swing.table.AbstractTableModel;

public class JTreeTable extends JTable {

	private final JTree tree;

	public JTreeTable(final ObjectModel model) {
		tree = new JTree(model);
		final AbstractTableModel rows = new AbstractTableModel() {
			public int getRowCount() {
				return tree.getRowCount();
			}

			public int getColumnCount() {
				return 1;
			}

			public Object getValueAt(final int row, final int column) {
				return tree.getPathForRow(row).getLastPathComponent();
			}
		};
		tree.addTreeExpansionListener(new TreeExpansionListener() {
			public void treeExpanded(final TreeExpansionEvent event) {
				rows.fireTableDataChanged();
			}

			public void treeCollapsed(final TreeExpansionEvent event) {
				rows.fireTableDataChanged();
			}
		});
		setModel(rows);
	}

	public JTree getTree() {
		return tree;
	}

	/**
	 * Selects a node by the tree rows along its path, e.g. {0, 3, 4}.
	 * 
	 * @param rows - the rows from the root down, each counted with the path above it expanded
	 * @param expand - expand along the path first; without it only the last row is selected
	 */
	public void selectRow(final int[] rows, final boolean expand) {
		if (expand) {
			for (int i = 0; i < rows.length - 1; i++) {
				tree.expandRow(rows[i]);
			}
		}
		final int last = rows[rows.length - 1];
		tree.setSelectionRow(last);
		getSelectionModel().setSelectionInterval(last, last);
	}
}
