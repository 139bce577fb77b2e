// Stand-in for the SlidingMenu library (com.jeremyfeinstein.slidingmenu), which no registry serves:
// a plain view holding the activity's content with a menu pane over it, shown or hidden by toggle(),
// with no dragging, shadow or animation.
package com.jeremyfeinstein.slidingmenu.lib;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class SlidingMenu extends FrameLayout {
	public static final int SLIDING_CONTENT = 1;

	private View menu;

	public SlidingMenu(Context context) {
		super(context);
	}

	/** Moves the activity's content into this view and puts this view in its place. */
	public void attachToActivity(Activity activity, int slideStyle) {
		// slideStyle is ignored here; the library's SLIDING_WINDOW would wrap the window decor
		// instead.
		ViewGroup content = activity.findViewById(android.R.id.content);
		while (content.getChildCount() > 0) {
			View child = content.getChildAt(0);
			content.removeViewAt(0);
			addView(child);
		}
		content.addView(this);
	}

	/** Inflates the menu pane, hidden until toggle() shows it. */
	public void setMenu(int layout) {
		menu = LayoutInflater.from(getContext()).inflate(layout, this, false);
		menu.setVisibility(View.GONE);
		addView(menu);
	}

	public void toggle() {
		if (menu != null)
			menu.setVisibility(menu.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
	}
}
