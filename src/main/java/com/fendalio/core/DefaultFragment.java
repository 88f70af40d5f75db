/*
 * A SherlockFragment subclass that adds no fields, methods or overrides.
 */
package com.fendalio.core;

import com.actionbarsherlock.app.SherlockFragment;

public class DefaultFragment extends SherlockFragment {
}
