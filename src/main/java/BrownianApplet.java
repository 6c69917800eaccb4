/*
 * Builds the applet: it reads applet parameters, picks localized button labels, places a Scope and
 * a Brownian canvas side by side and adds stop/start and reset buttons. The Brownian canvas is
 * given the Scope, so each animation step feeds the big ball's position into the Scope's trace.
 * One button toggles between stop and start by swapping its action command. The applet's own start
 * and stop calls are passed on to the Brownian animation thread.
 */
import java.applet.Applet;
import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Color;
import java.awt.GridLayout;
import java.awt.Panel;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class BrownianApplet extends Applet implements ActionListener {
  Brownian micro;
  Scope sc;
  Button stopButton,resetButton;

  static final String sResource = "BrownianStrings";
  String sStart,sStop,sReset;

  public void init() {
    String sINTERNATIONAL;
    String sLANGUAGE;
    String sCOUNTRY;
    ResourceBundle rb = null;

    // Only the value "no", in any case, skips the resource bundle; a missing or other value tries
    // to load it.
    sINTERNATIONAL = getParameter("international");
    if (sINTERNATIONAL == null || !sINTERNATIONAL.equalsIgnoreCase("no")) {
      sLANGUAGE = getParameter("language");
      sCOUNTRY = getParameter("country");
 
      try {
        // The country parameter is used only together with a language; without a language the
        // default locale is used.
        if (sLANGUAGE == null) {
	  rb = ResourceBundle.getBundle(sResource, Locale.getDefault());
        } else {
	  Locale loc;
	  if (sCOUNTRY == null) {
            loc = new Locale(sLANGUAGE,"");
	  } else {
            loc = new Locale(sLANGUAGE,sCOUNTRY);
	  }
          rb = ResourceBundle.getBundle(sResource, loc);
   	}
      } catch (ClassFormatError e) {
        System.out.println("ClassFormatError: "+e.getMessage());
	rb = null;
      } catch (MissingResourceException e) {
        System.out.println("Missing Resource: "+e.getMessage());
	rb = null;
      }
    }
    // If any of the three keys is missing, all three labels fall back to the English defaults, so
    // the buttons never mix languages.
    if (rb != null) {
      try {
      sStart = rb.getString("start");
      sStop = rb.getString("stop");
      sReset = rb.getString("reset");
      } catch (MissingResourceException e) {
        System.out.println("Missing Resource: "+e.getMessage());
	sStart = "Start";
        sStop = "Stop";
        sReset = "Reset";
      }
      
    } else {
      sStart = "Start";
      sStop = "Stop";
      sReset = "Reset";
    }
    // These defaults match the values in brackets in parameterInfo.
    int iNum = 40;
    double dMassRatio = 20;
    double dAverageVelocity = 5;
    String si,sd,sdv;


    si = getParameter("nballs");
    if (si != null) {
      try {
        // A value that parses but is zero or negative is still passed on; Brownian then keeps its
        // own count of 50 balls.
        iNum = Integer.parseInt(si);
      } catch (NumberFormatException e) { iNum = 40;
        System.out.println("nballs should be an integer number"+
			   " of balls in the box.");
      }
    }
    si = getParameter("massratio");
    if (si != null) {
      try {
        // Brownian stores the inverse of this as the small-to-big mass ratio, so 20 gives 0.05.
        dMassRatio = Double.valueOf(si).doubleValue();
      } catch (NumberFormatException e) { dMassRatio = 20;
        System.out.println(
	"massratio is the floating point ratio of the mass of"+
	" the big blue ball to the red ones.");
      }
    }
    sdv = getParameter("averagevelocity");
    if (sdv != null) {
      try {
        dAverageVelocity = Double.valueOf(sdv).doubleValue();
      } catch (NumberFormatException e) { dAverageVelocity = 5;
        System.out.println("averagevelocity should be a"
			   +" floating point value.");
      }
    }
    setLayout(new BorderLayout());
    Panel p = new Panel(new GridLayout(1,2));
    sc = new Scope();
    // The Brownian constructor starts its animation thread at once; until setScope runs below, no
    // positions reach the Scope.
    micro = new Brownian(iNum,dAverageVelocity,dMassRatio);
    sd = getParameter("magnification");
    if (sd != null) {
      try {
        // If parsing fails, the Scope keeps its default magnification of 10.
        sc.setMagnification(Double.valueOf(sd).doubleValue());
      } catch (NumberFormatException e) { 
        System.out.println("magnification should be a"
			   +" floating point value.");
      }
    }
    sd = getParameter("threadsleep");
    if (sd != null) {
      try {
	int iThreadSleep = Integer.parseInt(sd);
        System.out.println("sleep "+iThreadSleep);
        // setThreadSleep ignores values that are zero or negative.
        micro.setThreadSleep(iThreadSleep);
      } catch (NumberFormatException e) { 
        System.out.println("Threadsleep should be an integer number of"
			   +" milliseconds to sleep.");
      }
    }
    // This cream color is the same one the Scope paints inside its viewing disc.
    micro.setBackground(new Color(0xff,0xf8,0xd2));
    micro.setScope(sc);
    p.add(sc);
    p.add(micro);
    add(p,"Center");
    p = new Panel();

    stopButton = new Button(sStop);
    // Buttons are told apart by action command, not by label, because the labels are localized.
    stopButton.setActionCommand("stop");	
    stopButton.addActionListener(this);
    p.add(stopButton);

    resetButton = new Button(sReset);
    resetButton.setActionCommand("reset");
    resetButton.addActionListener(this);
    p.add(resetButton);

    add(p,"South");
  }

  public void actionPerformed(ActionEvent e) {
      // Reset clears Brownian's wrap-around offsets and the Scope's track, so the trace restarts
      // with the ball shown at the scope centre.
      if (e.getActionCommand().equals("reset")) {
        micro.reset();
        sc.reset();
      } else if (e.getActionCommand().equals("stop")) {
        stopButton.setLabel(sStart);
        stopButton.setActionCommand("start");
        // The label can change width, so the button's panel is laid out again.
        stopButton.getParent().invalidate();
        stopButton.getParent().validate();	
        micro.stop();
      } else if (e.getActionCommand().equals("start")) {
        stopButton.setLabel(sStop);
        stopButton.setActionCommand("stop");
        stopButton.getParent().invalidate();
        stopButton.getParent().validate();	
        micro.start();
      }
  }

  public String getAppletInfo() 
  { 
      return "BrownianApplet v. 1.0.  Written by Alex Example for Dr. Sam Sample.\nCopyright (C) Sam Sample sam.sample@mail.example 1998\nUnder Gnu Public License http://www.gnu.org/copyleft/gpl.html"; 
  } 

  /**
   * Each row gives a parameter read in init, its type with its default in brackets, and its
   * meaning.
   */
  static final String[][] parameterInfo = 
  { 
      { 
          "nballs",
	  "integer [40]",
	  "Number of red balls."
      },
      { 
          "massratio",
	  "double [20.0]",
	  "Ratio of the mass of the big blue ball to the red ones."
      },
      { 
          "averagevelocity",
	  "double [5.0]",
	  "Average velocity of the red balls in pixels per timestep."
      },
      { 
          "threadsleep",
	  "integer [40]",
	  "Number of milliseconds the gas thread should sleep."
      },
      { 
          "magnification",
	  "double [10.0]",
	  "The magnification of the microscope view over over the atomic view."
      },
  }; 

  public String[][] getParameterInfo() 
  { 
      return parameterInfo; 
  }         
  /**
   * The first start after init does nothing, since Brownian only starts a new thread once it has
   * been stopped.
   */
  public void start() {
    micro.start();
  }
  public void stop() {
    micro.stop();
  }
}
