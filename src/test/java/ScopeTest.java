/*
 * Paints a Scope into an off-screen image and reads pixels back to check how it maps world offsets
 * to screen points and where it draws the track. All Scope work runs on the AWT event thread
 * through invokeAndWait, and each moveTo both sets a point and paints, so the track grows one
 * segment per call. BLACK is the track colour and FIELD the background inside the lens.
 */
import static org.junit.Assert.assertEquals;

import java.awt.EventQueue;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.image.BufferedImage;
import org.junit.After;
import org.junit.Test;

public class ScopeTest {
  private static final int BLACK = 0xff000000, FIELD = 0xfffff8d2;
  private final Frame frame = new Frame();
  private final Scope scope = new Scope();
  private final Graphics screen = new BufferedImage(200, 200, BufferedImage.TYPE_INT_RGB).getGraphics();

  /**
   * A 200x200 scope with magnification 10, its lens of inner radius 75 centred at (100,100). It is
   * worked on the event thread, which paints it too.
   */
  private void show() throws Exception {
    EventQueue.invokeAndWait(() -> {
      frame.setLayout(null);
      frame.add(scope);
      frame.pack();
      scope.setSize(200, 200);
      scope.setMagnification(10);
    });
  }

  private void moveTo(int x, int y) throws Exception {
    EventQueue.invokeAndWait(() -> {
      scope.setXY(x, y);
      scope.paint(screen);
    });
  }

  private int track(int x, int y) {
    return ((BufferedImage) scope.offImage).getRGB(x, y);
  }

  @After
  public void close() {
    frame.dispose();
  }

  @Test
  public void worldOffsetIsScaledDownAroundTheCentreWithYUp() throws Exception {
    show();
    scope.setXY(50, -30);
    // With magnification 10 the offset is divided by 10 about the centre: 100+50/10 = 105, and
    // with y up, 100+30/10 = 103.
    assertEquals(105, scope.pNewX);
    assertEquals(103, scope.pNewY);
  }

  @Test
  public void trackIsDrawnOnlyInsideTheLens() throws Exception {
    show();
    moveTo(0, 0);
    moveTo(300, 0);
    // World (300,0) lands at (130,100), so the segment from the centre passes through (115,100).
    assertEquals(BLACK, track(115, 100));
    moveTo(1000, 0);   // out past the lens to (200,100)
    moveTo(0, 300);    // back in at (100,70)
    // (150,100) lies on the segment toward (200,100) and (150,85) on the one back to (100,70);
    // both points are inside the lens yet stay unpainted, so a segment with an end outside the
    // lens is dropped whole.
    assertEquals(FIELD, track(150, 100));
    assertEquals(FIELD, track(150, 85));
  }

  @Test
  public void resetRestartsTheTrack() throws Exception {
    show();
    moveTo(0, 0);
    moveTo(300, 0);
    EventQueue.invokeAndWait(scope::reset);
    moveTo(0, 0);
    // The earlier stroke through (115,100) is gone, and the new track begins with the centre
    // point.
    assertEquals(FIELD, track(115, 100));
    assertEquals(BLACK, track(100, 100));
  }
}
