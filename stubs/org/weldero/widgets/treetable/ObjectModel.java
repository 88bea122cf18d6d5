/*
 * Stand-in for the widgets bundle's tree table model, which can't be had here: a tree model
 * whose root is an ObjectNode.
 */
package org.weldero.widgets.treetable;

import javax.swing.tree.DefaultTreeModel;

public class ObjectModel extends DefaultTreeModel {

	public ObjectModel(final ObjectNode root) {
		super(root);
	}
}
