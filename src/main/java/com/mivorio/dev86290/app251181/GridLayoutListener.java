/*
 * Sizes a grid of square cells once the grid view has been laid out, because its width is only
 * known then. It stores the cell size and column count on the activity, detaches itself, sets the
 * columns, marks layout as done and attaches the adapter if one exists.
 */
package com.mivorio.dev86290.app251181;

import android.content.res.Configuration;
import android.view.Display;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.GridView;

final class GridLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
	final Flickr3208 activity;

	GridLayoutListener(Flickr3208 mainActivity) {
		this.activity = mainActivity;
	}

	@Override
	public final void onGlobalLayout() {
		GridView gridView = (GridView)this.activity.findViewById(R.id.gridview);
		if (gridView != null) {
			// Twice a 4dp margin rounded to pixels: at density 1.5 this is (int) 6.5 = 6, times 2
			// = 12 px.
			int spacing = ((int)((this.activity.getResources().getDisplayMetrics().density * 4.0f) + 0.5f)) * 2;
			int availableWidth = gridView.getWidth() - spacing;
			// In landscape the cell size is also capped by a quarter of the
			// display height.
			if (this.activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
				Display display = ((WindowManager)this.activity.getSystemService("window")).getDefaultDisplay();
				this.activity.cellSize = Math.min(availableWidth / 4, (display.getHeight() - spacing) / 4);
			} else {
				this.activity.cellSize = Math.min(availableWidth / 4, availableWidth / 4);
			}
			this.activity.numColumns = availableWidth / this.activity.cellSize;
			// Rounds the column count up when the fraction is over a half: 1800 px with 380 px
			// cells gives 4, and since 4.5 < 4.74 it becomes 5.
			if (this.activity.numColumns + 0.5 < (double) availableWidth / this.activity.cellSize) {
				this.activity.numColumns++;
			}
			// Recomputed from the full width, spacing included, so the chosen columns fill the
			// view.
			this.activity.cellSize = gridView.getWidth() / this.activity.numColumns;
			if (this.activity.adapter != null) {
				this.activity.adapter.setItemSize(this.activity.cellSize, this.activity.cellSize);
			}
			// Removed before the grid is changed, so the relayout these calls cause does not run
			// this pass again.
			gridView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
			gridView.setNumColumns(this.activity.numColumns);
			this.activity.layoutDone = true;
			if (this.activity.adapter != null) {
				gridView.setAdapter(this.activity.adapter);
			}
		}
	}
}
