import java.awt.Canvas;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;

/**
 * Gas of red balls and one big blue ball in a periodic box, animated on its own thread that the
 * constructor starts. The big ball's unwrapped position is fed to a Scope.
 */
public class Brownian extends Canvas implements Runnable {

	private int rl, rh;		// World width and height

	double bigxvel, bigyvel; // Velocity of big ball.
	double mr = 0.05;	 // Mass ratio of small balls to big one
	double bigx, bigy;	 // Position of big ball

	// Accumulated wrap-around offsets, so big* + iBig*Add gives the unwrapped position.
	int iBigXAdd, iBigYAdd; 
	double dAverageVelocity = 5;

	int pBallRadius = 4;
	int pBlueRadius = 20;

	int threadSleepTime = 40;


	private int num = 50;	// Number of red balls.
	boolean frozen = false;		// Is motion stopped?
	private Graphics offscreen;		// Used to bypass flicker
	Image offImage;			// Used to bypass flicker
	Scope myScope;			// Points to scope to feed position in.
	Dimension thisSize;		// Size of this widget


	Thread animatorThread;		// Code in run() delegated to thread.

	int[][]offsets;

	double x[];
	double xx[];
	double y[];
	double yy[];
  
	public Brownian(int iNum, double AverageVelocity, double Mr) {
	offsets = new int[9][2];
		if (iNum > 0)
			num = iNum;
		// Size the ball arrays for the actual number of balls.
		x = new double[num+1];
		xx = new double[num+1];
		y = new double[num+1];
		yy = new double[num+1];
		iBigXAdd = 0;
		iBigYAdd = 0;
    		// Mr is the mass of the big ball over a red one. It is stored inverted, so Mr 20 gives
    		// mr 0.05.
    		mr = 1/Mr;
		dAverageVelocity = AverageVelocity;
    		// If the canvas has no size yet, the world defaults to 300 by 300, and the red balls
    		// are placed inside that.
    		changeSize();
    		myScope = null;
		int i;
		for (i = 0; i < num; i += 1) {
			x[i] = Math.random()*(rl-20)+10;
			xx[i] = (Math.random()-.5)*dAverageVelocity;
			y[i] = Math.random()*(rh-20) + 10;
			yy[i] = (Math.random()-.5)*dAverageVelocity;
		}
		// Subtracting the mean velocity leaves the red balls with zero net momentum, so the gas as
		// a whole does not push the big ball.
		double dx = 0;
		double dy = 0;
		for (i = 0; i < num; i += 1) {
			dx = dx + xx[i];
			dy = dy + yy[i];
		}
		for (i = 0; i < num; i += 1) {
			xx[i] = xx[i] - dx/num;
			yy[i] = yy[i] - dy/num;
		}
    		bigx = rl/2;
    		bigxvel = 0;
    		bigy = rh/2;
    		bigyvel = 0;
    		frozen = false;
    		animatorThread = new Thread(this);
    		animatorThread.start();
  	}
    
  	/**
  	 * Non-positive values are ignored.
  	 */
  	public void setThreadSleep(int iTS) {
    		if (iTS > 0) threadSleepTime = iTS;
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
    		if (offscreen != null) offscreen.dispose();
    		offImage = createImage(thisSize.width, thisSize.height);
    		if (offImage != null) offscreen = offImage.getGraphics();
     		bigx = rl/2 - pBlueRadius;
     		bigy = rh/2 - pBlueRadius;
     		// Nine translations of the big ball: itself, then its eight copies one world width
     		// and/or height away. Collisions and drawing both use them to work across wrapped
     		// edges.
     		offsets[0][0] = 0;
     		offsets[0][1] = 0;
     		offsets[1][0] = rl;
     		offsets[1][1] = 0;
     		offsets[2][0] = -rl;
     		offsets[2][1] = 0;
     		offsets[3][0] = 0;
     		offsets[3][1] = rh;
     		offsets[4][0] = 0;
     		offsets[4][1] = -rh;
     		offsets[5][0] = rl;
     		offsets[5][1] = rh;
     		offsets[6][0] = rl;
     		offsets[6][1] = -rh;
     		offsets[7][0] = -rl;
     		offsets[7][1] = rh;
     		offsets[8][0] = -rl;
     		offsets[8][1] = -rh;
    		repaint();
  	}
    
  	// Locate the scope to display the big blue ball's position. 
  	public void setScope(Scope myScope) {
    		this.myScope = myScope;
  	}
  
  	// Resume the animation.
  	public synchronized void start() {
    		// A thread cannot be started twice, so each start after a stop makes a new one; an old
    		// thread still in its last step sees it is replaced and ends. The first start after
    		// construction does nothing, because that thread is still running.
    		if (frozen) {
      			frozen = false;
      			animatorThread = new Thread(this);
      			animatorThread.start();
    		}
  	}
  
  	// Stop the animation.
  	public void stop() {
    		frozen = true;
  	}
    
  	// Called to paint this widget
  	public void paint(Graphics g) {
    		update(g);
  	}
    
  	// Called to update thisWidget
  	public void update(Graphics g) {
      		if (!getSize().equals(thisSize)) changeSize(); // Resize widget?
      		if (offscreen == null) return;
      		offscreen.clearRect(0,0, rl, rh);

		// Draw in the red particles.
      		offscreen.setColor(Color.red);
      		int j;
      		for (j = 0; j< num; j+=1) {
			// Physics y points up; the screen y is flipped with rh - y.
			offscreen.fillOval((int)(x[j])-pBallRadius, 
					   rh -(int)(y[j])-pBallRadius, 
					   2*pBallRadius, 2*pBallRadius);
      		}

		// Draw in the big blue particle.
      		offscreen.setColor(Color.blue);
      		// Drawing all nine copies shows the big ball on the opposite edge while it straddles a
      		// border.
      		for (j = 0; j< 9; j+=1) {
			offscreen.fillOval((int)(bigx)+offsets[j][0]-pBlueRadius, 
					   rh + offsets[j][1] -(int)(bigy)-pBlueRadius, 
					   2*pBlueRadius, 2*pBlueRadius);
      		}

		g.drawImage(offImage, 0,0, this);
  	}

  	// Animation loop.
  	public void run() {
      		while (!frozen && animatorThread == Thread.currentThread()) {
        		repaint();

			// Record a time to sleep some given interval later.
        		long lTime = System.currentTimeMillis();

			// Used to account for the center of mass frame.
			double frac = 1/(1+mr);

			int i;
			int j;

			// Work in the big ball's frame: (xx - bigxvel) is the relative velocity and (dz, dzz)
			// points from the red ball to this copy of the big ball.
			for (i = 0; i < num; i += 1) {
				for (j = 0; j < 9; j+=1) {
					double vsq = ((xx[i]-bigxvel)*(xx[i]-bigxvel)
						     +(yy[i]-bigyvel)*(yy[i]-bigyvel));
					double dz = bigx + offsets[j][0] - x[i];
					double dzz = bigy + offsets[j][1] - y[i];
					double dist = Math.sqrt(dz*dz+dzz*dzz);
					double distdotv = ((xx[i]-bigxvel)*dz
						          +(yy[i]-bigyvel)*dzz);
					// A positive dot product means they are approaching; receding pairs are
					// skipped.
					if (distdotv > 0) {
						double crossproddotzz = (yy[i]-bigyvel)*dz
								       -(xx[i]-bigxvel)*dzz;
						double v = Math.sqrt(vsq);
						// Cross product over speed is the miss distance; over the sum of radii it
						// is the sine of incidence, so sin² >= 1 is a miss.
						double sinofinc 
							= 1/((pBlueRadius+pBallRadius)*v)
								    *crossproddotzz;
						double ttocol = distdotv/vsq-((pBlueRadius+pBallRadius)
							             *Math.sqrt(1-sinofinc*sinofinc)/v);
						// Only contacts expected within this step (0 <= t < 1) are resolved.
						if ((sinofinc*sinofinc < 1) && (ttocol >= 0) && (ttocol < 1)) {
						   // The relative velocity turns by the angle with cosine 2s²-1 and sine
						   // 2s·sqrt(1-s²). Its length v is kept, so the collision is elastic.
						   double cosofreturn = 2*sinofinc*sinofinc-1;
						   double sinofreturn = 2*sinofinc*Math.sqrt(1-sinofinc*sinofinc);
						   double rotanglei = Math.atan2(yy[i]-bigyvel ,xx[i]-bigxvel);
						   double returnangle = rotanglei 
								      + Math.atan2(sinofreturn, cosofreturn);
						   double sinofreturn2 = Math.sin(returnangle);
						   double cosofreturn2 = Math.cos(returnangle);

				  		   // The common term is the centre-of-mass velocity for masses mr:1. The
				  		   // red ball takes frac·v and the big ball mr·frac·v the opposite way,
				  		   // conserving momentum; with mr 0.05 that is about 0.952v and 0.048v.
				  		   double bigxcommon = frac*(mr*xx[i]+bigxvel);
				  		   double bigycommon = frac*(mr*yy[i]+bigyvel);
				   		   dz = frac*v*cosofreturn2;
				   		   dzz = frac*v*sinofreturn2;
				   		   xx[i] = dz+bigxcommon;
				   		   yy[i] = dzz+bigycommon;
						   bigxvel = -mr*dz+bigxcommon;
				   		bigyvel = -mr*dzz+bigycommon;
				        	}
					}
				}
			}
			// Ball i moves only after all its pairs are checked: later passes pair only balls
			// above it.
			for (i = 0; i< num; i+=1) {
      				for (j = i+1; j< num; j+=1) {

			  		// Equal masses, so the centre-of-mass weight is one half.
			  		double kparameter = .5;

        	  			double vxx = xx[i] - xx[j];
        	 			double vyy = yy[i] - yy[j];

        	  			double vsq = vxx*vxx+vyy*vyy;

					// dx, dy point from i to j and vxx is i's velocity relative to j, so a
					// positive dot product means approaching.
					double dx = x[j] - x[i];
					double dy = y[j] - y[i];
					double distdotv = vxx*dx+vyy*dy;
					if (distdotv > 0) {
				   		double crossproddotzz = vyy*dx-vxx*dy;
						double v = Math.sqrt(vsq);
				   		double sinofinc = 1/(2*pBallRadius*v)*crossproddotzz;
						double ttocol = distdotv/vsq-(2*pBallRadius*Math.sqrt(1-sinofinc*sinofinc)/v);
						if ((sinofinc*sinofinc < 1) && (ttocol >= 0) && (ttocol < 1)) {
							// Both balls are advanced to the moment of contact before their
							// velocities change.
							x[i] += ttocol*xx[i];
							y[i] += ttocol*yy[i];
							x[j] += ttocol*xx[j];
							y[j] += ttocol*yy[j];

			  		   		double cosofreturn = 2*sinofinc*sinofinc-1;
				   			double sinofreturn = 2*sinofinc*Math.sqrt(1-sinofinc*sinofinc);
							double rotanglei = Math.atan2(yy[i]-yy[j],xx[i]-xx[j]);
                                       			double returnangle = rotanglei + Math.atan2(sinofreturn, cosofreturn);
	
							double sinofreturn2 = Math.sin(returnangle);
				   			double cosofreturn2 = Math.cos(returnangle);

				   			double ixcommon = kparameter*(xx[i]+xx[j]);
							double iycommon = kparameter*(yy[i]+yy[j]);
				   			dx = kparameter*v*cosofreturn2;
				   			dy = kparameter*v*sinofreturn2;
				   			xx[i] = dx+ixcommon;
				   			yy[i] = dy+iycommon;
				   			xx[j] = -dx+ixcommon;
				   			yy[j] = -dy+iycommon;
				   		}
					}
      				}

				// Move all the i-th circles to their next place
			  	// b.c. periodic back to 0 if out of world.
				x[i] += xx[i];
				// A single wrap assumes a ball moves less than one world size per step.
				if (x[i] < 0) x[i] += rl;
				if (x[i] > rl) x[i] -= rl;
				y[i] += yy[i];
				if (y[i] < 0) y[i] += rh;
				if (y[i] > rh) y[i] -= rh;
			}
			bigx += bigxvel;
			// Each wrap is added to iBigXAdd so the scope sees continuous motion.
			if (bigx < 0) {
				bigx += rl;
				iBigXAdd -= rl;
			}
			if (bigx > rl) {
				bigx -= rl;
				iBigXAdd += rl;
			}
			bigy += bigyvel;
			if (bigy < 0) {
				bigy += rh;
				iBigYAdd -= rh;
			}
			if (bigy > rh) {
				bigy -= rh;
				iBigYAdd += rh;
			}

			try {
        			// Sleep what remains of the frame period, at least 1 ms. With a 40 ms period
        			// and 15 ms spent, this sleeps 25 ms.
        			long ti = threadSleepTime-System.currentTimeMillis()+lTime;
				if (ti > 0)
          				Thread.sleep(ti);
				else
          				Thread.sleep(1);
			} catch (InterruptedException e) {
      			}
			// Sent unwrapped and relative to the world centre.
			if (myScope != null) 
				myScope.setXY((int)bigx + iBigXAdd - rl/2, (int)bigy + iBigYAdd - rh/2); 
      		}
      		// Cleared unless start() has already replaced this thread.
      		synchronized (this) {
      			if (animatorThread == Thread.currentThread()) {
      				animatorThread = null;
      				frozen = true;
      			}
      		}
  	}
  
	/**
	 * Zeroing the offsets makes the scope track continue from the big ball's current wrapped
	 * position.
	 */
	public void reset() {
    		iBigXAdd = 0;
    		iBigYAdd = 0;
  	}
  
  	public Dimension getPreferredSize() {
    		return new Dimension(rl, rh);
  	}
  	public Dimension getMinimumSize() {
    		return new Dimension(40, 40);
  	}
}
