/*
 * Checks the gas's physics: a free run, a head-on hit, glancing hits and wrap-around at the box
 * edge. The free run uses the animator thread, while the other tests halt it and step the gas on
 * the test thread through TestHost.steps, which also records every point the gas sends to its
 * scope. The big ball's velocity is turned into momentum by dividing by mr, so each red ball
 * counts with unit mass.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.List;
import org.junit.After;
import org.junit.Test;

public class BrownianTest {
  private BrownianApplet applet;

  @After
  public void stopGas() throws InterruptedException {
    if (applet != null) TestHost.halt(applet.micro);
  }

  /** A gas of the given number of red balls, its thread stopped so that a test can step it. */
  private Brownian haltedGas(String nballs) throws InterruptedException {
    // The gas runs briefly between init and the halt, so each test sets every position and
    // velocity it relies on.
    applet = TestHost.init("nballs", nballs, "threadsleep", "1");
    TestHost.halt(applet.micro);
    return applet.micro;
  }

  @Test
  public void runningGasKeepsZeroMomentumAndItsBallsInTheBox() throws InterruptedException {
    applet = TestHost.init("threadsleep", "2");
    Thread.sleep(500);
    Brownian gas = applet.micro;
    TestHost.halt(gas);
    double px = gas.bigxvel / gas.mr, py = gas.bigyvel / gas.mr;
    // 40 is the default number of red balls; each must stay within the 300-unit box.
    for (int i = 0; i < 40; i++) {
      px += gas.xx[i];
      py += gas.yy[i];
      assertTrue("x " + gas.x[i], gas.x[i] >= 0 && gas.x[i] <= 300);
      assertTrue("y " + gas.y[i], gas.y[i] >= 0 && gas.y[i] <= 300);
    }
    // The summed momentum must still be zero, within rounding, after half a second of collisions.
    assertEquals(0, px, 1e-9);
    assertEquals(0, py, 1e-9);
    assertTrue("the big ball was hit", gas.bigxvel != 0 || gas.bigyvel != 0);
  }

  @Test
  public void redBallSentStraightAtTheBigBallBouncesAndPushesIt() throws InterruptedException {
    Brownian gas = haltedGas("1");
    gas.bigx = 150; gas.bigy = 150; gas.bigxvel = 0; gas.bigyvel = 0;
    gas.x[0] = 100; gas.y[0] = 150; gas.xx[0] = 3; gas.yy[0] = 0;
    TestHost.steps(gas, 12);
    assertTrue("red ball bounced back", gas.xx[0] < 0);
    assertTrue("big ball pushed on", gas.bigxvel > 0);
    assertEquals(0, gas.yy[0], 1e-9);
    // A head-on hit keeps the red ball on its line and conserves momentum: its xx plus the big
    // ball's bigxvel/mr still equals the starting 3.
    assertEquals(3, gas.xx[0] + gas.bigxvel / gas.mr, 1e-9);
  }

  @Test
  public void glancingCollisionsTurnTheBallsInTheStepTheyTouch() throws InterruptedException {
    Brownian gas = haltedGas("3");
    // Each pair touches half a step from now, off centre by 0.8 of the sum of its radii.
    gas.bigx = 150; gas.bigy = 150; gas.bigxvel = 0; gas.bigyvel = 0;
    gas.x[0] = 134.1; gas.y[0] = 130.8; gas.xx[0] = 3; gas.yy[0] = 0;
    gas.x[1] = 53.7; gas.y[1] = 53.6; gas.xx[1] = 3; gas.yy[1] = 0;
    gas.x[2] = 60; gas.y[2] = 60; gas.xx[2] = 0; gas.yy[2] = 0;
    // A single step suffices only if a collision is resolved within the step in which the balls
    // meet, not a step later.
    TestHost.steps(gas, 1);
    assertTrue("red ball glanced off the big ball", gas.yy[0] < 0 && gas.bigyvel > 0);
    assertTrue("red balls glanced off each other", gas.yy[1] < 0 && gas.yy[2] > 0);
  }

  @Test
  public void crossingAnEdgeKeepsThePathSentToTheScopeContinuous() throws InterruptedException {
    Brownian gas = haltedGas("1");
    gas.x[0] = 150; gas.y[0] = 150; gas.xx[0] = 0; gas.yy[0] = 0;
    gas.bigx = 297; gas.bigy = 3; gas.bigxvel = 2; gas.bigyvel = -2;
    // Step one moves the big ball to (299,1), sent as (149,-149); step two carries it past both
    // edges to (1,299), and offsets of +300 and -300 keep the sent point moving on by 2 in each
    // axis to (151,-151).
    List<int[]> sent = TestHost.steps(gas, 2);
    assertArrayEquals(new int[] {149, -149}, sent.get(0));
    assertArrayEquals(new int[] {151, -151}, sent.get(1));
    assertEquals(300, gas.iBigXAdd);
    assertEquals(-300, gas.iBigYAdd);
    gas.reset();
    assertEquals(0, gas.iBigXAdd);
    assertEquals(0, gas.iBigYAdd);
  }
}
