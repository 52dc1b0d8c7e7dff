/*
 * Holds a label and text with a scale, a color and an integer bit set of flags. setColor records
 * both the shown and the original color, while adjustColor changes only the shown one, so
 * getOriginalColor still returns the value last set.
 */
package info.oblatia.tetsutomodiaviewer;

import android.graphics.Color;

public class TextCell
{
    private int color;
    private int originalColor;
    public LineStyle style;
    public byte kind;
    public int index;
    public int scale;
    private int flags;
    public String label;
    public String text;
    
    {
    	color = Color.BLACK;
        originalColor = Color.BLACK;
        scale = 1;
        flags = 0;
        label = "";
        text = "";
    }
    
    public int getColor()
    {
        return color;
    }
    
    public void setColor(int color)
    {
        this.color = color;
        this.originalColor = color;
    }
    
    public int getOriginalColor()
    {
        return originalColor;
    }
    
    /**
     * Only a color equal to mainColor is replaced, by its inverse from AppUtils.invertColor.
     */
    public void adjustColor(int mainColor)
    {
    	if(color==mainColor)
    	{
    		color = AppUtils.invertColor(mainColor);
    	}
    }
    
    public int getFlags()
    {
        return flags;
    }
    
    public void clearFlags(int flags)
    {
        this.flags &= ~flags;
    }
    
    public void addFlags(int flags)
    {
        this.flags |= flags;
    }
    
    /**
     * True only when every given bit is set, so hasFlags(0) is always true.
     */
    public boolean hasFlags(int flags)
    {
        return (this.flags & flags) == flags;
    }
}
