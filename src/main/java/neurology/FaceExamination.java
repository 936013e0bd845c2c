/*
 * Draws a face whose forehead creases, nose, mouth, uvula and tongue are shaped by activity values
 * from a CNSData model, on top of the eyes drawn and moved by EyeExamBase. setData stores the
 * model, builds a fresh EyeCalculations and calls update. update reads named regions for each side
 * into the per-side arrays, refreshes the eye lesion fields and requests a repaint. Every paint
 * calls tick first, so the easing of mouth and eyelids and any blink advance one step per repaint.
 * Holding the mouse over the lower third of the panel opens the mouth, and motion there is
 * forwarded to the inherited mouse input in panel coordinates.
 */
package neurology;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionAdapter;
import java.awt.event.MouseMotionListener;
import java.awt.geom.GeneralPath;
import java.awt.geom.Point2D;

import javax.swing.JLabel;

public class FaceExamination extends EyeExamBase {

	public FaceExamination() {
		this.setPreferredSize(new Dimension(100, 330) );

		// With a null layout, mouthArea gets its size and position only from the resize listener
		// below.
		this.setLayout(null);

		this.mouthArea.addMouseListener(mouthMouse);
		this.add(mouthArea, null);
		// The label reports motion in its own coordinates, so this listener shifts events before
		// passing them on.
		mouthArea.addMouseMotionListener(newMouseInput);
		addComponentListener(cl);
		this.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
		// EyeCalculations divides pixel offsets by this value to get angles, e.g. a target 150 px
		// right of an eye centre gives 0.5.
		distanceOfTarget = 300;
	}

	MouseMotionListener newMouseInput = new MouseMotionAdapter() {
		public void mouseMoved(MouseEvent e) {
			// A label placed at y=220 maps an event at y=10 to y=230, so gaze keeps following the
			// pointer over the mouth.
			e.translatePoint(mouthArea.getLocation().x, mouthArea.getLocation().y);
			mouseInput.mouseMoved(e);
		}
	};

	ComponentListener cl = new ComponentAdapter() {
		public void componentResized(ComponentEvent e) {
			// For a panel 330 px high the label covers y 220 to 330, the lower third.
			mouthArea.setBounds(0, getHeight() * 2 / 3, getWidth(), getHeight() / 3);
		}
	};

	JLabel mouthArea = new JLabel();

	MouseListener mouthMouse = new MouseAdapter() {
		public void mousePressed(MouseEvent e) {
			// Press and release only switch the target that tick eases mouthOpen toward.
			openMouthCommand = true;
			update();
		}

		public void mouseReleased(MouseEvent e) {
			openMouthCommand = false;
			update();
		}
	};

	boolean openMouthCommand = false;


	// Data update from CNS model

	CNSData data;

	/**
	 * Index 0 is right and 1 is left, matching eyes[0], eyes[1] and every per-side array.
	 */
	String sides[] = {"right", "left"};

	public void setData(CNSData d) {
		data = d;
		// Each Muscle looks up its region when constructed, so a new model needs a new
		// EyeCalculations.
		eyeCalculations = new EyeCalculations();
		update();
	}

	public void initialisePoints() {
		super.initialisePoints();
		// Both eye centres move 50 px up from where the base class puts them, leaving room below
		// for nose and mouth.
		eyes[0].centre.y -= 50;
		eyes[1].centre.y -= 50;
	}

	public void updateEyes() {
		// lesions to 3rd
		eyes[0].opticPalsy = 1 - data.findRegion("edinger-westphal-nucleus").getActivityFrom(data.findRegion("retina-right") );
		eyes[1].opticPalsy = 1 - data.findRegion("edinger-westphal-nucleus").getActivityFrom(data.findRegion("retina-left") );

		// lesions to 6th etc
		for (int i = 0; i < 2; i++) {
			String e = (i == 0 ? "-right" : "-left");
			eyes[i].lr = getlesion("lateral-rectus" + e);
			eyes[i].mr = getlesion("medial-rectus" + e);
			eyes[i].ir = getlesion("inferior-rectus" + e);
			eyes[i].sr = getlesion("superior-rectus" + e);
			eyes[i].so = getlesion("superior-oblique" + e);
			eyes[i].sympatheticPalsy = getlesion("dilator-pupillae" + e);
			eyes[i].parasympatheticPalsy = getlesion("constrictor-pupillae" + e);
		}

		// adjust shape of saccades etc
		this.lookSpeed = 0.3;
		this.topExtremeLimit = 3;
		this.leftExtremeLimit = 3;
		this.rightExtremeLimit = 3;
		this.bottomExtremeLimit = 1;

	}

	/**
	 * Clamps activity to 0..1 and inverts it: 1.3 gives 0, -0.2 gives 1, 0.25 gives 0.75.
	 */
	double getlesion(String region) {
		return 1 - Math.max(0, Math.min(1, data.findRegion(region).getActivity()) );
	}

	public void update() {
		// Until setData runs, every per-side array keeps its zero values.
		if (data == null) return;
		
		for (int i = 0; i < 2; i++) {
			// cx is the motor strip of the opposite side and cxo the strip of the same side.
			CNSData.Region
				mu = data.findRegion("upper-facial-muscles-" + sides[i]),
				ml = data.findRegion("lower-facial-muscles-" + sides[i]),
				tg = data.findRegion("tongue-" + sides[i]),
				ey = data.findRegion("orbicularis-oculi-" + sides[i]),
				cx = data.findRegion("face-motor-strip-" + sides[(i+1)%2]),
				uv = data.findRegion("palatal-muscle-" + sides[i]),
				ps = data.findRegion("palatal-touch-receptor-" + sides[i]),
				cxo= data.findRegion("face-motor-strip-" + sides[i]),
				lp = data.findRegion("levator-palpebrae-superioris-" + sides[i]),
				sn = data.findRegion("sympathetic-nucleus"),
				st = data.findRegion("superior-tarsal-muscle-" + sides[i]),
				om = data.findRegion("oculomotor-nucleus-" + sides[i]);

			// Upper face sums input from both strips, capped at 1 (0.6 plus 0.7 gives 1); lower
			// face uses the opposite strip only.
			upperFacialPalsy[i] = Math.min(1, mu.getActivityFrom(cx) + mu.getActivityFrom(cxo));
			lowerFacialPalsy[i] = Math.min(1, ml.getActivityFrom(cx) );
			// No input from either strip gives 1; summed input of 1 or more gives 0.
			tonguePalsy[i] = 1 - Math.max(0, Math.min(1, tg.getActivityFrom(cx) + tg.getActivityFrom(cxo)));
			canBlink[i] = Math.max(0, Math.min(1, ey.getActivity()) );
			vagusPalsy[i] = Math.max(0, Math.min(1, uv.getActivityFrom(ps) ) );
			// Two half-weighted inputs: sympathetic nucleus to superior tarsal, and oculomotor
			// nucleus to levator; both at 1 gives 1.
			ptosis[i] = Math.max(0, Math.min(1, st.getActivityFrom(sn)*0.5 + lp.getActivityFrom(om) * 0.5));
		}

		// calcMuscleLesions runs on the EyeCalculations built in setData, so update must follow
		// setData.
		updateEyes();

		repaint();

		eyeCalculations.calcMuscleLesions();
	}
	
	double upperFacialPalsy[] = new double[2];
	double lowerFacialPalsy[] = new double[2];
	double tonguePalsy[] = new double[2];
	double vagusPalsy[] = new double[2];
	double ptosis[] = new double[2];

	double mouthOpen = 0.2;
	double eyesOpen[] = new double[2];
	double eyelidCommand[] = new double[2];
	double canBlink[] = new double[2];
	
	/**
	 * Ticks left in the current blink; 0 means none is running.
	 */
	int blinkTime = 0;
	
	/**
	 * Chance per tick of starting a blink while either eyelid command is above 0.8.
	 */
	double blinkProbability = 0.02;
	
	public void tick() {
		super.tick();

		if (data == null) return;

		if (eyeCalculations != null) eyeCalculations.calculateEyeMovement();
				
		// Each tick closes 40% of the gap to the target 0.2, or 1.0 while pressed: from 0.2 a
		// press gives 0.52, then 0.712.
		mouthOpen += (0.2 + (openMouthCommand ? 0.8 : 0) - mouthOpen) * 0.4;

		for (int i = 0; i < 2; i++) {

			// Each tick closes 80% of the gap between opening and lid command.
			eyesOpen[i] += (eyelidCommand[i] * 1.0 - eyesOpen[i]) * 0.8;
			
			// Fully open with ptosis 1 gives 20; ptosis 0 gives 0 however open the lid is.
			esy[i] = (int)(20 * eyesOpen[i] * ptosis[i]);
			
			if (blinkTime > 0) {
				// The pupil height is saved on the first blinking tick and restored when the blink
				// ends.
				if (!storingEyePos) {
					storingEyePos = true;
					storedEye[i] = eyes[i].pupilCentre.y;
				}
				// As blinkTime counts 5, 4, 3, 2, 1 the pupil rises 10, 20, 30, 20, 10 px above
				// the eye centre.
				eyes[i].pupilCentre.y = eyes[i].centre.y - 10 * ((blinkTime <4) ? blinkTime : 6-blinkTime);
			} else {
				if (storingEyePos) {
					storingEyePos = false;
					eyes[i].pupilCentre.y = storedEye[i];
				}
			}
		}
		if ((eyelidCommand[0] > 0.8 || eyelidCommand[1] > 0.8) && Math.random() < blinkProbability) {
			initiateBlink();
		}

		// Once the countdown reaches 0 both lids are commanded fully open, which also holds them
		// open between blinks.
		if (blinkTime >= 0) {
			if (blinkTime > 0) blinkTime--;
			if (blinkTime <= 0) {
				eyelidCommand[0] = eyelidCommand[1] = 1.0;
			}
		}
	}

	public void initiateBlink() {
		// A side with orbicularis activity 1 is commanded shut (0) during the blink; a side with
		// activity 0 stays open.
		eyelidCommand[0] = 1.0 - canBlink[0];
		eyelidCommand[1] = 1.0 - canBlink[1];
		blinkTime = 5;
	}

	boolean storingEyePos = false;
	int storedEye[] = new int[2];

	public void paint(Graphics g) {
		super.paint(g);
		// Calling tick here makes the animation rate follow the repaint rate.
		tick();

		Graphics2D g2 = (Graphics2D)g;
		g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);

		g2.setStroke(new BasicStroke(3));

		// forehead
		{
			for (int i = 0; i < 3; i++) {
				// Three creases lie 18 px apart from y=30, each in thirds: outer thirds arch by 15
				// times their side's value, the middle by the average, and outer ends drop up to
				// 10 px when the value is 0.
				int
					y = 30 + (i) * 18,
					hyr = (int)(15 * upperFacialPalsy[0]),
					hyl = (int)(15 * upperFacialPalsy[1]),
					hym = (hyl + hyr) / 2,
					yr = y + (int)(10 * (1 - upperFacialPalsy[0])),
					yl = y + (int)(10 * (1 - upperFacialPalsy[1])),
					rx = eyes[0].centre.x - 50,
					lx = eyes[1].centre.x + 50,
					d3 = (lx - rx) / 3
					;
				GeneralPath p = new GeneralPath();
				p.moveTo(rx, yr);
				// Each third is darkened by up to 15% in proportion to its side's upper facial
				// value.
				g.setColor(tone(skinColour, 1 - 0.15 * (upperFacialPalsy[0])));
				p.curveTo(rx + d3 * 0.4f, y - hyr, rx + d3 * 0.6f, y - hyr, rx + d3, y);
				g2.draw(p);
				p.reset();
				p.moveTo(rx + d3, y);
				g.setColor(tone(skinColour, 1 - 0.15 * (upperFacialPalsy[0] + upperFacialPalsy[1]) / 2.0) );
				p.curveTo(rx + d3 * 1.4f, y + hym, rx + d3 * 1.6f, y + hym, rx + d3 * 2, y);
				g2.draw(p);
				p.reset();
				p.moveTo(rx + d3*2, y);
				g.setColor(tone(skinColour, 1 - 0.15 * (upperFacialPalsy[1])));
				p.curveTo(rx + d3 *2.4f, y - hyl, rx + d3 * 2.6f, y - hyl, rx + d3*3, yl);
				g2.draw(p);
			}
		}

		// nose
		g2.setColor(tone(skinColour, 0.8));
		GeneralPath p = new GeneralPath();
		// The nose runs from 60 px inside each eye centre, 70 px tall, its base curving to the
		// panel middle.
		int
			rx = eyes[0].centre.x + 60,
			ty = eyes[0].centre.y + 20,
			lx = eyes[1].centre.x - 60,
			by = ty + 70,
			mid = getWidth() / 2;
		p.moveTo(rx, ty);
		p.curveTo(rx - 5, ty + 50, rx - 40, by - 10, rx - 25, by);
		p.curveTo(rx, by, rx + 5, by + 10, mid, by + 10);
		p.curveTo(lx - 5, by + 10, lx, by, lx + 25, by);
		p.curveTo(lx + 40, by - 10, lx + 5, ty + 50, lx, ty);
		g2.draw(p);

		// mouth
		{
			p.reset();
			double open = mouthOpen;
			rx = eyes[0].centre.x;
			lx = eyes[1].centre.x;
			// The mouth top sits 25 px below the nose base; its bottom lies 30 + 45*open below
			// that, 39 px at rest and 75 fully open.
			ty = by + 25;
			by = ty + 30 + (int)(open*45);
			// Each corner sits 35 px below the top, raised 40 px per unit of that side's lower
			// facial value, so 1 puts it 5 px above.
			int
				t2yl = ty + 35 - (int)(40 * lowerFacialPalsy[1]),
				t2yr = ty + 35 - (int)(40 * lowerFacialPalsy[0]);
			p.moveTo(rx, t2yr);
			p.curveTo(rx + 20, ty + 10, mid - 20, ty + 5, mid - 8, ty);
			p.curveTo(mid - 5, ty + 3, mid + 5, ty + 3, mid + 8, ty);
			p.curveTo(mid + 20, ty + 5, lx - 20, ty + 10, lx, t2yl);
			// Curve handles placed 70% of the way from the middle toward each corner.
			int hl = (int)(mid*0.3 + lx*0.7), hr = (int)(rx*0.7 + mid*0.3);
			p.curveTo(lx - 2, t2yl + 8, hl, by, mid, by);
			p.curveTo(hr, by, rx + 2, t2yr + 8, rx, t2yr);
			p.closePath();
			g2.setColor(new Color(160, 80, 90));
			g2.fill(p);

			int thk = 17;
			// The dark inner opening is inset 17 px from the lips; its corner handles sit halfway
			// between corner and inner top.
			int rhy = (int)(0.5*t2yr + 0.5*(ty + thk));
			int lhy = (int)(0.5*t2yl + 0.5*(ty + thk));
			g2.setColor(Color.black);
			p.reset();
			p.moveTo(rx, t2yr);
			p.curveTo(rx + 5, rhy, hr, ty + thk, mid, ty + thk);
			p.curveTo(hl, ty + thk, lx - 5, lhy, lx, t2yl);
			p.curveTo(lx - 1, t2yl + 5, hl, by - thk, mid, by - thk);
			p.curveTo(hr, by - thk, rx + 1, t2yr + 5, rx, t2yr);
			g2.fill(p);

			// uvula

			g2.setColor(new Color(50, 10, 30));
			p.reset();
			// At rest, open 0.2 gives height 1, so the uvula is drawn only once the mouth opens
			// further; the tip shifts 15 px per unit of left minus right vagus value.
			int
				uhgt = (int)(open * 9),
				uvdev = (int)(
					((vagusPalsy[1] - vagusPalsy[0])* 15));
			int lip = ty + 17, basew = 18;
			if (uhgt > 1) {
				p.moveTo(mid - basew, lip);
				p.curveTo(mid + uvdev, lip + uhgt, mid + uvdev, lip + uhgt, mid - 5 + uvdev, lip + 2*uhgt);
				p.curveTo(mid + uvdev, lip + 3*uhgt, mid + uvdev, lip + 3*uhgt, mid + 5 + uvdev, lip + 2*uhgt);
				p.curveTo(mid + uvdev, lip + uhgt, mid + uvdev, lip + uhgt, mid + basew, lip);
				p.lineTo(mid - basew, lip);

				g2.fill(p);
			}

			{
				// tongue

				g2.setColor(new Color(150, 30, 90));
				p.reset();
				// At rest the height is 8, so the tongue is drawn only once the mouth opens
				// further.
				int tght = (int)(open * 40);

				// tongue wasting narrows and shortens the tip
				double wasting = Math.pow((tonguePalsy[0] + tonguePalsy[1]) / 2.0, 2.0);

				double deviation = (tonguePalsy[1] - tonguePalsy[0]);
				// Mean palsy 0.5 gives wasting 0.25, half-width 22 and tip inset 2; mean 1 gives
				// half-width 15 and inset 10.
				int wthk = (int)(25 * (1.0 - wasting * 0.4));
				int wthn = (int)(10 * wasting);
				// The tip shifts 25 px per unit of left minus right tongue palsy.
				int tgmid = mid + (int)(deviation * 25);
				if (tght > 8) {
					int tgl = (rx+mid)/2, tgr = (lx+mid)/2;
					// The tongue base lies 80% of the way toward the inner lower lip edge.
					int twy = (int)(0.2*t2yr+0.8*(by-thk));
					p.moveTo(tgl, twy);
					p.curveTo(tgl + 5, twy - tght/6, tgr - 5, twy - tght/6, tgr, twy);
					p.curveTo(tgr, twy + 5, tgmid + wthk, twy + tght - wthn, tgmid, twy + tght);
					p.curveTo(tgmid - wthk, twy + tght - wthn, tgl, twy + 5, tgl, twy);
					g2.fill(p);
				}
			}
		}
	}

	/**
	 * Scales each channel by d, clamped to 0..255: red 200 at 0.85 gives 170.
	 */
	Color tone(Color c, double d) {
		return new Color(
			(int) Math.max(0, Math.min(255, c.getRed() * d)),
			(int) Math.max(0, Math.min(255, c.getGreen() * d)),
			(int) Math.max(0, Math.min(255, c.getBlue() * d))
			);
	}

	
	// eye movement

	public double quadrantActivity[];


	// this class calculates eye movement by calculating
	// the 'normal' muscle forces needed to follow the mouse
	// and filtering these with lesions specified by CNSData.

	public void setQuadrantActivity(double[] activity) {
		// calculateEyeMovement reads entries 0 to 7 of this array in pairs to check the blind
		// fields.
		this.quadrantActivity = activity;
	}

	EyeCalculations eyeCalculations;

	/**
	 * Turns the offsets between the pointer target and each eye into angles, starts a saccade when
	 * they are large enough, and holds off new saccades for a refractory count after each one
	 * ends.
	 */
	class EyeCalculations {
		Point2D.Double[] targetAngle = new Point2D.Double[2];

		double
			saccadeThresholdDistance = 1,
			saccadeStopThreshold = 0.1;
		
		int
			saccadicRefractoryPeriod = 10,
			fovealDistance = 50;
		
		/**
		 * Named aliases to the rows of muscles, filled in the constructor.
		 */
		Muscle[]
			lr = new Muscle[2],
			mr = new Muscle[2],
			sr = new Muscle[2],
			ir = new Muscle[2],
			so = new Muscle[2],
			io = new Muscle[2];
		Muscle[][]
			muscles = new Muscle[6][2];
		String[]
			muscleNames = {
				"medial-rectus",
				"superior-oblique",
				"superior-rectus",
				"lateral-rectus",
				"inferior-oblique",
				"inferior-rectus"
				};
		/**
		 * Direction in radians for each name at the same index in muscleNames.
		 */
		double[]
			muscleDirections = {
				0,
				Math.PI / 3,
				Math.PI / 2,
				Math.PI,
				Math.PI * 4 / 3,
				Math.PI * 3 / 2
			};
		/**
		 * Calls left before another saccade may start; it counts down only while the target is
		 * seen.
		 */
		int isRefractory;

		void calcMuscleLesions() {
			for (int i = 0; i < 6; i++) {
				for (int j = 0; j < 2; j++) {
					muscles[i][j].calcLesion();
				}
			}
		}

		class Muscle {
			double
				force,
				lesion,
				componentAngle;
			String[] sideString = {"right", "left"};
			String regionName;
			CNSData.Region region;

			public Muscle(int side, String regionName, double componentAngle) {
				this.regionName = regionName;
				this.componentAngle = componentAngle;
				region = data.findRegion(regionName + "-" + sideString[side]);
			}

			public void setForce(double d) {
				force = d;
			}
			public void calcLesion() {
				// Unlike getlesion, this value is not clamped, so activity above 1 gives a
				// negative lesion.
				lesion = 1 - region.getActivity();
			}
			public double getForce() {
				// The set force scaled by the lesion value from the last calcLesion.
				return force * lesion;
			}
		}


		EyeCalculations() {
			for (int i = 0; i < 2; i++) {
				targetAngle[i] = new Point2D.Double();
				for (int j = 0; j < 6; j++) {
					muscles[j][i] = new Muscle(i, muscleNames[j], muscleDirections[j]);
				}
				mr[i] = muscles[0][i];
				so[i] = muscles[1][i];
				sr[i] = muscles[2][i];
				lr[i] = muscles[3][i];
				io[i] = muscles[4][i];
				ir[i] = muscles[5][i];
			}
		}


		boolean saccade = false;

		double eyeAngX[] = new double[2];
		double eyeAngY[] = new double[2];

		public void calculateEyeMovement() {
			// move mouse angles for target
			double
				diffX[] = new double[2],
				diffY[] = new double[2];

			for (int i = 0; i < 2; i++) {
				// The target angle is the pixel offset from the eye centre over distanceOfTarget;
				// the eye angle is the pupil position over the same distance.
				targetAngle[i].x = (mouseInput.lookingAt.x - eyes[i].centre.x) / distanceOfTarget;
				targetAngle[i].y = (mouseInput.lookingAt.y - eyes[i].centre.y) / distanceOfTarget;
				eyeAngX[i] = eyes[i].pupilCentre.x / distanceOfTarget;
				eyeAngY[i] = eyes[i].pupilCentre.y / distanceOfTarget;
				diffX[i] = targetAngle[i].x - eyeAngX[i];
				diffY[i] = targetAngle[i].y - eyeAngY[i];
			}
			// diff is the mean of the two eyes' straight-line distances to their targets.
			double
				diffxm = (diffX[0] + diffX[1]) / 2.0,
				diffym = (diffY[0] + diffY[1]) / 2.0,
				diff = (Math.sqrt(diffX[0]*diffX[0] + diffY[0]*diffY[0]) +
						Math.sqrt(diffX[1]*diffX[1] + diffY[1]*diffY[1]) ) / 2.0
				;

			boolean cantsee = false;

			double q[] = quadrantActivity;

			// Beyond fovealDistance, each sign pair of mean offsets maps to a pair of entries (0
			// and 4, 1 and 5, 2 and 6, 3 and 7); a pair summing below 0.01 marks the target
			// unseen, and nothing is updated this call.
			if (diff > fovealDistance) {
				// blind field checks
				if (diffxm < 0 && diffym > 0 && q[0] + q[4] < 0.01) {
					cantsee = true;
				}
				if (diffxm < 0 && diffym < 0 && q[1] + q[5] < 0.01) {
					cantsee = true;
				}
				if (diffxm > 0 && diffym > 0 && q[2] + q[6] < 0.01) {
					cantsee = true;
				}
				if (diffxm > 0 && diffym < 0 && q[3] + q[7] < 0.01) {
					cantsee = true;
				}
			}

			if (!cantsee) {

				if (isRefractory > 0) isRefractory--;
				// A saccade starts when the mean distance exceeds 1 and no refractory count
				// remains.
				if (diff > saccadeThresholdDistance && isRefractory <= 0) {
					startSaccade(diffX, diffY);
				}

				if (!saccade) {
					for (int i = 0; i < 2; i++) {
						// Outside a saccade, only lateral rectus gets a non-zero force.
						lr[i].setForce(targetAngle[i].x - eyes[i].pupilCentre.x);
						mr[i].setForce(0);
						sr[i].setForce(0);
						ir[i].setForce(0);
						so[i].setForce(0);
						io[i].setForce(0);
						lr[i].getForce();
					}
				} else {
					continueSaccade();
				}
			}
		}

		void startSaccade(double[] angleX, double[] angleY) {
			saccade = true;
			for (int i = 0; i < 2; i++) {
				// The stored targets are the angle differences at the moment the saccade starts;
				// continueSaccade compares them with the current eye angles.
				saccTargetX[i] = angleX[i];
				saccTargetY[i] = angleY[i];
			}
		}

		double[] saccTargetX = new double[2];
		double[] saccTargetY = new double[2];

		void continueSaccade() {
			double[] diffX = new double[2],diffY = new double[2];
			for (int i = 0; i < 2; i++) {
				diffX[i] = saccTargetX[i] - eyeAngX[i];
				diffY[i] = saccTargetY[i] - eyeAngY[i];
			}
			double diffTarg = (Math.sqrt(diffX[0]*diffX[0] + diffY[0]*diffY[0]) +
						Math.sqrt(diffX[1]*diffX[1] + diffY[1]*diffY[1]) ) / 2.0;
			// The saccade ends when the mean distance falls below 0.1, and new saccades are then
			// blocked for 10 calls.
			if (diffTarg < saccadeStopThreshold) {
				saccade = false;
				isRefractory = saccadicRefractoryPeriod;
			}
		}
	}

}
