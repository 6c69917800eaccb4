/*
 * Draws a circular microscope view and traces the big ball's path from positions given to setXY,
 * scaled down by dMagnification around the view centre. offImage holds the painted background plus
 * the accumulated black track lines. For each frame offImageTwo gets a copy of offImage with the
 * ball drawn on top, so old ball images do not pile up. changeSize rebuilds both buffers and
 * clears the flags, so a resize or a new magnification erases the track.
 */
import java.awt.Canvas;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;

public class Scope extends Canvas {
  /**
   * pX, pY is the last drawn point and pNewX, pNewY the latest one from setXY, both in pixels.
   */
  int pX,pY,pNewX,pNewY,rh,rl;
  boolean bStarted,bBackGroundPainted,bInside;
  int pMinRadius;
  Dimension thisSize;
  double dMagnification=10;

  Image offImage,offImageTwo;
  Graphics offscreen,offscreentwo;

  int pBallRadius = 20;
		
  public Scope() {
    bStarted = false;
    bBackGroundPainted = false;
    bInside = false;
    changeSize();
  }

  public void setMagnification(double dMag) {
    dMagnification = dMag;
    changeSize();
  }

  public void reset() {
    bBackGroundPainted = false;
    bStarted = false;
  }

  public void update(Graphics g) {
    paint(g);
  }
  public void paint(Graphics g) {
    if (!thisSize.equals(getSize())) changeSize();
    if (offscreen == null || offImageTwo == null 
	|| thisSize.height < 1 || thisSize.width < 1) return;
    // The background is painted into offImage only when this flag is cleared, which also wipes the
    // track; reset and changeSize clear it.
    if (!bBackGroundPainted) {
        // Reset the clipping region so the whole background gets redrawn.
        g.setClip(0,0,thisSize.width,thisSize.height);
 	offscreen.clearRect(0,0, thisSize.width, thisSize.height);	
	paintScope(offscreen);
        bBackGroundPainted = true;
    }
    if (bStarted) {
	// Outside the inner disc no segment or ball is drawn, so the ball vanishes from view.
	if (bInside) {
	    offscreen.setColor(Color.black);
	    offscreen.drawLine(pX,pY,pNewX,pNewY);
	    offscreentwo.drawImage(offImage,0,0, this);
	    offscreentwo.setColor(Color.blue);
	    offscreentwo.fillOval(pNewX-pBallRadius,
				pNewY-pBallRadius,pBallRadius*2,
				pBallRadius*2);

	    g.drawImage(offImageTwo, 0,0, this);
        } else {
	    g.drawImage(offImage, 0,0, this);
        }
        // The last point advances even while outside, so nothing is drawn across the gap.
        pX = pNewX;
        pY = pNewY;
    }
  }

  public void paintScope(Graphics g) {
      int radius;
      if (thisSize.height > thisSize.width)
	  radius = thisSize.width/2;
      else
	  radius = thisSize.height/2;
      int depth = 25;

      // Brightness is 0.71 minus grayscale times (i-12) squared; with 625/4 truncated to 156, ring
      // 12 gets 0.71 and ring 0 about 0.71-144*0.4/156, roughly 0.34, which also fills the disc.
      double grayscale = .4/(depth*depth/4);

      g.setColor(Color.getHSBColor(0.481f,0.973f,(float)(0.71-grayscale*(depth/2)*(depth/2))));
      g.fillOval(thisSize.width/2-radius,
                 thisSize.height/2-radius,
		 radius*2,
		 radius*2);
      for (int i=0; i<depth; i += 1) {
	  g.setColor(Color.getHSBColor(0.481f,0.973f,(float)(0.71-grayscale*(i-depth/2)*(i-depth/2))));
          g.drawOval(thisSize.width/2-radius+i,thisSize.height/2-radius+i,
		     2*(radius-i),2*(radius-i));
      }
      // setXY uses this inner radius for its inside test; it is 0 until the background is first
      // painted.
      pMinRadius = radius-depth;
      g.setColor(new Color(0xff,0xf8,0xd2));
      g.fillOval(thisSize.width/2-pMinRadius,thisSize.height/2-pMinRadius,
		 2*pMinRadius,2*pMinRadius);
  }

  public void setXY(int x, int y) {
      // With magnification 10, x=100 lands 10 pixels right of centre; y is subtracted because
      // screen y grows downward.
      pNewX = (int)Math.round(x/dMagnification)+thisSize.width/2;
      pNewY = thisSize.height/2-(int)Math.round(y/dMagnification);
      // The first point sets the previous point to itself, so the first segment has zero length.
      if (thisSize.height > 0 && !bStarted) {
          pX = pNewX;
          pY = pNewY;
	  bStarted = true;
          repaint();
      }
      int i,j;
      boolean bNewInside;
      i = pNewX - thisSize.width/2;
      j = pNewY - thisSize.height/2;
      
      if (Math.sqrt(i*i + j*j) > pMinRadius)
	  bNewInside = false;
      else
	  bNewInside = true;
      // On entering the disc the track restarts here, so no line is drawn from where the ball
      // left.
      if (bNewInside && !bInside) {
	  // If ball has just entered the microscope, start the track here.
	  pX = pNewX;
	  pY = pNewY;
      }
      bInside = bNewInside;

      repaint();
  }

  private void changeSize() {
      thisSize = getSize();
      if (thisSize != null && thisSize.width > 0)
	  rl = thisSize.width;
      else
	  rl = 300;
      if (thisSize != null && thisSize.height > 0)
	  rh = thisSize.height;
      else
	  rh = 300;
      // The ball shrinks with magnification: 20/10 gives a radius of 2 pixels.
      pBallRadius = (int)Math.round(20/dMagnification);
      bBackGroundPainted = false;
      bStarted = false;
      bInside = false;

      if (offscreen != null) offscreen.dispose();
      if (offscreentwo != null) offscreentwo.dispose();
      offImage = createImage(thisSize.width, thisSize.height);
      if (offImage != null) {
          offscreen = offImage.getGraphics();
        offscreen.setClip(0,0,thisSize.width,thisSize.height);
      }

      offImageTwo = createImage(thisSize.width, thisSize.height);
      if (offImageTwo != null) {
          offscreentwo = offImageTwo.getGraphics();
          offscreentwo.setClip(0,0,thisSize.width,thisSize.height);
      }
      repaint();
  }
      
  public Dimension getPreferredSize() {
        return new Dimension(rl, rh);
  }
  public Dimension getMinimumSize() {
        return new Dimension(40, 40);
  }
}
