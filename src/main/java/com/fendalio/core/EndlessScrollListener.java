/*
 * Scroll listener for paged lists: near the end of the list it calls loadMore once, then waits for
 * the item count to grow before it can fire again.
 */
package com.fendalio.core;

import android.widget.AbsListView;

public abstract class EndlessScrollListener implements AbsListView.OnScrollListener {

	protected int visibleThreshold = 0;
	protected int currentPage = 0;
	protected int previousTotal = 0;
	/**
	 * Starts true, so the first batch of items counts as page 1 before any loadMore.
	 */
	protected boolean loading = true;
	
	public EndlessScrollListener(int visibleThreshold) {
		this.visibleThreshold = visibleThreshold;
	}
	
	public void loadMore() { }
	
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
			int totalItemCount) {
		if (loading) {
	        if (totalItemCount > previousTotal) {
	            loading = false;
	            previousTotal = totalItemCount;
	            currentPage++;
	        }
	    }
	    // With threshold 5, 20 items, 10 visible and first visible 5, the check is 10 <= 10, so
	    // loading starts.
	    if (!loading && (totalItemCount - visibleItemCount)<=(firstVisibleItem + visibleThreshold)) {	
	        loading = true;
	        loadMore();
	    }
	}
	
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}
}
