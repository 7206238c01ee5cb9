/*
 * Resizes an activity's first content child to fit the part of the window the soft keyboard leaves
 * visible. A global layout listener measures the visible frame after every layout pass and, only
 * when its height has changed, sets the child's layout height and requests a new layout.
 */
package com.braratra;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

public class AndroidBug5497Workaround {

	// To use this class, simply invoke assistActivity() on an Activity that already has its content view set.

	public static void assistActivity (Activity activity) {
		new AndroidBug5497Workaround(activity);
	}

	private View contentView;
	private int lastVisibleHeight;
	private int visibleTop;
	private FrameLayout.LayoutParams contentLayoutParams;

	private AndroidBug5497Workaround(Activity activity) {
		FrameLayout content = activity.findViewById(android.R.id.content);
		contentView = content.getChildAt(0);
		contentView.getViewTreeObserver().addOnGlobalLayoutListener(
				new ViewTreeObserver.OnGlobalLayoutListener() {
					@Override
					public void onGlobalLayout() {
						resizeContent();
					}
				});
		contentLayoutParams = (FrameLayout.LayoutParams) contentView.getLayoutParams();
	}

	private int computeVisibleHeight() {
		Rect r = new Rect();
		contentView.getWindowVisibleDisplayFrame(r);
		visibleTop = r.top;
		return (r.bottom - visibleTop);
	}

	private void resizeContent() {
		int visibleHeight = computeVisibleHeight();
		// Skipping an unchanged height keeps the requestLayout below from re-running this work on
		// every later layout pass.
		if (visibleHeight == lastVisibleHeight) {
			return;
		}

		int rootViewHeight = contentView.getRootView().getHeight();
		int keyboardHeight = rootViewHeight - visibleHeight;
		// More than a quarter of the root hidden counts as a keyboard: root 2000 and visible 1200
		// give 800 > 500, so the height becomes 1200; otherwise the child spans from the frame top
		// to the root's bottom.
		if (keyboardHeight > rootViewHeight / 4) {
			contentLayoutParams.height = visibleHeight;
		} else {
			contentLayoutParams.height = rootViewHeight - visibleTop;
		}
		contentView.requestLayout();
		lastVisibleHeight = visibleHeight;
	}
}
