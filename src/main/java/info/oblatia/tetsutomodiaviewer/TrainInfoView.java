package info.oblatia.tetsutomodiaviewer;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

/**
 * @brief 選択中の列車の情報を表示するパネル
 * Four lines: number, type and name; first stop and time; last stop and time; remarks. A tap
 * reports the train through onTimetableAdded and a long press through onTimetableRemoved; the page
 * decides where each one leads. With no train the panel is hidden.
 */
public class TrainInfoView extends View implements View.OnClickListener, View.OnLongClickListener
{
	private static final int LINES = 4;
	
	private StationTimeTable timeTable;
	private TimetableListener listener;
	private Timetable train;
	private String[] lines;
	private Paint paint;
	private RectF frameRect;
	private int backgroundColor;
	private int textColor;
	private float density;
	private int lineHeight;
	private int ascent;
	private int padding;
	private String ordinalString;
	
	public TrainInfoView(Context context, AttributeSet attrs) {
		super(context, attrs);
		density = getResources().getDisplayMetrics().density;
		paint = new Paint();
		paint.setAntiAlias(true);
		paint.setTextSize(14 * density);
		Paint.FontMetrics fm = paint.getFontMetrics();
		ascent = (int)Math.abs(fm.ascent);
		lineHeight = (int)(Math.abs(fm.ascent) + fm.descent);
		padding = (int)(8 * density);
		frameRect = new RectF();
		backgroundColor = Color.WHITE;
		textColor = Color.BLACK;
		lines = new String[] { "", "", "", "" };
		ordinalString = context.getString(R.string.view_ordinal);
		setOnClickListener(this);
		setOnLongClickListener(this);
	}
	
	public void setTimeTable(StationTimeTable table) {
		timeTable = table;
	}
	
	public void setOnTrainInfoListener(TimetableListener l) {
		listener = l;
	}
	
	/**
	 * Shows the train, or hides the panel for null.
	 */
	public void setTrain(Timetable train) {
		this.train = train;
		if (train == null || timeTable == null) {
			setVisibility(View.INVISIBLE);
			return;
		}
		try {
			String type = timeTable.getLineName(train.typeIndex);
			String name = train.code + "  " + (type != null ? type : "") + "  " + train.name;
			if (train.note != null && train.note.length() > 0) name += train.note + ordinalString;
			lines[0] = name;
			
			// First and last served stops in the direction of travel.
			int first = -1, last = -1;
			int n = train.stops.length;
			for (int k = 0; k < n; k++) {
				int i = train.isOutbound() ? k : n - 1 - k;
				if (train.stops[i] != null && !train.stops[i].isTypeZeroOrOne()) {
					if (first == -1) first = i;
					last = i;
				}
			}
			if (first != -1) {
				StopTime from = train.stops[first];
				StopTime to = train.stops[last];
				// The panel is half the page wide: first and last stop take a line each.
				lines[1] = getStationName(first) + " " + formatTime(from.getDeparture() != -1 ? from.getDeparture() : from.getArrival()) + "発";
				lines[2] = "→ " + getStationName(last) + " " + formatTime(to.getArrival() != -1 ? to.getArrival() : to.getDeparture()) + "着";
			} else {
				lines[1] = "";
				lines[2] = "";
			}
			lines[3] = train.remarks != null ? train.remarks : "";
			// The drawn text, for accessibility services.
			setContentDescription(TextUtils.join("\n", lines));
		} catch (Exception e) {
			e.printStackTrace();
		}
		setVisibility(View.VISIBLE);
		invalidate();
	}
	
	private String getStationName(int index) {
		return timeTable.stops.get(index).stationName;
	}
	
	/**
	 * Seconds since midnight as H:MM, or an empty string for -1.
	 */
	private static String formatTime(int time) {
		if (time < 0) return "";
		return String.format("%d:%02d", time / 3600 % 24, time / 60 % 60);
	}
	
	/**
	 * Takes the page background; the text is its inverse.
	 */
	public void applyColor(int color) {
		backgroundColor = color;
		textColor = AppUtils.invertColor(color);
		invalidate();
	}
	
	public void release() {
		timeTable = null;
		listener = null;
		train = null;
		paint = null;
	}
	
	@Override
	public void onClick(View v) {
		if (listener != null && train != null) listener.onTimetableAdded(train);
	}
	
	@Override
	public boolean onLongClick(View v) {
		if (listener != null && train != null) {
			listener.onTimetableRemoved(train);
			return true;
		}
		return false;
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// TrainInfoViewGroup gives the width; the height holds the four lines.
		setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), LINES * lineHeight + padding * 2);
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		if (paint == null || train == null) return;
		float radius = 6 * density;
		frameRect.set(density, density, getWidth() - density, getHeight() - density);
		
		paint.setStyle(Paint.Style.FILL);
		paint.setColor((backgroundColor & 0x00ffffff) | 0xe0000000);
		canvas.drawRoundRect(frameRect, radius, radius, paint);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(2 * density);
		paint.setColor(timeTable != null ? timeTable.getLineColor(train) : textColor);
		canvas.drawRoundRect(frameRect, radius, radius, paint);
		
		paint.setStyle(Paint.Style.FILL);
		canvas.save(Canvas.CLIP_SAVE_FLAG);
		canvas.clipRect(padding, 0, getWidth() - padding, getHeight());
		for (int i = 0; i < LINES; i++) {
			paint.setColor(textColor);
			canvas.drawText(lines[i], padding, padding + i * lineHeight + ascent, paint);
		}
		canvas.restore();
	}
	
	@Override
	protected Parcelable onSaveInstanceState() {
		SavedState ss = new SavedState(super.onSaveInstanceState());
		// The train is kept as its direction (0 outbound, 1 inbound, -1 none) and its index in the
		// selected table's list.
		if (train != null && timeTable != null && getVisibility() == View.VISIBLE) {
			ss.direction = train.isOutbound() ? 0 : 1;
			ss.trainIndex = train.isOutbound() ? timeTable.selectedOutbound.indexOf(train) : timeTable.selectedInbound.indexOf(train);
		}
		return ss;
	}
	
	@Override
	protected void onRestoreInstanceState(Parcelable state) {
		if (!(state instanceof TrainInfoView.SavedState)) {
			super.onRestoreInstanceState(state);
			return;
		}
		SavedState ss = (SavedState)state;
		super.onRestoreInstanceState(ss.getSuperState());
		try {
			if (ss.direction != -1 && ss.trainIndex >= 0 && timeTable != null) {
				setTrain((Timetable)(ss.direction == 0 ? timeTable.selectedOutbound : timeTable.selectedInbound).get(ss.trainIndex));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public static class SavedState extends View.BaseSavedState {
		int direction;
		int trainIndex;
		
		public static final Parcelable.Creator CREATOR = new TrainInfoViewStateCreator();
		
		SavedState(Parcelable superState) {
			super(superState);
			direction = -1;
			trainIndex = -1;
		}
		
		SavedState(Parcel in) {
			super(in);
			direction = in.readInt();
			trainIndex = in.readInt();
		}
		
		@Override
		public void writeToParcel(Parcel out, int flags) {
			super.writeToParcel(out, flags);
			out.writeInt(direction);
			out.writeInt(trainIndex);
		}
	}
}
