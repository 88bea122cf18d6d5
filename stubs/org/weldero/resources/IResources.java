/*
 * Stand-in for the resources bundle's interface, which can't be had here.
 */
package org.weldero.resources;

import java.util.Locale;

public interface IResources {

	/** @return the locale of the user interface */
	Locale getLocale();
}
