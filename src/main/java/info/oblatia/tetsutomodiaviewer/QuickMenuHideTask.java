/*
 * Deferred hide for a QuickMenuView: it hides the view and plays translate_bottom_out only while
 * hidePending is still set and the view is visible, so clearing the flag beforehand cancels it.
 */
package info.oblatia.tetsutomodiaviewer;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

class QuickMenuHideTask implements Runnable
{
	final QuickMenuView view;

	QuickMenuHideTask( QuickMenuView view )
	{
		this.view = view;
	}

	@Override
	public void run()
	{
		if( this.view.hidePending && this.view.getVisibility() == View.VISIBLE ) {
			this.view.hidePending = false;
			this.view.setVisibility( View.INVISIBLE );
			Animation animation = AnimationUtils.loadAnimation( this.view.context, R.anim.translate_bottom_out );
			this.view.startAnimation( animation );
		}
		return;
	}
}
