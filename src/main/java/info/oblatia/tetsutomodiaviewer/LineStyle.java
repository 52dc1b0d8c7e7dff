/*
 * Decodes a numeric style string into line flags, a thickness and a palette color, and keeps a
 * current color that can be swapped against a stored default.
 */
package info.oblatia.tetsutomodiaviewer;

import android.graphics.Color;

public class LineStyle {

	public int flags;
	public boolean thick;
	public int lineWidth;
	private int colorIndex;
	private int color;
	private int defaultColor;
	private static int[] palette = { -16776961, -16711936, -16777088, -16744448,
			-16711681, -65536, -16744320, -8388608,
			-65281, -256, -8388480, -8355840,
			-16777216, -8355712, -4144960, -1 };
	
	public LineStyle(String style)
	{
		// For example "133": 133 & 131 leaves flags 129, bits 2 to 6 give (133 & 124) / 4 = 1 so
		// palette[1] is used, and bit 128 makes the line thick with width 2.
		int v = Integer.parseInt(style) % 256;
		flags = v & 131;
		colorIndex = (v & 124) / 4;
		colorIndex %= 16;
		if ((colorIndex >= 0) && (colorIndex < palette.length))
		{
			color = palette[colorIndex];
		} else
		{
			color = Color.BLACK;
		}
		if ((flags & 128) == 128)
		{
			lineWidth = 2;
			thick = true;
		} else {
			lineWidth = 1;
			thick = false;
		}
		defaultColor = color;
	}
	
	public LineStyle()
	{
		flags = 0;
		thick = false;
		lineWidth = 1;
		color = Color.BLACK;
		defaultColor = color;
	}
	
	public int getColor()
	{
		return color;
	}
	
	public void setColor(int color)
	{
		this.color = color;
		this.defaultColor = color;
	}
	
	/**
	 * Resets color to the default from construction or setColor, unless that default equals the
	 * given color, in which case its inverse is used.
	 */
	public void restoreColor(int color)
	{
		if(defaultColor == color)
		{
			this.color = AppUtils.invertColor(color);
		}else
			this.color = defaultColor;
	}
}
