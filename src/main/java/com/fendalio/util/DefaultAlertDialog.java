package com.fendalio.util;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.actionbarsherlock.app.SherlockDialogFragment;

/**
 * Base of the warning dialogs built by DialogFactory. Subclasses call super.onCreateView, which
 * drops the dialog's title, and then inflate their own view.
 */
public class DefaultAlertDialog extends SherlockDialogFragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
		return null;
	}
}
