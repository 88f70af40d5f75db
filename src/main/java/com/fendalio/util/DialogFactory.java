/*
 * Maps a DialogType to a new instance of the matching DefaultAlertDialog subclass.
 */
package com.fendalio.util;

import com.fendalio.exceptions.DialogNotFoundException;

public class DialogFactory {
	
	public static DefaultAlertDialog buildDialog(DialogType dialogType){
		
		DefaultAlertDialog defaultDialog = null;
		
		switch(dialogType) {
		case NO_CONNECTION:
			defaultDialog = new NoConnectionDialog();
			break;
			
		case NO_LOCATION:
			defaultDialog = new NoLocationDialog();
			break;

		// A type without its own case has its DialogNotFoundException printed, and the caller gets
		// null back.
		default:
			try {
				throw new DialogNotFoundException(dialogType.toString());
			} catch (DialogNotFoundException e) {
				e.printStackTrace();
			}
			break;
		}
		
		return defaultDialog;
	}
}
