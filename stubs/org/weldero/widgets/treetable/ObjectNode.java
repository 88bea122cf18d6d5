/*
 * Stand-in for the widgets bundle's tree table node, which can't be had here: a named node.
 */
package org.weldero.widgets.treetable;

import javax.swing.tree.DefaultMutableTreeNode;

public class ObjectNode extends DefaultMutableTreeNode {

	public ObjectNode(final String name) {
		super(name);
	}

	/** @return the child nodes, in order */
	public ObjectNode[] getChildren() {
		final ObjectNode[] nodes = new ObjectNode[getChildCount()];
		for (int i = 0; i < nodes.length; i++) {
			nodes[i] = (ObjectNode) getChildAt(i);
		}
		return nodes;
	}
}
