/*
 * Computes per-item offsets so grid cells get equal spacing, splitting each gap between
 * neighbouring columns according to column index.
 */
package com.talsavia.book.mainpage;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class GridSpacingItemDecoration extends RecyclerView.ItemDecoration {

	private int mSpanCount;
	private int mSpacing;
	private boolean mIncludeEdge;

	public GridSpacingItemDecoration(int spanCount, int spacing, boolean includeEdge) {
		this.mSpanCount = spanCount;
		this.mSpacing = spacing;
		this.mIncludeEdge = includeEdge;
	}

	@Override
	public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
		final int position = parent.getChildAdapterPosition(view);
		final int column = position % mSpanCount;

		if (mIncludeEdge) {
			// With three columns and spacing 30: column 0 gets left 30, right 10; column 1 gets 20
			// and 20; column 2 gets 10 and 30. Every inner gap and both outer edges come to 30.
			outRect.left = mSpacing - column * mSpacing / mSpanCount;
			outRect.right = (column + 1) * mSpacing / mSpanCount;

			// Only the first row gets top space; later rows rely on the bottom space of the row
			// above.
			if (position < mSpanCount) {
				outRect.top = mSpacing;
			}
			outRect.bottom = mSpacing;
		} else {
			// Without edges the outer sides get zero, while each inner gap still sums to mSpacing.
			outRect.left = column * mSpacing / mSpanCount;
			outRect.right = mSpacing - (column + 1) * mSpacing / mSpanCount;

			if (position >= mSpanCount) {
				outRect.top = mSpacing;
			}
		}
	}
}
