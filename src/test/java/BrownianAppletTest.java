/*
 * Drives BrownianApplet through a stub host and checks how its parameters, buttons and host
 * life-cycle calls reach the gas and the scope. Each test builds an applet with TestHost.init,
 * which also starts the animation thread, and the @After method halts that thread so none outlives
 * its test. Buttons are pressed by handing actionPerformed an event directly, and motion is judged
 * by comparing ball positions across a short sleep. The language test swaps System.out to catch
 * any missing-resource message printed while the labels load.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.awt.Button;
import java.awt.event.ActionEvent;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.Arrays;
import org.junit.After;
import org.junit.Test;

public class BrownianAppletTest {
  private BrownianApplet applet;

  @After
  public void stopGas() throws InterruptedException {
    // halt waits at most five seconds for the thread; a test that failed before init leaves applet
    // null, hence the check.
    if (applet != null) TestHost.halt(applet.micro);
  }

  private void click(Button button) {
    // The event carries the button as its source and the button's own action command, so
    // actionPerformed sees what a real press gives, but on the calling thread.
    applet.actionPerformed(new ActionEvent(button, ActionEvent.ACTION_PERFORMED, button.getActionCommand()));
  }

  private boolean moves(Brownian gas) throws InterruptedException {
    // The array is copied because the gas updates x in place; comparing x with itself would always
    // report no motion. 200 ms spans many steps at the short sleep times these tests set.
    double[] before = gas.x.clone();
    Thread.sleep(200);
    return !Arrays.equals(before, gas.x);
  }

  @Test
  public void parametersReachTheGasAndTheScope() {
    applet = TestHost.init("nballs", "7", "massratio", "10", "averagevelocity", "2",
        "threadsleep", "15", "magnification", "4");
    // Positions hold one more slot than nballs: 7 gives 8 here, and the default gives 41 below.
    assertEquals(8, applet.micro.x.length);
    // mr is the reciprocal of massratio: 10 gives 0.1.
    assertEquals(0.1, applet.micro.mr, 1e-12);
    assertEquals(2, applet.micro.dAverageVelocity, 0);
    assertEquals(15, applet.micro.threadSleepTime);
    assertEquals(4, applet.sc.dMagnification, 0);
  }

  @Test
  public void unparsableParametersKeepTheirDefaults() {
    applet = TestHost.init("nballs", "many", "massratio", "heavy", "averagevelocity", "fast",
        "threadsleep", "1.5", "magnification", "x");
    assertEquals(41, applet.micro.x.length);
    assertEquals(0.05, applet.micro.mr, 1e-12);
    assertEquals(5, applet.micro.dAverageVelocity, 0);
    assertEquals(40, applet.micro.threadSleepTime);
    assertEquals(10, applet.sc.dMagnification, 0);
  }

  @Test
  public void stopFreezesStartResumesOnANewThreadAndResetClearsThePath() throws InterruptedException {
    applet = TestHost.init("threadsleep", "5");
    Brownian gas = applet.micro;
    Thread first = gas.animatorThread;
    // The label flips to Start and the old thread must end; join waits up to five seconds for it.
    click(applet.stopButton);
    first.join(5000);
    assertEquals("Start", applet.stopButton.getLabel());
    assertFalse(moves(gas));

    // Non-zero offsets and a started scope are planted so that the reset below has something to
    // clear.
    gas.iBigXAdd = 300;
    gas.iBigYAdd = -300;
    applet.sc.bStarted = true;
    click(applet.resetButton);
    assertEquals(0, gas.iBigXAdd);
    assertEquals(0, gas.iBigYAdd);
    assertFalse(applet.sc.bStarted);

    click(applet.stopButton);
    assertEquals("Stop", applet.stopButton.getLabel());
    // Resuming starts a fresh thread rather than reviving the one that ended.
    assertNotSame(first, gas.animatorThread);
    assertTrue(moves(gas));
  }

  @Test
  public void startWhileTheStoppedThreadStillSleepsKeepsOneThreadRunning() throws InterruptedException {
    // A 300 ms sleep keeps the first thread asleep across both clicks, so the restart comes before
    // that thread has seen the stop; it must still end while a live animator remains.
    applet = TestHost.init("threadsleep", "300");
    Thread first = applet.micro.animatorThread;
    click(applet.stopButton);
    click(applet.stopButton);
    first.join(5000);
    assertFalse(first.isAlive());
    assertFalse(applet.micro.frozen);
    assertTrue(applet.micro.animatorThread.isAlive());
  }

  @Test
  public void hostStopPausesAndHostStartResumes() throws InterruptedException {
    applet = TestHost.init("threadsleep", "5");
    Thread first = applet.micro.animatorThread;
    applet.stop();
    first.join(5000);
    // A host stop leaves no animator thread at all, so start() below must create one.
    assertNull(applet.micro.animatorThread);
    assertFalse(moves(applet.micro));
    applet.start();
    assertTrue(moves(applet.micro));
  }

  @Test
  public void buttonLabelsComeFromTheBundleOfTheGivenLanguage() throws InterruptedException {
    PrintStream out = System.out;
    ByteArrayOutputStream printed = new ByteArrayOutputStream();
    System.setOut(new PrintStream(printed, true));
    try {
      applet = TestHost.init("language", "de");
      assertArrayEquals(new String[] {"Anhalten", "Zur\u00fccksetzen"}, labels());
      click(applet.stopButton);
      assertEquals("Weiter", applet.stopButton.getLabel());
      TestHost.halt(applet.micro);

      // international=no keeps the English labels even though German is asked for.
      applet = TestHost.init("international", "no", "language", "de");
      assertArrayEquals(new String[] {"Stop", "Reset"}, labels());
      TestHost.halt(applet.micro);

      // A French locale falls back to the English labels and start text.
      applet = TestHost.init("language", "fr", "country", "FR");
      assertArrayEquals(new String[] {"Stop", "Reset"}, labels());
      assertEquals("Start", applet.sStart);
    } finally {
      System.setOut(out);
    }
    // Checked only after System.out is restored, with the captured output as the failure message
    // so that it shows what was printed.
    assertFalse(printed.toString(), printed.toString().contains("Missing Resource"));
  }

  private String[] labels() {
    return new String[] {applet.stopButton.getLabel(), applet.resetButton.getLabel()};
  }
}
