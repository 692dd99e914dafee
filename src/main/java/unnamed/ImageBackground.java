/*
 * Paints a background over the current clip: a colour fill, then optionally one image, either
 * tiled over the clip or drawn once at an aligned point. Subclasses supply the colour, image,
 * alignment and flags, and paint combines them and restores the colour afterwards.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public abstract class ImageBackground
{

  public abstract int getBackgroundColor(int component);

  public abstract Image getImage();

  public abstract int getAlign();

  public abstract boolean isTiled();

  public abstract boolean isOpaque();

  public final void paint(Graphics g, boolean paintImage)
  {
    if (g == null) 
      throw new IllegalArgumentException("Graphics parameter cannot be null");

    int oldColor = g.getColor();
    int clipX = g.getClipX();
    int clipY = g.getClipY();
    int clipWidth = g.getClipWidth();
    int clipHeight = g.getClipHeight();

    // The colour fill happens only when isOpaque returns false; component 0 is the colour
    // requested.
    if (! isOpaque())
    {
      g.setColor(getBackgroundColor(0));
      g.fillRect(clipX, clipY, clipWidth, clipHeight);
    }
    
    Image image = getImage();
    
    if (image != null && paintImage)
    {
      if (isTiled())
      {
        int iw = image.getWidth();
        int ih = image.getHeight();
        // Tile columns run from clipX / iw to (clipX + clipWidth) / iw inclusive, on a grid
        // anchored at 0,0. For example, clipX 10, width 100 and iw 32 draw at x 0, 32, 64 and 96;
        // rows work the same way.
        int cx = (clipX + clipWidth) / iw;
        int cy = (clipY + clipHeight) / ih;
        System.out.println("CX = " + cx + "CY =" + cy);
        for (int x = clipX / iw; x <= cx; x++)
          for (int y = clipY / ih; y <= cy; y++)
            g.drawImage(image, x * iw, y * ih, Graphics.TOP | Graphics.LEFT);
      }
      else
      {
        int align = getAlign();
        int x = 0;
        int y = 0;
        
        // The anchor point uses only the clip size, measured from 0,0, and align is also the
        // drawImage anchor, so HCENTER places the image centre at clipWidth / 2.
        if ((align & Graphics.HCENTER) > 0) 
          x = clipWidth / 2;
        else if ((align & Graphics.RIGHT) > 0) 
          x = clipWidth;
        
        if ((align & Graphics.VCENTER) > 0)
          y = clipHeight / 2;
        else if ((align & Graphics.BOTTOM) > 0) 
          y = clipHeight;
        
        g.drawImage(image, x, y, align);
      }
    }
    
    g.setColor(oldColor);
  }//paint()
  
  
}//class ImageBackground
