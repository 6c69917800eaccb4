/*
 * Tests build applets through init, stop them through halt and, once halted, step the gas on their
 * own thread through steps. getParameter answers from the pairs passed to init; the other stub
 * methods return null or do nothing.
 */
import java.applet.AppletContext;
import java.applet.AppletStub;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The applet host's part in the tests: hands the applet its parameters, as IcedTea-Web does from
 * the JNLP file, and drives the gas step by step.
 */
class TestHost implements AppletStub {
  private final Map<String, String> params = new HashMap<>();

  /** Creates the applet as the host does, with name/value pairs as its parameters, and calls init(). */
  static BrownianApplet init(String... nameValues) {
    TestHost host = new TestHost();
    // Names and values alternate, so an odd count throws at the last name; a name never passed
    // reads back as null.
    for (int i = 0; i < nameValues.length; i += 2) host.params.put(nameValues[i], nameValues[i + 1]);
    BrownianApplet applet = new BrownianApplet();
    applet.setStub(host);
    applet.init();
    applet.start();
    return applet;
  }

  /** Stops the gas and waits for its animation thread to end. */
  static void halt(Brownian gas) throws InterruptedException {
    // Read before stop(), since a stop can leave the field null, as the host-stop test shows.
    Thread thread = gas.animatorThread;
    gas.stop();
    if (thread != null) thread.join(5000);
  }

  /** Runs the halted gas for n steps on this thread; returns what each step sent to setXY. */
  static List<int[]> steps(Brownian gas, int n) {
    List<int[]> sent = new ArrayList<>();
    gas.setScope(new Scope() {
      public void setXY(int x, int y) {
        super.setXY(x, y);
        sent.add(new int[] {x, y});
        // Stopping the gas from the nth call lets run() return once that step is done.
        if (sent.size() == n) gas.stop();
      }
    });
    gas.frozen = false;
    // With frozen cleared and this thread named as the animator, the direct run() call below does
    // the stepping here instead of on a new thread.
    gas.animatorThread = Thread.currentThread();
    gas.run();
    return sent;
  }

  public boolean isActive() { return true; }
  public URL getDocumentBase() { return null; }
  public URL getCodeBase() { return null; }
  public String getParameter(String name) { return params.get(name); }
  public AppletContext getAppletContext() { return null; }
  public void appletResize(int width, int height) { }
}
