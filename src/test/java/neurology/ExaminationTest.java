/*
 * Checks that the examination panel's findings follow lesions made through Panels.lesion on the
 * shipped region data. Each test reads healthy findings first, then lesions named regions with a
 * strength from 0 to 1. After each lesion it reads labels, arrays or model fields and expects them
 * to change. Several tests also click a finding and expect the region behind it to become the
 * selection. setUp takes the main panel and its first examination panel before every test, and
 * selected() names whichever region is then selected.
 */
package neurology;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.awt.Image;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;

import javax.swing.JTextField;

import org.junit.Before;
import org.junit.Test;

/** The examination panel's findings for the lesions of the data description, through the shipped data. */
public class ExaminationTest {
	NeurologyMainPanel p;
	ExaminationPanel e;

	@Before
	public void setUp() throws Exception {
		// Every test reaches the examination panels only through this main panel, so lesions made
		// on its data reach them.
		p = Panels.main();
		e = p.examinationPanel1;
	}

	String selected() {
		// Reads the name of the shared selection's region, so a clicked finding can be checked by
		// the region it selected.
		return p.selection.getSelectedRegion().name;
	}

	@Test
	public void smellFollowsTheEntorhinalCortexAndClickSelectsTheBulb() throws Exception {
		// Index 0 follows the right olfactory bulb: lesioning it turns nostril 0 to Absent while
		// nostril 1 stays Good.
		assertEquals("Good", e.nostril[0].getText());
		Panels.lesion("olfactory-bulb-right", 1);
		assertEquals("Absent", e.nostril[0].getText());
		assertEquals("Good", e.nostril[1].getText());
		// Calls the label's first mouse listener directly with a synthetic click at (2, 2) rather
		// than going through the event queue.
		e.nostril[1].getMouseListeners()[0].mouseClicked(Panels.mouse(e.nostril[1], MouseEvent.MOUSE_CLICKED, 2, 2));
		assertEquals("olfactory-bulb-left", selected());
	}

	@Test
	public void hatpinsRevealAndSnellenFollowTheRetina() throws Exception {
		VisualFields f = e.fields;
		// The white pin is chosen first, so the first two clicks report plain seen or unseen
		// outcomes.
		f.whitepinAction.actionPerformed(null);
		Panels.lesion("retina-right", 1);
		// map points (150, 50) in the left eye's field and (340, 50) in the right eye's, drawn at zoom 2
		assertEquals(2, f.fieldimage.zoom, 0);
		f.clickimage.m.mouseReleased(Panels.mouse(f.clickimage, MouseEvent.MOUSE_RELEASED, 75, 25));
		f.clickimage.m.mouseReleased(Panels.mouse(f.clickimage, MouseEvent.MOUSE_RELEASED, 170, 25));
		// Outcome 1 is the seeing left eye's point and 0 the right eye's, which the lesioned right
		// retina leaves blind.
		assertEquals(1, f.clickimage.clickoutcome.get(0));
		assertEquals(0, f.clickimage.clickoutcome.get(1));
		// With the red pin the same seeing point gives outcome 2 instead of 1.
		f.redpinAction.actionPerformed(null);
		f.clickimage.m.mouseReleased(Panels.mouse(f.clickimage, MouseEvent.MOUSE_RELEASED, 75, 25));
		assertEquals(2, f.clickimage.clickoutcome.get(0));

		f.revealAction.actionPerformed(null);
		double[] shown = f.fieldimage.arrayItems;
		// Indexes 1 to 5 hold the left eye's field regions and 6 to 10 the right eye's, so only
		// the first group stays lit.
		for (int i = 1; i <= 5; i++) assertTrue("left eye region " + i, shown[i] >= 1);
		for (int i = 6; i <= 10; i++) assertEquals("right eye region " + i, 0, shown[i], 1e-9);

		// the field quadrants of the right eye reach the face's gaze model
		assertSame(f.quadrantActivity, e.face.face.quadrantActivity);
		for (int i = 0; i < 4; i++) assertTrue(f.quadrantActivity[i] > 0);
		for (int i = 4; i < 8; i++) assertEquals(0, f.quadrantActivity[i], 1e-9);

		f.snellenAction.actionPerformed(null);
		// The acuity stays 1 with only the right retina lost, and drops to 0 once the left fovea
		// goes as well.
		assertEquals(1, f.snellenimage.getAcuity(), 1e-9);
		Panels.lesion("retina-left-fovea", 1);
		assertEquals(0, f.snellenimage.getAcuity(), 1e-9);
		Image chart = f.snellenimage.im;
		// Polls up to 100 times, 20 ms apart, until the chart's width is known; Image.getWidth
		// answers below 1 while the image still loads.
		for (int i = 0; i < 100 && chart.getWidth(null) < 1; i++) Thread.sleep(20);
		f.snellenimage.setSize(200, 200);
		// Painting onto an off-screen image drives the drawing without a screen; at zero acuity it
		// is expected to draw from an image other than the original.
		f.snellenimage.paint(new BufferedImage(200, 200, BufferedImage.TYPE_INT_RGB).getGraphics());
		assertTrue(f.snellenimage.drawim != f.snellenimage.originalimage);
		// Choosing the white pin again leaves the fields tool as the next test expects it.
		f.whitepinAction.actionPerformed(null);
	}

	@Test
	public void faceFollowsTheMotorStripsCranialNervesAndSympathetics() throws Exception {
		FaceExamination face = e.face.face;
		// Both sides start equal, and ptosis index 0 starts at 1.
		assertEquals(face.lowerFacialPalsy[0], face.lowerFacialPalsy[1], 0);
		assertEquals(1, face.ptosis[0], 1e-9);
		Panels.lesion("face-motor-strip-left", 1);
		// After the left face strip lesion, index 0 of the lower palsy reads 0 and index 1 reads
		// 1, while index 0 of the upper palsy reads 1.
		assertEquals(0, face.lowerFacialPalsy[0], 1e-9);
		assertEquals(1, face.lowerFacialPalsy[1], 1e-9);
		assertEquals(1, face.upperFacialPalsy[0], 1e-9);

		Panels.lesion("oculomotor-nucleus-right", 1);
		// The right oculomotor lesion halves ptosis index 0 and sets mr to 1, leaving lr at 0;
		// EyeExamBaseTest uses these eye values.
		assertEquals(0.5, face.ptosis[0], 1e-9);
		assertEquals(1, face.eyes[0].mr, 1e-9);
		assertEquals(0, face.eyes[0].lr, 1e-9);

		Panels.lesion("sympathetic-nucleus", 1);
		// The sympathetic lesion shows on index 1, both as half ptosis and as sympatheticPalsy 1
		// on eyes[1].
		assertEquals(0.5, face.ptosis[1], 1e-9);
		assertEquals(1, face.eyes[1].sympatheticPalsy, 1e-9);

		Panels.lesion("palatal-touch-receptor-right", 1);
		assertEquals(0, face.vagusPalsy[0], 1e-9);
		assertEquals(1, face.vagusPalsy[1], 1e-9);

		Panels.lesion("hypoglossal-nucleus-right", 1);
		assertEquals(1, face.tonguePalsy[0], 1e-9);
		assertEquals(0, face.tonguePalsy[1], 1e-9);

		Panels.lesion("retina-right", 1);
		// Only the right retina's loss reaches eyes[0].opticPalsy, which the torch reflex in
		// EyeExamBase weighs.
		assertEquals(1, face.eyes[0].opticPalsy, 1e-9);
		assertEquals(0, face.eyes[1].opticPalsy, 1e-9);

		// pressing on the mouth opens it
		face.mouthMouse.mousePressed(Panels.mouse(face.mouthArea, MouseEvent.MOUSE_PRESSED, 5, 5));
		// Ten ticks let the opening approach its target; the release afterwards closes the mouth
		// for later tests.
		for (int i = 0; i < 10; i++) face.tick();
		assertTrue(face.mouthOpen > 0.9);
		face.mouthMouse.mouseReleased(Panels.mouse(face.mouthArea, MouseEvent.MOUSE_RELEASED, 5, 5));
	}

	@Test
	public void cottonWoolAnswerIsShownInTheSpeechBubble() throws Exception {
		FaceExaminationWithTools tools = e.face;
		// Picks cotton wool as the tool, so a press on the face is answered in the speech bubble.
		tools.woolAction.actionPerformed(null);
		// the upper band of the right half of the face is the right ophthalmic division
		MouseEvent touch = Panels.mouse(tools.face, MouseEvent.MOUSE_PRESSED, tools.face.getWidth() - 5, 60);
		tools.mouseListener.mousePressed(touch);
		// The bubble's first component holds the patient's answer; its size check shows the bubble
		// was laid out, not left at zero.
		JTextField answer = (JTextField) tools.speechArea.getComponent(0);
		assertEquals("Yes", answer.getText());
		assertTrue(answer.getWidth() > 50 && answer.getHeight() > 10);
		// A partial lesion of 0.2 changes the answer to a qualified yes rather than none.
		Panels.lesion("ophthalmic-touch-receptor-right", 0.2);
		tools.mouseListener.mousePressed(touch);
		assertEquals("Yes, but it's not normal", ((JTextField) tools.speechArea.getComponent(0)).getText());
		// Switching to the torch leaves the tools as other tests expect them.
		tools.torchAction.actionPerformed(null);
	}

	@Test
	public void hearingFollowsTheCochleae() throws Exception {
		assertEquals("Normal hearing", e.hearing.descrLabel.getText());
		Panels.lesion("cochlea-left", 1);
		assertEquals("Can't hear anything on the left", e.hearing.descrLabel.getText());
		// After the left cochlea is lesioned, ac index 0 reads 1 and index 1 reads 0.
		assertEquals(1, e.hearing.ac[0], 1e-9);
		assertEquals(0, e.hearing.ac[1], 1e-9);
	}

	@Test
	public void powerAndReflexesFollowUpperAndLowerMotorNeurones() throws Exception {
		MotorExamination m = e.motor;
		ReflexPanel r = e.reflex;
		for (int i = 0; i < 4; i++)
			for (int j = 0; j < (i < 2 ? 10 : 11); j++) assertEquals("5", m.powlabel[i][j].getText());
		assertEquals("+", r.rl[0][0].getText());
		// Reflex row 6 is the plantar response, flexor when healthy; column 0 is one side and
		// column 1 the other.
		assertEquals("Flexor", r.rl[6][0].getText());
		assertEquals("+", r.jjlabel.getText());

		Panels.lesion("arm-motor-strip-left", 1);
		// The left arm strip weakens arm row 0 at joints 0 to 4 and 6 but not joint 5, and the
		// other arm is untouched.
		for (int j : new int[] {0, 1, 2, 3, 4, 6}) assertEquals("0", m.powlabel[0][j].getText());
		assertEquals("5", m.powlabel[0][5].getText());
		assertEquals("5", m.powlabel[1][1].getText());
		// An upper motor neurone lesion makes reflex rows 0 to 2 brisk (++++) on side 0 while side
		// 1 stays +.
		for (int i = 0; i < 3; i++) assertEquals("++++", r.rl[i][0].getText());
		assertEquals("+", r.rl[0][1].getText());

		Panels.lesion("leg-motor-strip-left", 1);
		assertEquals("0", m.powlabel[2][5].getText());
		assertEquals("++++", r.rl[4][0].getText());
		assertEquals("++++", r.rl[5][0].getText());
		// The leg strip makes the plantar extensor on side 0 only.
		assertEquals("Extensor", r.rl[6][0].getText());
		assertEquals("Flexor", r.rl[6][1].getText());

		p.data.clearAllLesionsAction.actionPerformed(null);
		// Clearing all lesions first means the next findings come from the lower motor neurone
		// alone, taken as the first input of biceps-right.
		CNSData.Region lmn = (CNSData.Region) p.data.findRegion("biceps-right").input.get(0);
		Panels.lesion(lmn.name, 1);
		assertEquals("0", m.powlabel[0][1].getText());
		// A lower motor neurone lesion gives power 0 with an absent reflex, unlike the brisk
		// reflex of the cortical lesion.
		assertEquals("-", r.rl[0][0].getText());

		m.powlabel[1][2].getMouseListeners()[0].mouseClicked(Panels.mouse(m.powlabel[1][2], MouseEvent.MOUSE_CLICKED, 2, 2));
		assertEquals("triceps-left", selected());
		// Power row 1 column 2 selects triceps-left, and reflex row 4 side 0 selects
		// quadriceps-right.
		r.rl[4][0].getMouseListeners()[0].mouseClicked(Panels.mouse(r.rl[4][0], MouseEvent.MOUSE_CLICKED, 2, 2));
		assertEquals("quadriceps-right", selected());
	}

	@Test
	public void cranialReflexesFollowTheirArcs() throws Exception {
		ReflexPanel r = e.reflex;
		assertEquals("+", r.rtCorneal.getText());
		Panels.lesion("ophthalmic-pain-receptor-right", 1);
		Panels.lesion("vestibular-organ-right", 1);
		Panels.lesion("palatal-touch-receptor-right", 1);
		// Each right receptor breaks its own reflex arc, so each right-side reflex reads - while
		// the left ones stay +.
		assertEquals("-", r.rtCorneal.getText());
		assertEquals("-", r.rtVOR.getText());
		assertEquals("-", r.rtGag.getText());
		assertEquals("+", r.ltCorneal.getText());
		assertEquals("+", r.ltVOR.getText());
		assertEquals("+", r.ltGag.getText());
	}

	@Test
	public void dermatomesShowTheLesionedModalityAndSelect() throws Exception {
		SensoryExamination s = e.sensory;
		// Indexes 1 to 22 are the dermatome areas, all shown as felt when healthy.
		for (int i = 1; i < 23; i++) assertTrue(s.arrayItems[i] >= 1);
		Panels.lesion("c5-touch-receptor-right", 1);
		// c5 is the fourth area: right at 7, left at 8
		assertEquals(0, s.arrayItems[7], 1e-9);
		assertTrue(s.arrayItems[8] >= 1);
		s.ppradio.setSelected(true);
		// Switching to pin prick reads the pain receptors, which the touch lesion left whole, so
		// area 7 shows as felt again.
		s.update();
		assertTrue(s.arrayItems[7] >= 1);
		java.awt.Rectangle b = s.getRegion(7).p.getBounds();
		// The click lands at the centre of area 7's outline, converted from image to screen
		// coordinates by xi2s and yi2s.
		MouseEvent click = Panels.mouse(s.mainpanel, MouseEvent.MOUSE_RELEASED, s.xi2s((int) b.getCenterX()), s.yi2s((int) b.getCenterY()));
		s.mousePressed(click);
		s.mouseReleased(click);
		// In pin-prick mode a click on the area selects its pain receptor, not its touch receptor.
		assertEquals("c5-pain-receptor-right", selected());
		// the area holds both receptors
		Panels.lesion("c5-right", 1);
		assertEquals(0, s.arrayItems[7], 1e-9);
		s.ltradio.setSelected(true);
		s.update();
		assertEquals(0, s.arrayItems[7], 1e-9);
		// Choosing light touch again leaves that mode set for later tests.
		s.ltradio.setSelected(true);
		s.update();
	}

	@Test
	public void fingerNoseFollowsNigraAndCerebellarPathways() throws Exception {
		ArmPanel arm = e.armpanel;
		arm.widgets.armr.setSelected(true);
		arm.widgets.armlistener.actionPerformed(null);
		// The right arm starts at speed 2 with no correction.
		assertEquals(2, arm.movementSpeed, 1e-9);
		assertEquals(0, arm.correctionRate, 1e-9);
		Panels.lesion("substantia-nigra-right", 1);
		// update is called by hand after each lesion so the arm takes up the changed data before
		// it is read.
		arm.update();
		assertEquals(0, arm.movementSpeed, 1e-9);
		Panels.lesion("c7-dorsal-spinocerebellar-tract-right", 1);
		arm.update();
		// A lesioned right spinocerebellar tract gives feedbackSpeed 1 for the right arm.
		assertEquals(1, arm.feedbackSpeed, 1e-9);
		arm.widgets.arml.setSelected(true);
		arm.widgets.armlistener.actionPerformed(null);
		// Switching to the left arm returns the healthy speed 2 and feedback 0, so these values
		// depend on the chosen side.
		assertEquals(2, arm.movementSpeed, 1e-9);
		assertEquals(0, arm.feedbackSpeed, 1e-9);

		arm.widgets.closeEyes.doClick();
		// Closing the eyes removes visual feedback; the second click opens them again.
		assertEquals(0, arm.visualFeedback, 1e-9);
		arm.widgets.closeEyes.doClick();
		arm.widgets.fingerNoseCheck.doClick();
		assertTrue(arm.doFingerNose);
		arm.widgets.resetButton.doClick();
		double fx = arm.cpos.fx, fy = arm.cpos.fy;
		arm.mouse.mousePressed(Panels.mouse(arm, MouseEvent.MOUSE_PRESSED, 10, 10));
		for (int i = 0; i < 20; i++) {
			Thread.sleep(10);
			// Twenty steps 10 ms apart let the arm move; the finger must end more than a pixel
			// from where the reset left it.
			arm.calc();
		}
		arm.mouse.mouseReleased(Panels.mouse(arm, MouseEvent.MOUSE_RELEASED, 10, 10));
		assertTrue(Math.hypot(arm.cpos.fx - fx, arm.cpos.fy - fy) > 1);
		arm.widgets.fingerNoseCheck.doClick();
		assertNotNull(arm.faceImage);
	}
}
