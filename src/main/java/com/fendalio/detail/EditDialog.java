/*
 * Dialog that sends feedback about one restaurant, identified by the nid that newInstance stores
 * in its arguments. onCreateView fills a spinner with a prompt entry followed by the feedback
 * option names, and the send button calls sendReport. sendReport checks the form and sends it as a
 * GET request through AQuery. The JSON reply's status picks a success or failure toast on the host
 * activity. onCreate casts that host to DefaultFragmentActivity, so the dialog has to be shown
 * from such an activity.
 */
package com.fendalio.detail;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ArrayAdapter;

import com.actionbarsherlock.app.SherlockDialogFragment;
import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.fendalio.R;
import com.fendalio.core.DefaultFragmentActivity;
import com.fendalio.core.FeedbackOption;
import com.fendalio.core.StringToolkit;
import com.fendalio.managers.ResourcesManager;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class EditDialog extends SherlockDialogFragment {

	private String nid;
	private AQuery aQuery;
	/**
	 * Same list the spinner shows, but offset by one, because spinner position 0 is the prompt.
	 */
	private ArrayList<FeedbackOption> optionsList;
	private DefaultFragmentActivity activity;
	
	public static EditDialog newInstance(String nid) {
		EditDialog dialog = new EditDialog();
		
		Bundle bundle = new Bundle();
		bundle.putString("nid", nid);
		dialog.setArguments(bundle);
		
		return dialog;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The nid is read from the arguments rather than a constructor, so it is still there when
		// the fragment is re-created.
		nid = getArguments().getString("nid");
		activity = (DefaultFragmentActivity) getSherlockActivity();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE); 
		View view = inflater.inflate(R.layout.dialog_edit, container);
		aQuery = new AQuery(view);
		optionsList = ResourcesManager.getInstance().getFeedbackOptions();
		
		ArrayList<String> spinnerArray = new ArrayList<String>();
	    // The prompt is added first, so spinner position 0 never maps to a feedback option.
	    spinnerArray.add(getString(R.string.spinner_feedback_default));
	    for(int i = 0; i< optionsList.size(); i++){
	    	spinnerArray.add(optionsList.get(i).getName());
	    }
	    ArrayAdapter<String> spinnerArrayAdapter = 
	    		new ArrayAdapter<String>(this.getSherlockActivity(), android.R.layout.simple_spinner_dropdown_item, spinnerArray);
	    aQuery.id(R.id.spinner).adapter(spinnerArrayAdapter);
	    
	    aQuery.id(R.id.button_send).clicked(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				sendReport();
			}
		});
		
		return view;
	}
	
	private void sendReport() {
		int spinnerItemPosition = aQuery.id(R.id.spinner).getSelectedItemPosition();
		String message = aQuery.id(R.id.et_message).getText().toString();
		String email = aQuery.id(R.id.et_email).getText().toString();
		
		// Sending needs a real option and a non-empty message; the email may be empty. Example:
		// spinner position 3 maps to optionsList index 2.
		if(spinnerItemPosition!=0 && !message.equals("")){
			
			String typePostfix = "";
			
			try{
				// If the option lookup throws, the type parameter is left out of the request.
				typePostfix = "&type=" + optionsList.get(spinnerItemPosition-1).getTag();
			}catch(Exception e) {
				;
			}
			
			String url = "https://www.feedback-host.example/api/restaurants-feedback?nid=" + nid + typePostfix
					+ "&message=" + StringToolkit.textEncode(message) + "&email=" + StringToolkit.textEncode(email);
			
			// A separate AQuery bound to the activity runs the request; the field instance is
			// bound to the dialog's view.
			AQuery aQuery = new AQuery(this.getSherlockActivity());
			aQuery.ajax(url, JSONObject.class, new AjaxCallback<JSONObject>(){
				
				@Override
				public void callback(String url, JSONObject json, AjaxStatus status) {
					try{
						
						// Only a non-null reply shows a toast and dismisses the dialog; a null
						// reply leaves the dialog open with no message. A reply without "status"
						// throws JSONException, which is printed, and the dialog also stays open.
						if(json!=null){
							if(json.getString("status").equals("OK")){
								activity.createCustomToast(getString(R.string.feedback_received));
							} else {
								activity.createCustomToast(getString(R.string.feedback_failed));
							}
							EditDialog.this.dismiss();
						}
					}catch(JSONException e){
						e.printStackTrace();
					}
				}
			});
			
		} else {
			activity.createCustomToast(getString(R.string.toast_edit_dialog_required_fields));
		}
		
	}
		
}
