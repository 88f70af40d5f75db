/*
 * Requests further result pages as the list scrolls: after the base listener's loadMore, it asks
 * DownloadsManager for currentPage with the saved keyword, replying to the results handler.
 */
package com.fendalio.results;

import android.os.Handler;

import com.fendalio.core.EndlessScrollListener;
import com.fendalio.managers.DownloadsManager;

public class ResultsEndlessScrollListener extends EndlessScrollListener {

	private Handler handler;
	private String keyword;

	public ResultsEndlessScrollListener(Handler handler, int visibleThreshold, String keyword) {
		super(visibleThreshold);
		this.handler = handler;
		this.keyword = keyword;
	}

	@Override
	public void loadMore() {
		super.loadMore();
		DownloadsManager.getInstance().downloadNewPage(handler, currentPage, keyword);
	}


}
