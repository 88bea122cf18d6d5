/*
 * Holds what is saved for one named form component. Its simple class name and name identify the
 * entry. The other fields hold whichever state that kind of component has: a divider location,
 * column data, tree rows, checked cells, a selected row or tab, or a text value. Unset string
 * fields stay null and unset int fields stay -1.
 */
package org.weldero.universal;

/**
 * Сохраненные параметры одного компонента живой формы
 */
public class ComponentParams {

	private String clazz = null;
	private String name = null;
	/** Split pane divider location */
	private int location = -1;
	private String columns = null;
	private String pathRows = null;
	private String checked = null;
	/** Selected table row, -1 when none */
	private int selected = -1;
	/** Selected tab, -1 when none */
	private int tab = -1;
	private String value = null;

	/**
	 * Конструктор
	 * 
	 * @param clazz
	 *            - простое имя класса компонента
	 * @param name
	 *            - имя компонента
	 */
	public ComponentParams(final String clazz, final String name) {
		this.clazz = clazz;
		this.name = name;
	}

	public String getClazz() {
		return clazz;
	}

	public String getName() {
		return name;
	}

	public int getLocation() {
		return location;
	}

	public void setLocation(final int location) {
		this.location = location;
	}

	public String getColumns() {
		return columns;
	}

	public void setColumns(final String columns) {
		this.columns = columns;
	}

	public String getPathRows() {
		return pathRows;
	}

	public void setPathRows(final String pathRows) {
		this.pathRows = pathRows;
	}

	public String getChecked() {
		return checked;
	}

	public void setChecked(final String checked) {
		this.checked = checked;
	}

	public int getSelected() {
		return selected;
	}

	public void setSelected(final int selected) {
		this.selected = selected;
	}

	public int getTab() {
		return tab;
	}

	public void setTab(final int tab) {
		this.tab = tab;
	}

	public String getValue() {
		return value;
	}

	public void setValue(final String value) {
		this.value = value;
	}
}
