/*
 * Declares an empty public interface; implementing it requires no methods.
 */
package com.fendalio.api.base;

public interface JSONError {
}
