package neurology;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;
import java.awt.geom.Ellipse2D;
import java.awt.geom.Point2D;

import javax.swing.JPanel;
import javax.swing.Timer;

/**
 * Draws the patient's two eyes, which follow the examiner's pointer, and models gaze palsies, lids
 * and pupils. eyes[0] is the patient's right eye, drawn on the viewer's left.
 */
public class EyeExamBase extends JPanel {

	public EyeExamBase() {
		for (int i = 0; i < 2; i++) eyes[i] = new Eye();
		addMouseMotionListener(mouseInput);
		addMouseListener(torchMouse);
		addComponentListener(new ComponentAdapter() {
			public void componentResized(ComponentEvent e) {
				initialisePoints();
			}
		});
		initialisePoints();
	}

	Eye[] eyes = new Eye[2];
	Color skinColour = new Color(200, 140, 110);

	/** Pixels of pupil movement per unit of the extreme limits. */
	static final double PIXELSPERUNIT = 4;
	/** Half width and half height of the open eye, in pixels. */
	static final int EYEW = 22, EYEH = 12;

	/** Places the eyes about the middle of the panel, 80 px either side of it. */
	public void initialisePoints() {
		for (int i = 0; i < 2; i++) {
			eyes[i].centre.x = getWidth() / 2 + (i == 0 ? -80 : 80);
			eyes[i].centre.y = getHeight() / 2;
		}
		setPupils();
	}

	class MouseInput extends MouseMotionAdapter {
		/** The pointer, in panel coordinates. */
		Point2D.Double lookingAt = new Point2D.Double();

		public void mouseMoved(MouseEvent e) {
			lookingAt.x = e.getX();
			lookingAt.y = e.getY();
		}

		public void mouseDragged(MouseEvent e) {
			mouseMoved(e);
		}
	}

	MouseInput mouseInput = new MouseInput();

	/** How far in front of the face the looked-at target is, in pixels. */
	int distanceOfTarget = 300;

	double lookSpeed = 0.3;
	double topExtremeLimit = 3, leftExtremeLimit = 3, rightExtremeLimit = 3, bottomExtremeLimit = 1;

	boolean saccade = false;
	int saccadeTimeout = 0;

	/** Lid opening of each eye in pixels: 20 fully open, 0 shut. */
	int[] esy = {20, 20};

	boolean torchEnabled = true;
	/** The eye that the torch shines into, or -1. */
	int torchEye = -1;

	Shape[] scleraout = new Shape[2];

	int pupilSizeModification = 0;

	/** Pupil offsets from the eye centres and pupil radii, as the model moves them. */
	double[] offX = new double[2], offY = new double[2];
	double[] pupilRadius = {5, 5};

	/**
	 * Where each pupil should be, as an offset from its eye's centre in pixels: aimed at the
	 * target from the eye's own centre, within the limits, weakened by the eye's muscle values.
	 */
	double[] gazeGoal(int i) {
		Eye e = eyes[i];
		double scale = 3 * EYEH / 2.0;
		double gx = scale * (mouseInput.lookingAt.x - e.centre.x) / distanceOfTarget;
		double gy = scale * (mouseInput.lookingAt.y - e.centre.y) / distanceOfTarget;
		// abduction (away from the nose) is to the screen left for the right eye
		double outward = i == 0 ? -1 : 1;
		double a = gx * outward, up = -gy;
		a *= a > 0 ? 1 - e.lr : 1 - e.mr;
		// the superior oblique takes over depression as the eye turns in
		double in = Math.max(0, Math.min(1, -a / (EYEH)));
		up *= up > 0 ? 1 - e.sr : 1 - (e.ir * (1 - in) + e.so * in);
		// a paralysed muscle lets the others pull the eye over
		a += 6 * (e.mr - e.lr);
		up += 6 * ((1 - e.sr) - ((1 - e.ir) + (1 - e.so)) / 2);
		double x = Math.max(-leftExtremeLimit * PIXELSPERUNIT, Math.min(rightExtremeLimit * PIXELSPERUNIT, a * outward));
		double y = Math.max(-topExtremeLimit * PIXELSPERUNIT, Math.min(bottomExtremeLimit * PIXELSPERUNIT, -up));
		return new double[] {x, y};
	}

	/** One step of the model: gaze, pupils and the eye outlines. */
	public void tick() {
		if (saccadeTimeout > 0) saccadeTimeout--;
		double far = 0;
		double[][] goal = new double[2][];
		for (int i = 0; i < 2; i++) {
			goal[i] = gazeGoal(i);
			far = Math.max(far, Math.hypot(goal[i][0] - offX[i], goal[i][1] - offY[i]));
		}
		if (!saccade && saccadeTimeout <= 0 && far > 3) saccade = true;
		double share = saccade ? 0.8 : lookSpeed;
		for (int i = 0; i < 2; i++) {
			offX[i] += (goal[i][0] - offX[i]) * share;
			offY[i] += (goal[i][1] - offY[i]) * share;

			Eye e = eyes[i];
			double size = e.pupilSize * (1 - 0.4 * e.sympatheticPalsy) * (1 + 0.8 * e.parasympatheticPalsy)
				+ pupilSizeModification;
			if (torchEye >= 0)
				size -= 3 * (1 - eyes[torchEye].opticPalsy) * (1 - e.parasympatheticPalsy);
			pupilRadius[i] += (Math.max(1, size) - pupilRadius[i]) * 0.5;
		}
		if (saccade && far < 1) {
			saccade = false;
			saccadeTimeout = 5;
		}
		setPupils();
	}

	void setPupils() {
		for (int i = 0; i < 2; i++) {
			Eye e = eyes[i];
			e.pupilCentre.x = e.centre.x + (int)Math.round(offX[i]);
			e.pupilCentre.y = e.centre.y + (int)Math.round(offY[i]);
			double top = e.centre.y - EYEH + (20 - esy[i]) * 1.2;
			scleraout[i] = new Ellipse2D.Double(e.centre.x - EYEW, top, 2 * EYEW, e.centre.y + EYEH - top);
		}
	}

	MouseAdapter torchMouse = new MouseAdapter() {
		public void mousePressed(MouseEvent e) {
			if (!torchEnabled) return;
			for (int i = 0; i < 2; i++) {
				if (eyes[i].centre.distance(e.getPoint()) < EYEW) torchEye = i;
			}
		}

		public void mouseReleased(MouseEvent e) {
			torchEye = -1;
		}
	};

	/** Repaints while shown; the model moves once per paint. */
	Timer timer = new Timer(50, new ActionListener() {
		public void actionPerformed(ActionEvent e) {
			repaint();
		}
	});

	public void addNotify() {
		super.addNotify();
		timer.start();
	}

	public void removeNotify() {
		super.removeNotify();
		timer.stop();
	}

	public void paint(Graphics g) {
		super.paint(g);
		Graphics2D g2 = (Graphics2D)g;
		g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		for (int i = 0; i < 2; i++) {
			Eye e = eyes[i];
			Shape clip = g2.getClip();
			g2.setColor(Color.white);
			g2.fill(scleraout[i]);
			g2.clip(scleraout[i]);
			g2.setColor(new Color(70, 110, 160));
			g2.fillOval(e.pupilCentre.x - 9, e.pupilCentre.y - 9, 18, 18);
			int r = (int)Math.round(pupilRadius[i]);
			g2.setColor(Color.black);
			g2.fillOval(e.pupilCentre.x - r, e.pupilCentre.y - r, 2 * r, 2 * r);
			g2.setClip(clip);
			g2.setColor(skinColour);
			g2.setStroke(new BasicStroke(2));
			g2.draw(scleraout[i]);
		}
	}
}
