/*
 * Stand-in for the resources bundle, which can't be had here. It reads toolbar.xml and menu.xml
 * from the folder named by the system property weldero.resources (the working directory when it
 * is not set).
 */
package org.weldero.resources;

import java.io.File;
import java.util.Locale;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;

public class ResourcesImpl implements IResources {

	public Locale getLocale() {
		return Locale.getDefault();
	}

	/** @return the toolbar document, or null when the file is missing or does not parse */
	public Document readToolbarStructure() {
		return read("toolbar.xml");
	}

	/** @return the main menu document, or null when the file is missing or does not parse */
	public Document readMenuStructure() {
		return read("menu.xml");
	}

	private Document read(final String name) {
		final File file = new File(System.getProperty("weldero.resources", "."), name);
		if (!file.isFile()) {
			return null;
		}
		try {
			return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(file);
		} catch (Exception e) {
			return null;
		}
	}
}
