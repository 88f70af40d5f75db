/*
 * Adapter that shows each string of an array in the drawer list item layout. It draws the text
 * with a typeface loaded once from the named asset file and reuses recycled rows.
 */
package com.fendalio;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.androidquery.AQuery;

public class SimpleTextFontArrayAdapter extends ArrayAdapter<String> {

	private LayoutInflater inflater;
	private Typeface font;
	
	public SimpleTextFontArrayAdapter(Context context, String[] data, String fontFileName) {
		super(context, R.layout.drawer_list_item, data);
		inflater = LayoutInflater.from(context);
		// Loaded in the constructor so every row shares one typeface instead of reading the asset
		// for each row.
		font = Typeface.createFromAsset(context.getAssets(), fontFileName);
	}
	
	@Override
	public View getView(int position, View pView, ViewGroup parent) {
		View view = null;
		if (pView == null)
			view = inflater.inflate(R.layout.drawer_list_item, null);
		else
			view = pView;
		AQuery aq = new AQuery(view);
		String item = getItem(position);
		aq.id(R.id.tv_text).text(item).typeface(font);
		
		return view;
	}
}
