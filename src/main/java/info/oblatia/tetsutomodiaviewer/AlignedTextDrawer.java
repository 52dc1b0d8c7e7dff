/*
 * Draws a single string onto an Android Canvas inside a Rect. It can lay the string out
 * horizontally (left, right, centred or justified per character) or vertically as top-to-bottom
 * columns that advance right to left. setTextSize caches ascent, descent and line height from the
 * Paint's font metrics, and every placement calculation reads those cached ints, so size changes
 * must go through it. After release drops the canvas and paint, no measuring or drawing call may
 * be made until a new instance is built.
 */
package info.oblatia.tetsutomodiaviewer;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;

public class AlignedTextDrawer {

	private Canvas canvas;
	private Paint paint;
	private int lineHeight;
	private int ascent, descent;
	private int color;
	private float textSize;
	/**
	 * When true, the next drawAligned or drawVertical strokes the rect in red once and then clears
	 * the flag.
	 */
	private boolean outlinePending;
	
	private String zenkakuBar, zenkakuSpace;
	
	public AlignedTextDrawer(Context context, Canvas canvas) {
		this.canvas = canvas;
		paint = new Paint();
        paint.setAntiAlias(true);
		setTextSize(9f);
		setColor(Color.BLACK);
		outlinePending = false;
		// The bar is drawn rotated in vertical text, and the space's width becomes the column
		// pitch when vertical text is centred.
		zenkakuBar = context.getString(R.string.XCANVAS_ZENKAKU_BAR);
		zenkakuSpace = context.getString(R.string.XCANVAS_ZENKAKU_SPACE);
	}
			
	/**
	 * Returns -1 for null, otherwise the Paint's measured width truncated to whole pixels.
	 */
	public int measureWidth(String text) {
		if (text == null) {
			return -1;
		}
		return (int) paint.measureText(text);
	}
	
	public void release() {
		canvas = null;
		paint = null;
	}
	
	public void setTextSize(float fontSize) {
		textSize = fontSize;
		paint.setTextSize(textSize);
		Paint.FontMetrics metrics = paint.getFontMetrics();
		// metrics.ascent is negative, hence abs; each value is truncated separately, e.g. ascent
		// -8.4 and descent 2.2 give lineHeight 10, ascent 8 and descent 2.
		lineHeight = (int) (Math.abs(metrics.ascent) + metrics.descent);
		ascent = (int) Math.abs(metrics.ascent);
		descent = (int) metrics.descent;
	}
	
	public void setColor(int textColor) {
		color = textColor;
		paint.setColor(color);
	}
	
	public void setCanvas(Canvas canvas) {
		this.canvas = canvas;
	}
	
	public void drawClipped(String text, Rect rect, 
			HorizontalAlignment horizontalAlignment, VerticalAlignment verticalAlignment) {
		if (text == null) {
			return;
		}
		
		// The clip is saved so that restore removes it again once the text is drawn.
		canvas.save(Canvas.CLIP_SAVE_FLAG);
		canvas.clipRect(rect);
		
		drawAligned(text, rect, horizontalAlignment, verticalAlignment);
		
		canvas.restore();		
	}

	public void drawAligned(String text, Rect rect, 
			HorizontalAlignment horizontalAlignment, VerticalAlignment verticalAlignment) {
		int textX, textY;
		int i, xSpan, textWidth;
		int charX[] = null;
		boolean justified = false; 

		textX = rect.left;
		textY = rect.top + ascent;

		// Empty or null text returns before anything is drawn, including the pending outline.
		if (text == null || text.length() <= 0) {
			return;
		}
		
		switch (horizontalAlignment) {
		case LEFT:
			textX = rect.left;
			break;
		case RIGHT:
			// When the text is wider than the rect, textX lands left of rect.left.
			textX = rect.right - measureWidth(text);
			break;
		case CENTER:
			textWidth = measureWidth(text);
			// Widths here are inclusive (right-left+1); e.g. rect 0..99 with text 40 wide gives
			// textX 30, and text that does not fit stays at rect.left.
			if ((rect.right - rect.left + 1) > measureWidth(text)) {
				textX = rect.left + ((rect.right - rect.left + 1) - measureWidth(text)) / 2;
			}
			break;
		case JUSTIFY:
			int textLength = text.length();
			if (textLength > 1) {
				charX = new int[textLength];
				textWidth = measureWidth(text);
				// Spare width is split into the textLength-1 gaps, e.g. width 100 with 4
				// characters 60 wide gives xSpan 13, and the division remainder stays at the
				// right. If the text does not fit, justified stays false and the whole string is
				// drawn at rect.left.
				if ((rect.right - rect.left + 1) > textWidth && (textWidth / (textLength - 1))> 0) {
					justified = true;
					xSpan = (rect.right - rect.left + 1 - textWidth) / (textLength - 1);
					charX[0] = rect.left;
					for (i = 1; i < textLength; i++) {
						charX[i] = charX[i - 1] + measureWidth(text.substring(i - 1, i)) + xSpan;
					}
				}
			} else {
				// A single character cannot be spread, so it is centred instead.
				if ((rect.right - rect.left + 1) > measureWidth(text)) {
					textX = rect.left + ((rect.right - rect.left + 1) - measureWidth(text)) / 2;
				}
			}
			break;
		case FULLJUSTIFY:
			textLength = text.length();
			if (textLength > 1) {
				charX = new int[textLength];
				textWidth = measureWidth(text);
				// Spare width is split into textLength shares with half a share before the first
				// character, e.g. width 100 with 4 characters 60 wide gives xSpan 10 and a first x
				// of left+5.
				if ((rect.right - rect.left + 1) > textWidth && (textWidth / textLength) > 0) {
					justified = true;
					xSpan = (rect.right - rect.left + 1 - textWidth) / textLength;
					charX[0] = rect.left + xSpan / 2;
					for (i = 1; i < textLength; i++) {
						charX[i] = charX[i - 1] + measureWidth(text.substring(i - 1, i)) + xSpan;
					}
				}
			} else {
				if ((rect.right - rect.left + 1) > measureWidth(text)) {
					textX = rect.left + ((rect.right - rect.left + 1) - measureWidth(text)) / 2;
				}
			}
			break;
		default:
			textX = rect.left;
			break;
		}
		
		switch (verticalAlignment) {
		case TOP:
			textY = rect.top + ascent;
			break;
		case CENTER:
			// Centres the line box and then adds ascent to reach the baseline, e.g. top 0, bottom
			// 39, lineHeight 10 and ascent 8 give 0+20-5+8 = 23; a rect shorter than one line
			// falls back to top.
			if ((rect.bottom - rect.top + 1) > lineHeight) {
				textY = rect.top + (rect.bottom - rect.top + 1) / 2 - lineHeight / 2 + ascent;
			} else {
				textY = rect.top + ascent;
			}
			break;
		case BOTTOM:
			// The baseline sits descent above rect.bottom; the default branch uses rect.top as the
			// baseline, so glyphs rise above the rect.
			textY = rect.bottom - descent;
			break;
		default:
			textY = rect.top;
			break;
		}
		
		// Justified text is drawn one character at a time at its precomputed charX.
		if (justified) {
			for (i = 0; i < text.length(); i++) {
				canvas.drawText(text.substring(i, i + 1), charX[i], textY, paint);
			}
		} else {
			canvas.drawText(text, textX, textY, paint);
		}
		
		// The outline is drawn after the text, so it lies on top.
		if (outlinePending) {
			Paint pen = new Paint();
			pen.setColor(Color.RED);
			pen.setStyle(Paint.Style.STROKE);
			canvas.drawRect(rect, pen);
			outlinePending = false;
		}
	}
	
    public void drawVertical(String text, Rect rect,             
    		HorizontalAlignment horizontalAlignment, 
    		VerticalAlignment verticalAlignment) {
        String c;
        int x, y, maxWidth, charWidth;
        int i, maxLines, lineCount, colCount;

        x = rect.left;
        y = rect.top + ascent;

        if (text == null || text.length() <= 0) {
            return;
        }

        if (outlinePending) {
            Paint pen = new Paint();
            pen.setColor(Color.RED);
            pen.setStyle(Paint.Style.STROKE);
            canvas.drawRect(rect, pen);
            outlinePending = false;
        }	

    	// The widest single character becomes the column pitch and sets how many columns fit.
    	maxWidth = 0;
    	for (i = 0; i < text.length(); i++) {
    		charWidth = measureWidth(text.substring(i, i + 1));
    		maxWidth = charWidth > maxWidth ? charWidth : maxWidth;
    	}
    	// Row count uses the non-inclusive height and is at least 1, e.g. height 100 with
    	// lineHeight 12 gives 8 rows.
    	maxLines = Math.max(1, (rect.bottom - rect.top) / lineHeight);
    	int cols = (rect.right - rect.left) / maxWidth;
    	lineCount = 0;
    	colCount = 0;
    	int lineWidth;
        switch (horizontalAlignment) {
        case LEFT:
        	x = rect.left;
            break;
        case RIGHT:
            x = rect.right - maxWidth;
            break;
        case CENTER:
        	// Centring needs ceil(length/maxLines) columns to fit. E.g. 10 characters, 4 rows,
        	// space width 12 and rect 0..99 give 3 columns, lineWidth 36 and a start x of 99-32-12
        	// = 55 for the rightmost column.
        	if ((text.length() + maxLines - 1) / maxLines <= cols) {
        		// columns are spaced by the width of a full-width space from here on
	            maxWidth = measureWidth(zenkakuSpace);
	            lineWidth = maxWidth;
	            int len = text.length();
	            int neededCols = len / maxLines;
	            if (len % maxLines != 0) {
	            	neededCols++;
	            }
	            lineWidth *= neededCols;
	            x = rect.right - ((rect.right - rect.left + 1 - lineWidth) / 2) - maxWidth;
        	} else {
        		// just right align if can't be centered
        		// because it doesn't fit in column
                x = rect.right - maxWidth;
        	}
            break;
        default:
            x = rect.left;
            break;
        }
        switch (verticalAlignment) {
        case TOP:
            y = rect.top + ascent;
            break;
        default:
            y = rect.top;
            break;
        }
        // Remembered so that each new column restarts at the same baseline.
        int topY = y;
        for (i = 0; i < text.length(); i++) {
        	c = text.substring(i, i + 1);
        	if (c.contains(zenkakuBar)) {
        		// the full-width bar is turned to run along the column
        		canvas.save(Canvas.MATRIX_SAVE_FLAG);
        		// The bar is rotated 90 degrees about the top of its cell and offset by the column
        		// pitch so that it lies along the column.
        		canvas.rotate(90f, x, y - ascent);
        		canvas.drawText(c, x, y - maxWidth, paint);
        		canvas.restore();
        	} else {
        		canvas.drawText(c, x, y, paint);
        	}
        	// When a column is full, x moves one pitch left and y resets; once cols columns are
        	// filled the loop stops and the remaining characters are dropped.
        	lineCount++;
            if (lineCount >= maxLines) {
            	lineCount = 0;
            	x -= maxWidth;
            	colCount++;
            	if (colCount >= cols) {
            		break;
            	}
            	y = topY;
            } else {
                y += lineHeight;
            }
        }
        if (outlinePending) {
            Paint pen = new Paint();
            pen.setStyle(Paint.Style.STROKE);
            pen.setColor(Color.RED);
            canvas.drawRect(rect, pen);
            outlinePending = false;
        }
    }
}
