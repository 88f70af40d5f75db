/*
 * Declares an abstract class with no members for subclasses to inherit.
 */
package com.fendalio.api.base;

public abstract class RestClient {
}
