package info.oblatia.tetsutomodiaviewer;

import android.content.Context;
import android.widget.HorizontalScrollView;

import java.lang.reflect.Field;

public class ScrollerReplacer {
	
	/**
	 * Replaces scroller instance of {@link android.widget.HorizontalScrollView} with
	 * {@link info.oblatia.tetsutomodiaviewer.DrumSelectorScroller} or
	 * {@link info.oblatia.tetsutomodiaviewer.DrumSelectorOverScroller} instance.
	 * If the scroller instance of {@link android.widget.HorizontalScrollView} is not 
	 * Scroller nor OverScroller instance, replaces nothing and returns null.
	 *  
	 * @param scrollView a {@link android.widget.HorizontalScrollView HorizontalScrollView} instance
	 * @param context a {@link android.content.Context Context} instance
	 * @return a new scroller instance or null
	 */
	static public Flingable replaceScroller(HorizontalScrollView scrollView, Context context) {
		// Matches the field by its type name rather than its field name. The first Scroller or
		// OverScroller field wins.
		for (Field field : HorizontalScrollView.class.getDeclaredFields()) {
			if (field.getType().getName().equals("android.widget.Scroller")) {
				return createScroller(scrollView, context, field.getName(), "info.oblatia.tetsutomodiaviewer.DrumSelectorScroller");
			} else if (field.getType().getName().equals("android.widget.OverScroller")) {
				return createScroller(scrollView, context, field.getName(), "info.oblatia.tetsutomodiaviewer.DrumSelectorOverScroller");
			}
		}
		return null;
	}
	
	static private Flingable createScroller(HorizontalScrollView scrollView, Context context,
			String name, String className) {
		Flingable newScroller = null;
		try {
			Field field = HorizontalScrollView.class.getDeclaredField(name);
			field.setAccessible(true);
			// The named class needs a public (Context) constructor and must implement Flingable.
			newScroller = (Flingable) (Class.forName(className)
					.getConstructor(Context.class).newInstance(context));
			
			field.set(scrollView, newScroller);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return newScroller;
	}

}
