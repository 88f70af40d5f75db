/*
 * Declares an empty public class with no fields or methods.
 */
package com.fendalio.api.base;

public class GlobalState {
}
