package info.oblatia.tetsutomodiaviewer;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageButton;

/**
 * Image button placed in a list row (the favourite row's delete button). It takes no focus, so the
 * row itself stays clickable, and it does not show the row's pressed state as its own.
 */
public class ListItemImageButton extends ImageButton {

	public ListItemImageButton(Context context) {
		super(context);
		setFocusable(false);
	}

	public ListItemImageButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		setFocusable(false);
	}

	public ListItemImageButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setFocusable(false);
	}

	@Override
	public void setPressed(boolean pressed) {
		// A press of the row reaches its children too; only a press on the button itself counts.
		if (pressed && getParent() instanceof View && ((View) getParent()).isPressed()) {
			return;
		}
		super.setPressed(pressed);
	}
}
