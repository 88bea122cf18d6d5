/*
 * Stand-in for the widgets bundle's paginator, which can't be had here. It is not a JPanel:
 * JBCommon walks into every JPanel, so a JPanel would never be saved as a Paginator.
 */
package org.weldero.widgets.gridp;

import javax.swing.JComponent;

public class Paginator extends JComponent {

	private final PaginatorConfig config = new PaginatorConfig();

	public PaginatorConfig getConfig() {
		return config;
	}
}
