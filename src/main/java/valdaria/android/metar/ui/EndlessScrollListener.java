package valdaria.android.metar.ui;

import android.widget.AbsListView;

/**
 * Asks for the next page of a list as the user scrolls towards its end. Page 0 is the list's
 * first fill, so the pages asked for are 1, 2, ..., each once: after asking, it waits until the
 * list grows. When the list shrinks, a new fill has begun and the count starts again from 1.
 */
public abstract class EndlessScrollListener implements AbsListView.OnScrollListener {
    /**
     * Rows still below the visible ones when the next page is asked for.
     */
    private static final int VISIBLE_THRESHOLD = 5;
    private int mPage = 0;
    private int mPreviousTotalItemCount = 0;
    private boolean mLoading = false;

    public EndlessScrollListener() {
    }

    /**
     * Loads the given page and adds it to the list.
     *
     * @param page            the page, 1 for the first one after the list's first fill
     * @param totalItemsCount the rows in the list when asked
     */
    public abstract void onLoadMore(int page, int totalItemsCount);

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (totalItemCount < mPreviousTotalItemCount) {
            mPage = 0;
            mLoading = false;
        } else if (totalItemCount > mPreviousTotalItemCount) {
            mLoading = false;
        }
        mPreviousTotalItemCount = totalItemCount;
        // firstVisibleItem > 0: only a list scrolled down asks, not one shown from its top (an
        // empty list with just its header, or a short list that fits the screen).
        if (!mLoading && firstVisibleItem > 0
                && firstVisibleItem + visibleItemCount + VISIBLE_THRESHOLD >= totalItemCount) {
            mLoading = true;
            mPage++;
            onLoadMore(mPage, totalItemCount);
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }
}
