/*
 * Holds the JSON key "controls" as a shared constant.
 */
package com.solrafen.snappii.config.parsers;

abstract class ControlProperty {

	public static String CONTROLS = "controls";

}
