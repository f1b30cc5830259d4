// Stand-in for the Plus "+1" button: a frame holding one plain "+1" button for a URL.
package com.google.android.gms.plus;

import android.content.Context;
import android.graphics.Color;
import android.widget.Button;
import android.widget.FrameLayout;

public class PlusOneButton extends FrameLayout {
	private int size;

	public PlusOneButton(Context c) { super(c); }

	public void setSize(int size) { this.size = size; }

	/** Replaces the children with one "+1" button tagged with url. */
	public void initialize(String url, int requestCode) {
		removeAllViews();
		Button b = new Button(getContext());
		b.setText("+1");
		b.setTag(url);
		b.setContentDescription(url);
		b.setTextColor(Color.WHITE);
		b.setBackgroundColor(Color.RED);
		addView(b, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
	}
}
