/*
 * Checked exception whose message wraps the given text as "The dialog <text> does not exist."
 */
package com.fendalio.exceptions;

public class DialogNotFoundException extends Exception {
	private static final long serialVersionUID = 676398325128049962L;

	public DialogNotFoundException(String message) {
		super("The dialog " + message + " does not exist.");
	}
}
