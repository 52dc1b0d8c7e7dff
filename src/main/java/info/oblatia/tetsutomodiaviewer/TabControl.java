/*
 * Strip of tab buttons and action buttons whose direction follows its parent LinearLayout: a
 * vertical parent gets a row of square cells, a horizontal parent a column. onMeasure and onLayout
 * compute the same cell size. The play, switch-bound and switch-header buttons share the far end
 * slot, with the current-time button beside it. updateTabButtons hides tabs by the MainActivity
 * level checks, marks the TabView matching the main view as selected, and sets each action
 * button's visibility; each tab case leaves at most one of the three end-slot buttons visible. The
 * parent must be a LinearLayout, or the casts in onMeasure and onLayout fail.
 */
package info.oblatia.tetsutomodiaviewer;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ToggleButton;

public class TabControl extends ViewGroup {

	int backgroundColor;
	int tabHeight;

	public TabControl(Context context) {
		super(context);
		init(context, null, 0);
	}

	public TabControl(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context, attrs, 0);
	}

	public TabControl(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context, attrs, defStyle);
	}

	private void init(Context context, AttributeSet attrs, int defStyle) {
		setWillNotDraw(false);

		// テーマの背景色を取得した後、黒で上書きして設定
        TypedValue typedValue = new TypedValue();
        context.getTheme().resolveAttribute(android.R.attr.colorBackground, typedValue, true);
		backgroundColor = getResources().getColor(typedValue.resourceId);
		backgroundColor = Color.BLACK;
		setBackgroundColor(backgroundColor);

		// Tab height in pixels: 48 scaled by AppUtils.getDisplayDensity.
		tabHeight = (int) (48 * AppUtils.getDisplayDensity(context));
	}

	private int toTabId(int viewID) {
		// Any other view id gives -1, which falls into no case of the switch in updateTabButtons,
		// leaving the action buttons as they were.
		int tabID = -1;
		switch(viewID) {
		case R.id.diagram_view:
			tabID = R.id.tab_diagram;
			break;
		case R.id.station_view:
			tabID = R.id.tab_station_timetable;
			break;
		case R.id.outbound_view:
			tabID = R.id.tab_timetable_outbound;
			break;
		case R.id.inbound_view:
			tabID = R.id.tab_timetable_inbound;
			break;
		}
		return tabID;
	}

	public void selectTab(int mainViewId) {
		// Passes playing as false, so on the diagram tab at premium level the play button is shown
		// unchecked.
		updateTabButtons(mainViewId, false);
	}

	public void updateTabButtons(int mainViewId, boolean playing) {
		// Trial level hides the station tab; basic level, checked only inside the trial branch,
		// also hides both timetable tabs.
		if(MainActivity.isTrialLevel()) {
			View stationTab = findViewById(R.id.tab_station_timetable);
			if(stationTab != null) stationTab.setVisibility(View.GONE);
			if(MainActivity.isBasicLevel()) {
				View outboundTab = findViewById(R.id.tab_timetable_outbound);
				if(outboundTab != null) outboundTab.setVisibility(View.GONE);
				View inboundTab = findViewById(R.id.tab_timetable_inbound);
				if(inboundTab != null) inboundTab.setVisibility(View.GONE);
			}
		}
		int tabId = toTabId(mainViewId);
		for(int i = 0; i<getChildCount(); i++) {
			View button = getChildAt(i);
			// Only TabView children change selection; the action buttons are skipped.
			if(button instanceof TabView) {
				if(button.getId() == tabId) {
					button.setSelected(true);
				}else{
					button.setSelected(false);
				}
			}
		}
		// 一時停止ボタンの表示を必要に応じて変更
		ToggleButton playButton = (ToggleButton)findViewById(R.id.play_button);
		View currentTimeButton = findViewById(R.id.current_time_button);
		View switchBoundButton = findViewById(R.id.switch_bound_button);
		View switchHeaderButton = findViewById(R.id.switch_headertype_button);

		switch(tabId) {
		case R.id.tab_diagram:
			if(MainActivity.isPremiumLevel()) {
				if(playButton != null) playButton.setVisibility(View.VISIBLE);
				// While playing, the play button is checked and the current-time button hidden;
				// otherwise the reverse.
				if(playing) {
					if(playButton != null) playButton.setChecked(true);
					if(currentTimeButton != null) currentTimeButton.setVisibility(View.INVISIBLE);
				}else{
					if(playButton != null) playButton.setChecked(false);
					if(currentTimeButton != null) currentTimeButton.setVisibility(View.VISIBLE);
				}

			}else{
				if(playButton != null) playButton.setVisibility(View.GONE);
				// Below premium the play button is removed, and current time is shown except at
				// trial level.
				if(currentTimeButton != null) currentTimeButton.setVisibility(MainActivity.isTrialLevel() ? View.GONE : View.VISIBLE);
			}
			if(switchBoundButton != null) switchBoundButton.setVisibility(View.GONE);
			if(switchHeaderButton != null) switchHeaderButton.setVisibility(View.GONE);
			break;
		case R.id.tab_timetable_outbound:
		case R.id.tab_timetable_inbound:
			if(playButton != null) playButton.setVisibility(View.GONE);
			if(currentTimeButton != null) currentTimeButton.setVisibility(View.GONE);
			if(switchBoundButton != null) switchBoundButton.setVisibility(View.GONE);
			if(switchHeaderButton != null) switchHeaderButton.setVisibility(MainActivity.isLicensedLevel() ? View.VISIBLE : View.GONE);
			break;
		case R.id.tab_station_timetable:
			if(playButton != null) playButton.setVisibility(View.GONE);
			if(currentTimeButton != null) currentTimeButton.setVisibility(MainActivity.isTrialLevel() ? View.GONE : View.VISIBLE);
			if(switchBoundButton != null) switchBoundButton.setVisibility(View.VISIBLE);
			if(switchHeaderButton != null) switchHeaderButton.setVisibility(View.GONE);
			break;
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int tabLayout = ((LinearLayout)(getParent())).getOrientation();
		int left, width, top, height;
		width = getWidth();
		height = getHeight();
		int buttonCount = getChildCount();
		if(tabLayout == LinearLayout.VERTICAL) {	// 親LinearLayoutが縦並び: タブを横に並べる
			for(int i=0; i<getChildCount(); i++){
				View button = getChildAt(i);
				// Cells are squares whose side is the strip height, placed by child order among
				// all children; with height 100, child 2 spans 200 to 300.
				left = height * i;
				switch(button.getId()) {
				case R.id.play_button:			// 右端
				case R.id.switch_bound_button:
				case R.id.switch_headertype_button:
					// With width 1000 and height 100 this slot spans 899 to 999, and the
					// current-time button takes 799 to 899.
					button.layout(width - height - 1, 0, width - 1, height);
					break;
				case R.id.current_time_button:
					button.layout(width - height * 2 - 1, 0, width - height - 1, height);
					break;
				default:
					button.layout(left, 0, left + height, height);
				}
			}
		}else{	// 親LinearLayoutが横並び: タブを縦に並べる
			for(int i=0; i<getChildCount(); i++){
				int unit;
				// The cell side is the smaller of an equal share of the height and the full width;
				// with height 800, five children and width 100, the share of 160 is not below 100,
				// so unit is 100.
				if(height / buttonCount < width) {
					unit = height / buttonCount;
				}else{
					unit = width;
				}
				View button = getChildAt(i);
				top = unit * i;
				switch(button.getId()) {
				case R.id.play_button:			// 下端
				case R.id.switch_bound_button:
				case R.id.switch_headertype_button:
					button.layout(0, height - unit - 1, width, height - 1);
					break;
				case R.id.current_time_button:
					// Here the current-time button is one unit wide rather than full width,
					// sitting directly above the end slot.
					button.layout(0, height - unit * 2 - 1, unit, height - unit);
					break;
				default:
					button.layout(0, top, width, top + unit);
				}
			}
		}
		return;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		int tabLayout = ((LinearLayout)(getParent())).getOrientation();
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int height = MeasureSpec.getSize(heightMeasureSpec);
		// The view takes the full offered sizes, whatever the spec mode.
		setMeasuredDimension(width, height);
		int buttonCount = getChildCount();
		if(tabLayout == LinearLayout.VERTICAL) {	// 親LinearLayoutが縦並び
			// Vertical parent: every child is measured as a square of the strip height.
			width = height;
		}else{	// 親LinearLayoutが横並び
			// Horizontal parent: the same unit as onLayout, with children measured at full width
			// and one unit tall.
			if(height / buttonCount < width) {
				height = height / buttonCount;
			}else{
				height = width;
			}
		}

		for(int i=0; i<getChildCount(); i++){
			View button = getChildAt(i);
			button.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
					MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
		}
		return;
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
	}
}
