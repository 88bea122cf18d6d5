package org.weldero.universal;

/**
 * Элемент справочника, выводимый в JComboBox
 */
public class Reference {

	/**
	 * The id stays with the item beside its name. Restoring a selection is checked by the name.
	 */
	private int id = -1;
	private String name = null;

	/**
	 * Конструктор
	 * 
	 * @param id
	 *            - идентификатор
	 * @param name
	 *            - наименование
	 */
	public Reference(final int id, final String name) {
		this.id = id;
		this.name = name;
	}

	public int getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	/** The combo box shows the name. */
	@Override
	public String toString() {
		return name;
	}
}
