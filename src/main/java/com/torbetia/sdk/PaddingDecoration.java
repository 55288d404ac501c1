/*
 * Gives every row of the wall the same margin by returning fixed offsets from getItemOffsets. The
 * dp sizes are converted to pixels once, in the constructor, using the display density of the
 * given resources.
 */
package com.torbetia.sdk;

import android.content.res.Resources;
import android.graphics.Rect;
import android.util.TypedValue;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Spaces the rows of the wall: a vertical and a horizontal padding around each row, in dp.
 */
class PaddingDecoration extends RecyclerView.ItemDecoration {
    private final int mVertical;
    private final int mHorizontal;

    PaddingDecoration(Resources aResources, int aVerticalDp, int aHorizontalDp) {
        mVertical = toPx(aResources, aVerticalDp);
        mHorizontal = toPx(aResources, aHorizontalDp);
    }

    private static int toPx(Resources aResources, int aDp) {
        // The cast truncates: 3 dp at density 1.5 is 4.5 px and becomes 4.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, aDp, aResources.getDisplayMetrics());
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // Because each row also gets the vertical padding above and below, two neighbouring rows
        // end up twice that far apart.
        outRect.set(mHorizontal, mVertical, mHorizontal, mVertical);
    }
}
