package com.mirevio.android.custom;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.widget.ImageButton;

import com.mirevio.android.ptt.R;

/**
 * A button drawn only by its image, with no background.
 * The layout gives one drawable for each state:
 * 	app:resourceNotFocused, app:resourceFocused, app:resourcePressed
 */
public class ImageOnlyButton extends ImageButton {

	public ImageOnlyButton(Context context, AttributeSet attrs) {
		// No default style, so there is no button background unless the layout sets one.
		super(context, attrs, 0);
		
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ImageOnlyButton);
		Drawable notFocused = a.getDrawable(R.styleable.ImageOnlyButton_resourceNotFocused);
		Drawable focused = a.getDrawable(R.styleable.ImageOnlyButton_resourceFocused);
		Drawable pressed = a.getDrawable(R.styleable.ImageOnlyButton_resourcePressed);
		a.recycle();
		
		// The first matching state wins, so pressed comes before focused and the plain image last.
		// Without resourceNotFocused the image from android:src is kept.
		if (notFocused != null) {
			StateListDrawable states = new StateListDrawable();
			if (pressed != null) {
				states.addState(new int[] { android.R.attr.state_pressed }, pressed);
			}
			if (focused != null) {
				states.addState(new int[] { android.R.attr.state_focused }, focused);
			}
			states.addState(new int[] {}, notFocused);
			setImageDrawable(states);
		}
		
		setClickable(true);
	}
}
