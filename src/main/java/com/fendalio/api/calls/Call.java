/*
 * Declares an empty public class with no fields or methods.
 */
package com.fendalio.api.calls;

public class Call {
}
