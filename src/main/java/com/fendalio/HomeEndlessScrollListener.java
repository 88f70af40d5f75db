/*
 * Scroll listener that, whenever the base class signals the list end is near, asks the downloads
 * singleton for page currentPage and posts results to the handler.
 */
package com.fendalio;

import android.os.Handler;

import com.fendalio.core.EndlessScrollListener;
import com.fendalio.managers.DownloadsManager;

public class HomeEndlessScrollListener extends EndlessScrollListener {

	private Handler handler;
	
	public HomeEndlessScrollListener(Handler handler, int visibleThreshold) {
		super(visibleThreshold);
		this.handler = handler;
	}
	
	@Override
	public void loadMore() {
		super.loadMore();		
		DownloadsManager.getInstance().downloadNewPage(handler, currentPage, "");
	}
}
