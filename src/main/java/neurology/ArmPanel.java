/*
 * Simulates and draws a three-segment arm (upper arm, forearm, hand) hung from a shoulder beside a
 * face profile, steered toward the mouse or the nose while the button is held. A 50 ms Swing timer
 * calls calc: calcCommand picks a target, calcVelocities turns the gap between a smoothly
 * advancing commanded pose and the estimated arm into joint torques, and the angles are integrated
 * and repainted. Activities read from CNSData in update scale each muscle, the reaction time, the
 * speed and how strongly vision and touch-position feedback correct the movement.
 */
package neurology;

import java.awt.BasicStroke;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.RenderingHints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionListener;

import javax.swing.JPanel;
import javax.swing.Timer;

public class ArmPanel extends JPanel {
	public ArmPanel() {
		cx = 5;
		cy = cx;
		cpos = new Pos(cx, cy + 40, -Math.PI / 3, Math.PI / 3 - .001, .001 );

		// relative (scaled) lengths
		sl = 30;
		el = 30;
		wl = 8;
		restingx = 55;
		restingy = cx;
		nosex = cx;
		nosey = 15;

		// masses
		em = 1;
		wm = 1;
		fm = 1;

		commandTime = System.currentTimeMillis();

		setPreferredSize( new Dimension( 80, 140 ) );

		addMouseListener( mouse );
		addMouseMotionListener( mouse );
		// Each resize rebuilds the arm from the new height through reset, so the sizes set above
		// only last until the first layout.
		addComponentListener( new ComponentAdapter() {
			public void componentResized( ComponentEvent e ) {
				reset();
			}
		} );
		setCursor( Cursor.getPredefinedCursor( Cursor.HAND_CURSOR ) );

		faceImage = NeurologyMainPanel.getImage( "img/face_profile.gif" );
		setLayout( new BorderLayout() );
		add( widgets, BorderLayout.EAST );
	}

	/**
	 * Created during field initialisation, before the constructor body runs, so the widgets see
	 * doFingerNose as false.
	 */
	ArmWidgetsPanel widgets = new ArmWidgetsPanel( this );

	int h;

	// properties
	double cx, cy; // position of shoulder
	double sl, el, wl; // segment lengths
	double em, wm, fm; // mass
	/**
	 * Angle change per 50 ms tick; calcAngles adds these to the angles directly, with no separate
	 * time step.
	 */
	double dsa, dea, dwa; // angular velocities
	double damping = .8;
	double gravity = 1;	// relative strength of gravity
	double restingx, restingy; // resting position of the finger
	double nosex, nosey;
	double RTmillis = 0; // reaction time
	double correctionRate = 1; // multiplier for position correction
	double feedbackSpeed = 1; // latency for position correction
	double mx, my; // mouse position
	boolean isResting = true;
	boolean eyesClosed = false;
	Image faceImage;
	
	CNSData data;

	CNSData.Region rDeltoid, rBiceps, rTriceps, rExtensorCarpi,
	rFlexorCarpi, rNigra;
	double deltoid;
	double biceps;
	double triceps;
	double extensorCarpi;
	double flexorCarpi;
	double coord;

	double parkinson;
	double essential;

	// feedback
	double visualFeedback;
	double proprioFeedback;

	/**
	 * Draws straight from cpos in panel pixels: the face fills a 0.6·h square at the top left, a
	 * 5-pixel blue strip runs below it, the upper arm and forearm are 10-pixel blue strokes, the
	 * hand is a 4-pixel pink stroke, and a tiny line with 12-pixel round caps makes a dot at the
	 * wrist.
	 */
	public void paint( Graphics g ) {
		super.paint( g );
		Graphics2D g2 = (Graphics2D)g;
		g2.setRenderingHint( RenderingHints.KEY_ANTIALIASING,
				RenderingHints.VALUE_ANTIALIAS_ON );
		if ( faceImage != null )
			g.drawImage( faceImage, 0, 0, (int)(h * .6), (int)(h * .6), this );
		g.setColor( Color.blue );
		g.fillRect( 0, (int)(h * .6), 5, (int)(h * .4) );
		g2.setStroke( new BasicStroke( 10, BasicStroke.CAP_ROUND,
				BasicStroke.JOIN_ROUND ) );
		g.drawLine( (int)cpos.sx, (int)cpos.sy, (int)cpos.ex, (int)cpos.ey );
		g.drawLine( (int)cpos.ex, (int)cpos.ey, (int)cpos.wx, (int)cpos.wy );
		g.setColor( Color.pink );
		g2.setStroke( new BasicStroke( 4, BasicStroke.CAP_ROUND,
				BasicStroke.JOIN_ROUND ) );
		g.drawLine( (int)cpos.wx, (int)cpos.wy, (int)cpos.fx, (int)cpos.fy );
		g2.setStroke( new BasicStroke( 12, BasicStroke.CAP_ROUND,
				BasicStroke.JOIN_ROUND ) );
		g.drawLine( (int)cpos.wx, (int)cpos.wy, (int)(cpos.wx + 1),
				(int)(cpos.wy + 1) );
	}

	void calcAngles() {
		cpos.sa += dsa;
		cpos.ea += dea;
		cpos.wa += dwa;
	}

	int armSide = 0;
	String[] sides = { "left", "right" };

	void setData( CNSData d ) {
		data = d;
		update();
	}

	void update() {
		if ( data == null )
			return;
		String side = sides[armSide];
		String contraSide = sides[(armSide + 1) % 2];
		rDeltoid = data.findRegion( "deltoid-" + side );
		rBiceps = data.findRegion( "biceps-" + side );
		rTriceps = data.findRegion( "triceps-" + side );
		rExtensorCarpi = data.findRegion( "extensor-carpi-radialis-" + side );
		rFlexorCarpi = data.findRegion( "flexor-carpi-radialis-" + side );
		rNigra = data.findRegion( "substantia-nigra-" + side );
		// Muscles are driven from the motor cortex of the opposite side (sides[1 - armSide]),
		// while the nigra is read on the same side.
		CNSData.Region motorCortex = data
				.findRegion( "primary-motor-cortex-" + sides[1 - armSide] );
		deltoid = rDeltoid.getActivityFrom( motorCortex );
		biceps = rBiceps.getActivityFrom( motorCortex );
		triceps = rTriceps.getActivityFrom( motorCortex );
		extensorCarpi = rExtensorCarpi.getActivityFrom( motorCortex );
		flexorCarpi = rFlexorCarpi.getActivityFrom( motorCortex );
		double bgactivity = rNigra.getActivity();
		// Lower nigra activity means slower, later movements: activity 1 gives a 1200 ms
		// finger-nose period, speed 2 and no delay; 0.5 gives 2400 ms, speed 1 and 250 ms; 0 gives
		// 3600 ms, speed 0 (profile stays at 0) and 500 ms.
		fingerNosePeriod = (int)((1.0 - bgactivity) * 2400) + 1200;
		movementSpeed = bgactivity * 2;
		RTmillis = ( 1 - bgactivity ) * 500;

		// cerebellar pathway lesion
		double cbmlesion = 1 - data.findRegion( "ventrolateral-thalamus-"
				+ contraSide ).getActivityFrom(
				data.findRegion( "c7-dorsal-spinocerebellar-tract-" + side ) );
		// cbmlesion is 0 with full spinocerebellar input to the thalamus and 1 with none. The gain
		// is positive only when cbmlesion plus nigra activity exceeds 1: both at 1 give 20,
		// cbmlesion 0.5 with activity 1 gives 10, and cbmlesion 0 gives 0.
		correctionRate = 20 * Math.max( 0, cbmlesion + bgactivity - 1 );
		feedbackSpeed = cbmlesion;

		// vision and proprioception
		visualFeedback = Math.min( 1, data.findRegion( "v1-left" ).getActivity()
				+ data.findRegion( "v1-right" ).getActivity() );

		proprioFeedback = Math
				.min(
						1,
						data.findRegion(
								"primary-sensory-cortex-" + contraSide )
								.getActivityFrom(
										data
												.findRegion( "anterior-index-finger-touch-receptor-"
														+ side ) ) );
		// Applied last so it overrides the V1 activity; reopening the eyes needs another update
		// call.
		if ( eyesClosed )
			visualFeedback = 0;
	}

	/**
	 * Arm pose: joint positions, angles (ea relative to the upper arm, wa to the forearm) and
	 * moments of inertia. Positions and angles agree only after anglesToPos or posToAngles;
	 * copyFrom leaves the inertia fields untouched.
	 */
	class Pos {
		double fx, fy;
		double wx, wy;
		double ex, ey;
		double sx, sy;
		double sa, ea, wa;
		double smi, emi, wmi;

		Pos( double sx, double sy, double sa, double ea, double wa ) {
			this.sx = sx;
			this.sy = sy;
			this.sa = sa;
			this.ea = ea;
			this.wa = wa;
			anglesToPos();
		}

		Pos() {
		}

		Pos( Pos p ) {
			copyFrom( p );
		}

		/**
		 * Forward kinematics with cumulative angles: with all angles 0 the elbow sits at sx + sl,
		 * the wrist at sx + sl + el and the fingertip at sx + sl + el + wl, all at height sy.
		 */
		void anglesToPos() {
			ex = sx + sl * Math.cos( sa );
			ey = sy + sl * Math.sin( sa );
			wx = ex + el * Math.cos( sa + ea );
			wy = ey + el * Math.sin( sa + ea );
			fx = wx + wl * Math.cos( sa + ea + wa );
			fy = wy + wl * Math.sin( sa + ea + wa );
		}

		void copyFrom( Pos p ) {
			fx = p.fx;
			fy = p.fy;
			wx = p.wx;
			wy = p.wy;
			ex = p.ex;
			ey = p.ey;
			sx = p.sx;
			sy = p.sy;
			sa = p.sa;
			ea = p.ea;
			wa = p.wa;
		}

		void interpolate( Pos p1, Pos p2, double f ) {
			sx = p1.sx + (p2.sx - p1.sx) * f;
			sy = p1.sy + (p2.sy - p1.sy) * f;
			sa = p1.sa + (p2.sa - p1.sa) * f;
			ea = p1.ea + (p2.ea - p1.ea) * f;
			wa = p1.wa + (p2.wa - p1.wa) * f;
			anglesToPos();
			calcMI();
		}

		/**
		 * Finds a pose for the target with 50 relaxation rounds that start from this pose's
		 * current angles, so successive targets give continuous solutions. Each round pins the
		 * fingertip to the target, then moves the wrist and elbow by 99% of each segment's length
		 * error.
		 */
		void relaxTo( double targx, double targy ) {
			anglesToPos();
			double q = .99;
			for ( int i = 0; i < 50; i++ ) {
				fx = targx;
				fy = targy + 0;
				double fdist = Math.sqrt( (wx - fx) * (wx - fx) + (wy - fy) * (wy - fy) );
				double imptensf = q * (fdist - wl); // impulse tension for
				// actual dist and
				// resting dist
				wx += (fx - wx) / fdist * imptensf;
				wy += (fy - wy) / fdist * imptensf;
				double edist = Math.sqrt( (ex - wx) * (ex - wx) + (ey - wy) * (ey - wy) );
				double imptense = q * (edist - el);
				double sdist = Math.sqrt( (sx - ex) * (sx - ex) + (sy - ey) * (sy - ey) );
				double imptenss = q * (sdist - sl);
				ex += (wx - ex) / edist * imptense + (sx - ex) / sdist * imptenss;
				ey += (wy - ey) / edist * imptense + (sy - ey) / sdist * imptenss;
				// Each round pushes the elbow 5 pixels down, the wrist 0.2 down and the fingertip
				// 1 outward, so a target that several poses can reach settles with the elbow
				// hanging low.
				ey += 5;
				wy += .2;
				fx += 1;
				posToAngles();
				// Keeps the elbow bending one way only (ea not positive), matching the elbow limit
				// applied in calcVelocities.
				if ( ea > 0 ) {
					ea = -ea;
					anglesToPos();
				}
			}
			anglesToPos();
		}

		void posToAngles() {
			sa = Math.atan2( ey - sy, ex - sx );
			ea = Math.atan2( wy - ey, wx - ex ) - sa;
			wa = Math.atan2( fy - wy, fx - wx ) - ea - sa;
		}

		// moments of inertia about shoulder, elbow and wrist
		void calcMI() {
			double tmp;
			// Treats em, wm and fm as point masses at the elbow, wrist and fingertip, with
			// distances measured along the upper-arm direction; with unit masses and straight
			// joints, smi = sl² + (sl + el)² + (sl + el + wl)², e.g. 30², 60² and 68² for the
			// constructor's lengths.
			smi = em * sl * sl + wm * (tmp = (sl + el * Math.cos( ea ))) * tmp + fm
					* (tmp = (sl + el * Math.cos( ea ) + wl * Math.cos( ea + wa ))) * tmp;
			emi = wm * el * el + fm * (tmp = (el + wl * Math.cos( wa ))) * tmp;
			wmi = fm * wl * wl;
		}
	}

	double targx;
	double targy;
	double otargx;
	double otargy;
	Pos cpos = new Pos();
	Pos estimated = new Pos();
	long commandTime;

	class Mouse extends MouseAdapter implements MouseMotionListener {
		public void mousePressed( MouseEvent e ) {
			mouseDown = true;
			mouseDownTime = System.currentTimeMillis();
			mx = e.getX();
			my = e.getY();
		}

		public void mouseReleased( MouseEvent e ) {
			mouseDown = false;
		}

		public void mouseDragged( MouseEvent e ) {
			mx = e.getX();
			my = e.getY();
		}

		public void mouseMoved( MouseEvent e ) {
		}
	}

	Mouse mouse = new Mouse();

	// movement speed in Hz (cycles per second)
	double movementSpeed = 2;
	long fingerNosePeriod = 1200;
	boolean mouseDown = false;
	boolean doFingerNose = false;
	long mouseDownTime = 0;

	/**
	 * Turns time since the command into a 0..1 cosine ease that is flat for RTmillis and then
	 * reaches 1 after 1000 / movementSpeed more ms; with speed 2 and no delay, 250 ms gives t = .5
	 * and a result of .5.
	 */
	double profile( long millis ) {
		double t = Math.max( 0,
				Math.min( 1, movementSpeed * (millis - RTmillis) / 1000 ) );
		return (1 - Math.cos( Math.PI * t )) / 2;
	}

	Pos targPos = new Pos();
	Pos otargPos = new Pos();
	Pos ctargpos = new Pos();
	Pos ptargpos = new Pos();

	void calcCommand() {
		otargx = targx;
		otargy = targy;
		if ( mouseDown ) {
			// With eyes open the finger-nose test alternates by half-period from the press: for a
			// 1200 ms period the target is the mouse for 0–599 ms and the nose for 600–1199 ms.
			// With eyes closed the target is the right edge at mid-height.
			if ( doFingerNose & !eyesClosed
					&& ((System.currentTimeMillis() - mouseDownTime)
							% fingerNosePeriod) < (fingerNosePeriod / 2) ) {
				targx = mx;
				targy = my;
			} else if ( eyesClosed ) {
				targx = getWidth();
				targy = getHeight() / 2;
			} else if ( !doFingerNose ) {
				targx = mx;
				targy = my;
			} else {
				targx = nosex;
				targy = nosey;
			}
			isResting = false;
		} else {
			targx = restingx;
			targy = restingy;
			isResting = true;
		}
		// A new target starts a movement: the current pose becomes the start, targPos relaxes from
		// its previous solution, and both commanded poses restart at the actual arm, so the first
		// tick asks for no jump.
		if ( targx != otargx || targy != otargy ) {
			commandTime = System.currentTimeMillis();
			otargPos = new Pos( cpos );
			targPos.relaxTo( targx, targy );
			ctargpos.copyFrom( cpos );
			ptargpos.copyFrom( ctargpos );
		}
	}

	void calcVelocities() {
		long time = System.currentTimeMillis() - commandTime;
		double fraction = profile( time );
		// current commanded position along the movement profile
		ctargpos.interpolate( otargPos, targPos, fraction );
		// Rises from 0 to 1 over the first 2 s; with no feedback the estimate stays on the
		// commanded pose, and with full feedback after 2 s it equals the actual arm.
		double fb = Math.min( 1, (System.currentTimeMillis() - commandTime)
				* .001 / 2 );
		// update estimated position of the arm
		estimated.interpolate( ctargpos, cpos, fb
				* Math.min( 1, proprioFeedback + visualFeedback ) );
		// calc torques
		double ndsa = ctargpos.sa - ptargpos.sa; // target accel
		double ndea = ctargpos.ea - ptargpos.ea; // target accel
		double ndwa = ctargpos.wa - ptargpos.wa; // target accel
		// Each gravity term is mass times the horizontal offset from the joint, negated so the arm
		// is held up; the inertia term asks for the change from the current velocity to the
		// commanded one within one tick.
		double storq = -em * gravity * (estimated.ex - estimated.sx) - wm
				* gravity * (estimated.wx - estimated.sx) - fm * gravity
				* (estimated.fx - estimated.sx) + estimated.smi
				* (ndsa - dsa); // target torque
		double etorq = -wm * gravity * (estimated.wx - estimated.ex) - fm
				* gravity * (estimated.fx - estimated.ex) + estimated.emi
				* (ndea - dea);
		double wtorq = -fm * gravity * (estimated.fx - estimated.wx) + estimated.wmi
				* (ndwa - dwa);
		// adjust wrt estimate error
		fb = Math.min( 1, (System.currentTimeMillis() - commandTime - 100)
				* .001 * feedbackSpeed );
		// This ramp is below 0 for the first 100 ms and then grows by feedbackSpeed per second up
		// to 1: with feedbackSpeed 1 it is .5 at 600 ms, and with 0 it stays 0, removing the
		// corrections.
		estimated.interpolate( ctargpos, cpos, fb
				* Math.min( 1, proprioFeedback + visualFeedback ) );
		double poserrx = targx - estimated.fx;
		double poserry = targy - estimated.fy;
		// calc rel pos error perpendicular to the wrist
		double sfa = cpos.sa + cpos.ea + cpos.wa;
		// Each joint uses the error component perpendicular to the line from that joint to the
		// fingertip (for the wrist, the hand's direction), which is where turning that joint moves
		// the tip.
		double errcrosswrist = -poserrx * Math.sin( sfa )
				+ poserry * Math.cos( sfa ); // pos err in perp dir
		// calc rel pos error perpendicular to the elbow
		double efx = cpos.fx - cpos.ex;
		double efy = cpos.fy - cpos.ey;
		double efmod = Math.sqrt( efx * efx + efy * efy );
		double uprpex = -efy / efmod;
		double uprpey = efx / efmod;
		double errcrosselb = uprpex * poserrx + uprpey * poserry; // pos err in
		// perp dir
		// calc rel pos error perpendicular to the shoulder
		double sfx = cpos.fx - cpos.sx;
		double sfy = cpos.fy - cpos.sy;
		double sfmod = Math.sqrt( sfx * sfx + sfy * sfy );
		double uprpsx = -sfy / sfmod;
		double uprpsy = sfx / sfmod;
		double errcrossshl = uprpsx * poserrx + uprpsy * poserry; // pos err in
		// perp dir
		double cr = (isResting) ? 1 : correctionRate;
		// At rest the correction gain is 1; during a movement it is correctionRate, so a rate of 0
		// leaves only the feedforward torque.
		storq += Math.min( 1, visualFeedback + proprioFeedback ) * 10 * cr
				* fb * errcrossshl;
		etorq += Math.min( 1, visualFeedback + proprioFeedback ) * 6 * cr * fb
				* errcrosselb;
		wtorq += Math.min( 1, visualFeedback + proprioFeedback ) * .5 * cr * fb
				* errcrosswrist;
		// forces of antagonistic muscle groups act independently (being
		// inhibited by CNS),
		// so apply asymmetric modulation:
		if ( storq < 0 )
			storq *= deltoid;
		// Positive shoulder torque is left unscaled; at the elbow and wrist each sign has its own
		// muscle, so a muscle with no drive removes torque in just one direction.
		if ( etorq < 0 )
			etorq *= biceps;
		if ( etorq > 0 )
			etorq *= triceps;
		if ( wtorq < 0 )
			wtorq *= extensorCarpi;
		if ( wtorq > 0 )
			wtorq *= flexorCarpi;
		// calc angular accel
		Pos d = cpos;
		// Gravity on the actual arm is added back, so it cancels the compensation only when the
		// estimate matches cpos.
		double ddsa = (storq + em * gravity * (d.ex - d.sx) + wm * gravity
				* (d.wx - d.sx) + fm * gravity * (d.fx - d.sx))
				/ d.smi;
		double ddea = (etorq + wm * gravity * (d.wx - d.ex) + fm * gravity
				* (d.fx - d.ex))
				/ d.emi;
		double ddwa = (wtorq + fm * gravity * (d.fx - d.wx)) / d.wmi;

		dsa += ddsa;
		dea += ddea;
		dwa += ddwa;
		// Screen y grows downward and restingy is the floor: a joint at or below it may only
		// change its angle in the negative direction.
		if ( cpos.ey >= restingy )
			dsa = Math.min( 0, dsa );
		if ( cpos.wy >= restingy )
			dea = Math.min( 0, dea );
		if ( cpos.fy >= restingy )
			dwa = Math.min( 0, dwa );
		if ( cpos.ea > .02 ) {
			dea = 0;
			cpos.ea = .02;
		}
		if ( cpos.ea < -Math.PI + .02 ) {
			dea = 0;
			cpos.ea = -Math.PI + .02;
		}
		ptargpos.copyFrom( ctargpos );
	}

	/**
	 * calcMI must run before calcVelocities, which divides by cpos's inertia; the new velocities
	 * then move the angles before positions are rebuilt.
	 */
	void calc() {
		if ( data == null )
			return;
		// compute accelerations
		// step one -- get pre-muscle-EMG command
		calcCommand();
		cpos.calcMI();
		// step two -- calc velocity w/ momentum and correction
		calcVelocities();
		calcAngles();
		cpos.anglesToPos();
		repaint();
	}

	ActionListener timeral = new ActionListener() {
		public void actionPerformed( ActionEvent e ) {
			calc();
		}
	};

	/**
	 * Started in addNotify and stopped in removeNotify, so steps run on the Swing event thread
	 * only while the panel is displayable.
	 */
	Timer timer = new Timer( 50, timeral );

	public void addNotify() {
		super.addNotify();
		timer.start();
	}

	public void removeNotify() {
		super.removeNotify();
		timer.stop();
	}

	/**
	 * For h = 140: upper arm 63, forearm 56, hand 15.4, rest point (133, 135), nose height 33.6
	 * and shoulder height 98. The arm then relaxes to rest with zero velocity, and targPos and
	 * ptargpos start from that pose.
	 */
	public void reset() {
		h = getHeight();
		restingy = h - 5;
		restingx = .95 * h;
		sl = h * .45;
		el = h * .4;
		wl = h * .11;
		nosey = h * .24;
		cpos.sy = h * .7;
		cpos.relaxTo( restingx, restingy );
		dsa = dea = dwa = 0;
		targPos.copyFrom( cpos );
		ptargpos.copyFrom( cpos );
		update();
		calc();
	}
}
