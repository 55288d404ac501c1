/*
 * Single no-argument callback named for a load-more click action.
 */
package com.bravator.mathcash;

public interface LoadMoreClickListener {
    void onLoadMoreClick();
}
