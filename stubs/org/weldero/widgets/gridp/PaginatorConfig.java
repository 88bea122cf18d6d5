/*
 * Stand-in for the widgets bundle's paginator settings, which can't be had here.
 */
package org.weldero.widgets.gridp;

public class PaginatorConfig {

	/** The page shown, counted from 1 */
	private int page = 1;

	public int getPage() {
		return page;
	}

	public void setPage(final int page) {
		this.page = page;
	}
}
