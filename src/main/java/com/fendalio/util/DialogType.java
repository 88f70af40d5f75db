/*
 * Dialog kinds that DialogFactory.buildDialog can build; each needs a case there.
 */
package com.fendalio.util;

public enum DialogType {
	NO_CONNECTION,
	NO_LOCATION
}
