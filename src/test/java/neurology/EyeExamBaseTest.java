/*
 * Drives the face examination's eye model and checks where the pupils end up. lookAt moves the
 * pointer, then ticks the model 40 times, enough to settle the gaze and the pupil radii. Each test
 * then compares the settled offsets, pupil centres or pupil radii with the eye centres, or with
 * values settled before a change.
 */
package neurology;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.event.MouseEvent;

import org.junit.Before;
import org.junit.Test;

/** The eyes of the face examination, through FaceExamination as the program builds it. */
public class EyeExamBaseTest {
	FaceExaminationWithTools tools;
	FaceExamination face;

	@Before
	public void setUp() throws Exception {
		tools = Panels.main().examinationPanel1.face;
		face = tools.face;
		// The torch is enabled here because the torch test's presses are ignored without it.
		face.torchEnabled = true;
	}

	void lookAt(int x, int y) {
		face.mouseInput.mouseMoved(Panels.mouse(face, MouseEvent.MOUSE_MOVED, x, y));
		// In EyeExamBase.tick each step closes the share 0.3, or 0.8 during a saccade, of the gap
		// to the goal, so 40 steps leave it well under a pixel.
		for (int i = 0; i < 40; i++) face.tick();
	}

	@Test
	public void pupilsFollowThePointerWithinTheEyes() {
		// By EyeExamBase.gazeGoal, a target 300 px left of eye 0 gives gx = 18 * -300 / 300 = -18,
		// which is clamped to -12 by leftExtremeLimit 3 times 4 pixels.
		lookAt(face.eyes[0].centre.x - 300, face.eyes[0].centre.y);
		for (int i = 0; i < 2; i++) {
			assertTrue(face.offX[i] < -5);
			// the iris stays inside the eye's outline
			assertTrue(Math.abs(face.offX[i]) + 9 <= EyeExamBase.EYEW);
			assertTrue(Math.abs(face.offY[i]) <= EyeExamBase.EYEH);
		}
		lookAt(face.eyes[1].centre.x + 300, face.eyes[1].centre.y);
		for (int i = 0; i < 2; i++) assertTrue(face.eyes[i].pupilCentre.x > face.eyes[i].centre.x + 5);
	}

	@Test
	public void paralysedLateralRectusStopsAbduction() throws Exception {
		Panels.lesion("lateral-rectus-right", 1);
		assertEquals(1, face.eyes[0].lr, 1e-9);
		// the right eye abducts to the viewer's left
		lookAt(face.eyes[0].centre.x - 300, face.eyes[0].centre.y);
		// By gazeGoal, lr = 1 cancels abduction (a times 0) and adds 6 * (0 - 1) = -6, so x = -6 *
		// -1 = 6 puts the pupil right of centre.
		assertTrue(face.eyes[0].pupilCentre.x >= face.eyes[0].centre.x);
		assertTrue(face.eyes[1].pupilCentre.x < face.eyes[1].centre.x - 5);

		// with the third nerve lost the eye rests down and out
		Panels.lesion("oculomotor-nucleus-left", 1);
		lookAt(face.eyes[1].centre.x, face.eyes[1].centre.y);
		// Looking straight ahead with mr 1 and lr 0, a = 6 * (1 - 0) = 6, so offX[1] settles near
		// 6.
		assertTrue(face.offX[1] > 3);
		assertTrue(face.offY[1] > 1);
	}

	@Test
	public void torchConstrictsBothPupilsOnlyThroughASeeingEye() throws Exception {
		Panels.lesion("retina-right", 1);
		lookAt(face.getWidth() / 2, face.eyes[0].centre.y);
		// These radii are the ones settled with no torch, kept as the baseline.
		double r0 = face.pupilRadius[0], r1 = face.pupilRadius[1];
		face.torchMouse.mousePressed(Panels.mouse(face, MouseEvent.MOUSE_PRESSED, face.eyes[0].centre.x, face.eyes[0].centre.y));
		lookAt(face.getWidth() / 2, face.eyes[0].centre.y);
		// Light into the blind right eye is weighed by 1 - opticPalsy = 0, so neither pupil moves.
		assertEquals(r0, face.pupilRadius[0], 0.01);
		assertEquals(r1, face.pupilRadius[1], 0.01);
		face.torchMouse.mouseReleased(Panels.mouse(face, MouseEvent.MOUSE_RELEASED, 0, 0));
		face.torchMouse.mousePressed(Panels.mouse(face, MouseEvent.MOUSE_PRESSED, face.eyes[1].centre.x, face.eyes[1].centre.y));
		lookAt(face.getWidth() / 2, face.eyes[0].centre.y);
		assertTrue(face.pupilRadius[0] < r0 - 1);
		// Light into the seeing left eye takes 3 px from both pupils' target sizes, and
		// pupilRadius halves the gap each tick.
		assertTrue(face.pupilRadius[1] < r1 - 1);
		face.torchMouse.mouseReleased(Panels.mouse(face, MouseEvent.MOUSE_RELEASED, 0, 0));

		// a paralysed constrictor leaves its pupil large and unreacting
		Panels.lesion("constrictor-pupillae-right", 1);
		lookAt(face.getWidth() / 2, face.eyes[0].centre.y);
		assertTrue(face.pupilRadius[0] > face.pupilRadius[1] + 1);
	}

	@Test
	public void nearTargetConvergesTheEyes() {
		int mid = face.getWidth() / 2, y = face.eyes[0].centre.y;
		// Eye 0 sits 80 px left of the middle, so with distance 300 gazeGoal aims it inward by 18
		// * 80 / 300 = 4.8 px.
		lookAt(mid, y);
		double far0 = face.offX[0], far1 = face.offX[1];
		tools.distAction.actionPerformed(null);
		tools.mouseListener.mousePressed(Panels.mouse(face, MouseEvent.MOUSE_PRESSED, mid, y));
		// Holding the distance tool on the face sets the target distance to the convergence
		// distance; the larger dx/distance turns each eye further inward.
		assertEquals(tools.convergenceDistance, face.distanceOfTarget);
		lookAt(mid, y);
		assertTrue(face.offX[0] > far0 + 2);
		assertTrue(face.offX[1] < far1 - 2);
		tools.mouseListener.mouseReleased(Panels.mouse(face, MouseEvent.MOUSE_RELEASED, mid, y));
		// Releasing restores the 300 px distance, and the torch is chosen again for later tests.
		assertEquals(300, face.distanceOfTarget);
		tools.torchAction.actionPerformed(null);
	}
}
