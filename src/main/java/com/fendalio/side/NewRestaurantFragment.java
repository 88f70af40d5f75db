/*
 * Sends a form for suggesting a new restaurant to a feedback endpoint. onCreateView inflates the
 * layout, keeps the host HomeActivity and binds the send button to sendRequest. sendRequest reads
 * four text fields, checks that name and locality are filled in, and issues a GET request. The
 * JSON reply's "status" field decides between a success toast followed by leaving the screen, or a
 * failure toast.
 */
package com.fendalio.side;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.fendalio.HomeActivity;
import com.fendalio.R;
import com.fendalio.core.DefaultFragment;
import com.fendalio.core.StringToolkit;

import org.json.JSONException;
import org.json.JSONObject;

public class NewRestaurantFragment extends DefaultFragment {
	
	private HomeActivity activity;
	private AQuery aQuery;

	public NewRestaurantFragment() {
		
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_new_restaurant, null);
		
		activity =  (HomeActivity)getSherlockActivity();
		
		aQuery = new AQuery(view);
		aQuery.id(R.id.button_send).clicked(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				sendRequest();
			}
		});
		
		return view;
	}
	
	/**
	 * Each field is passed through StringToolkit.textEncode before it is joined into the query
	 * string, so an empty address or email still appears as an empty parameter.
	 */
	private void sendRequest(){
		String name = aQuery.id(R.id.et_name).getText().toString();
		String locality = aQuery.id(R.id.et_locality).getText().toString();
		String address = aQuery.id(R.id.et_address).getText().toString();
		String email = aQuery.id(R.id.et_email).getText().toString();
		
		String url = "https://www.restaurants-app.example/api/restaurants-feedback?type=new&name="+StringToolkit.textEncode(name)+"&locality="+StringToolkit.textEncode(locality)+"&address="+StringToolkit.textEncode(address)+"&email="+StringToolkit.textEncode(email);
		
		// Text is compared with "" without trimming, so a name made only of spaces passes.
		if(!name.equals("") && !locality.equals("")){
			AQuery aQuery = new AQuery(getSherlockActivity());

			AjaxCallback<JSONObject> callBack = new AjaxCallback<JSONObject>() {

				@Override
				public void callback(String url, JSONObject json, AjaxStatus status) {

					// A null reply shows nothing. Any status other than "OK" gets the failure
					// toast, and a missing "status" key throws JSONException, which is only
					// printed.
					if(json!=null){
						try {
							String requestStatus = json.getString("status");
							if(requestStatus.equals("OK")){
								activity.createCustomToast(getString(R.string.toast_nres_report_received));
								activity.onBackPressed();
							}else{
								activity.createCustomToast(getString(R.string.toast_nres_report_failed));
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}
			};

			aQuery.ajax(url, JSONObject.class, callBack);
			
		}else{
			activity.createCustomToast(getString(R.string.toast_nres_required_fields));
		}
	}
}
