/*
 * Checked exception with no message or cause; its only constructor passes nothing to Exception.
 */
package com.fendalio.exceptions;

public class RestUrlParameterException extends Exception {
	
	public RestUrlParameterException() {
		super();
	}
	
	
}
