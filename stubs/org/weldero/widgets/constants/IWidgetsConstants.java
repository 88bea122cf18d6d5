/*
 * Stand-in for the widgets bundle's constants interface, which can't be had here.
 * No member of it is used by this library, so it is empty.
 */
package org.weldero.widgets.constants;

public interface IWidgetsConstants {
}
