/*
 * Exercises the Neurology window's parts together, as the main panel joins them. These are the
 * master image and slice view, the region list, the properties and pathway diagram, the options,
 * the region editor, the file menu and the self-test. setUp takes the main panel and its data and
 * clears the selection, so no test starts with an earlier region selected. Tests that change
 * shared state put it back before they end, often in finally: the slice, static flags, resource
 * paths and the loaded pathways.
 */
package neurology;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.awt.Image;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseWheelEvent;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.util.Properties;

import javax.imageio.ImageIO;
import javax.swing.JEditorPane;
import javax.swing.SwingUtilities;
import javax.swing.event.HyperlinkEvent;

import org.junit.Before;
import org.junit.Test;

/** The Neurology window's jobs, through the classes as NeurologyFrame joins them. */
public class NeurologyWindowTest {
	NeurologyMainPanel p;
	CNSData data;

	@Before
	public void setUp() throws Exception {
		p = Panels.main();
		data = p.data;
		p.selection.clearSelection();
	}

	/**
	 * Looks a region up by name in the main panel's data.
	 */
	CNSData.Region region(String name) {
		return data.findRegion(name);
	}

	/** Shows a slice as the master image does, and waits until its map is traced. */
	void showSlice(int i) throws Exception {
		p.masterImage1.getCurrentSubimage().selectSlice(i);
		// Waits for the slice view, so its region map is ready before anything reads it.
		Panels.waitFor(p.sliceView1);
	}

	@Test
	public void startLoadsTheNetworkImagesAndHealthyFindings() throws Exception {
		assertEquals("Brain", p.masterImage1.jTabbedPane1.getTitleAt(0));
		assertEquals("Slice", p.jTabbedPane1.getTitleAt(0));
		assertEquals("List", p.jTabbedPane1.getTitleAt(1));
		assertEquals("Options", p.jTabbedPane1.getTitleAt(2));
		assertEquals("hemispheres", p.sliceView1.sliceItemName);
		// Each region named for the slice has its map entry, and entry 1 is the right face motor
		// strip.
		assertEquals(p.sliceView1.reg.length, p.sliceView1.mapRegions.size());
		assertSame(region("face-motor-strip-right"), p.sliceView1.getRegion(1).region);
		assertTrue(p.regionList.regionlistmodel.size() > 200);
		ExaminationPanel e = p.examinationPanel1;
		assertEquals("Good", e.nostril[1].getText());
		// Panels.startHearing is compared rather than the live label.
		assertEquals("Normal hearing", Panels.startHearing);
		assertEquals("+", e.reflex.rtGag.getText());
		assertEquals(2, e.armpanel.movementSpeed, 1e-9);
	}

	@Test
	public void removingAListenerKeepsTheOthers() {
		ActionListener a = ev -> { }, b = ev -> { };
		// Adding two listeners and removing both must leave the same listener object, on CNSData,
		// MasterImage and MotorExamination alike.
		ActionListener kept = data.listener;
		data.addActionListener(a);
		data.addActionListener(b);
		data.removeActionListener(a);
		data.removeActionListener(b);
		assertSame(kept, data.listener);
		kept = p.masterImage1.actionListener;
		p.masterImage1.addActionListener(a);
		p.masterImage1.addActionListener(b);
		p.masterImage1.removeActionListener(a);
		p.masterImage1.removeActionListener(b);
		assertSame(kept, p.masterImage1.actionListener);
		MotorExamination m = p.examinationPanel1.motor;
		kept = m.al;
		m.addActionListener(a);
		m.addActionListener(b);
		m.removeActionListener(a);
		m.removeActionListener(b);
		assertSame(kept, m.al);
	}

	@Test
	public void masterImageClickAndWheelChooseTheSlice() throws Exception {
		MasterImage.SubImage s = p.masterImage1.getCurrentSubimage();
		// A click at (10, 148) on the brain image picks the midbrain-and-pons slice.
		s.mouseClicked(Panels.mouse(s, MouseEvent.MOUSE_CLICKED, 10, 148));
		assertEquals("midbrain-and-pons", p.sliceView1.sliceItemName);
		// One unit of wheel rotation moves the slice view to the next slice, which the master
		// image follows as its slice 2.
		p.sliceView1.mouseWheelMoved(new MouseWheelEvent(p.sliceView1, MouseEvent.MOUSE_WHEEL, 0, 0, 5, 5, 0, false,
				MouseWheelEvent.WHEEL_UNIT_SCROLL, 1, 1));
		assertEquals("medulla-and-cord", p.sliceView1.sliceItemName);
		assertEquals(2, s.selectedSlice);
		// Returning to slice 0 leaves the hemispheres slice for the other tests.
		showSlice(0);
	}

	@Test
	public void sliceViewHoversSelectsAndOffersItsMenu() throws Exception {
		SliceView v = p.sliceView1;
		// Panels.over gives a point over the named region, so hover and click reach it without
		// fixed coordinates.
		int[] at = Panels.over(v, "arm-motor-strip-left");
		v.mouseMoved(Panels.mouse(v.mainpanel, MouseEvent.MOUSE_MOVED, at[0], at[1]));
		assertEquals("Arm motor strip left", v.rightlabel.getText());
		v.mousePressed(Panels.mouse(v.mainpanel, MouseEvent.MOUSE_PRESSED, at[0], at[1]));
		// Press and release at one point select the region in the list and show its name in the
		// properties.
		v.mouseReleased(Panels.mouse(v.mainpanel, MouseEvent.MOUSE_RELEASED, at[0], at[1]));
		assertSame(region("arm-motor-strip-left"), p.regionList.regionlist.getSelectedValue());
		assertEquals("Arm motor strip left", p.regionProperties1.jLabel2.getText());

		// a drag pans instead of selecting
		double zoom = v.zoom;
		v.mousePressed(Panels.mouse(v.mainpanel, MouseEvent.MOUSE_PRESSED, 50, 50));
		v.mouseDragged(new MouseEvent(v.mainpanel, MouseEvent.MOUSE_DRAGGED, 0, MouseEvent.BUTTON3_DOWN_MASK, 50, 20, 0, false));
		// The right-button drag is expected to change the zoom; it is then restored and positions
		// recomputed.
		assertTrue(v.zoom != zoom);
		v.zoom = zoom;
		v.calculatePositions();

		v.showregionsCheckbox.doClick();
		assertTrue(v.paintAllRegions);
		v.showregionsCheckbox.doClick();
		Panels.lesion("v1-left", 1);
		// The slice's clear-all menu item removes the lesion, checked once the queued work has
		// settled.
		v.clearAllLesionsMenuItem.doClick();
		Panels.settle();
		assertEquals(0, region("v1-left").getLesion(), 0);
	}

	/** Drags the pen across a rectangle of the image. */
	void drag(SliceView v, java.awt.Rectangle b) {
		// Steps 4 px across the rectangle starting 3 px inside; for x from 100 and width 20 the
		// pen visits 103, 107, 111, 115 and 119.
		for (int x = b.x + 3; x < b.x + b.width; x += 4)
			for (int y = b.y + 3; y < b.y + b.height; y += 4)
				v.mouseDragged(Panels.mouse(v.mainpanel, MouseEvent.MOUSE_DRAGGED, v.xi2s(x), v.yi2s(y)));
	}

	@Test
	public void paintingLesionsTheRegionsUnderThePen() throws Exception {
		PaintableSlice v = p.sliceView1;
		java.awt.Rectangle b = v.getRegion(region("leg-motor-strip-left")).p.getBounds();
		// Menu item 2 lesions where the pen drags, item 3 removes lesions, and item 1 returns to
		// MOVE.
		v.lesionModeMenuItem2.doClick();
		drag(v, b);
		Panels.settle();
		// Over 0.8 after one pass, while the neighbouring arm strip stays at 0, shows the pen
		// lesions only under its path.
		assertTrue(region("leg-motor-strip-left").getLesion() > 0.8);
		assertEquals(0, region("arm-motor-strip-left").getLesion(), 0);
		assertEquals("0", p.examinationPanel1.motor.powlabel[2][0].getText());

		v.lesionModeMenuItem3.doClick();
		drag(v, b);
		Panels.settle();
		assertTrue(region("leg-motor-strip-left").getLesion() < 0.1);
		v.lesionModeMenuItem1.doClick();
		assertEquals(v.MOVE, v.mode);
	}

	@Test
	public void regionListFiltersAndFindsTheSlice() throws Exception {
		final RegionList l = p.regionList;
		// the caret, whose moves refresh the list, follows text set on the event thread
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				l.jTextField1.setText("retina");
			}
		});
		// The filter text keeps 12 regions.
		assertEquals(12, l.regionlistmodel.size());
		l.clrbtn.doClick();
		int all = l.regionlistmodel.size();
		l.sortcheck.doClick();
		// Sorting changes only the order, not the count.
		assertEquals(all, l.regionlistmodel.size());
		l.sortcheck.doClick();
		assertEquals("Abducens nerve left", l.regionlistmodel.get(0).toString());

		Panels.lesion("cochlea-left", 1);
		l.lesiononlycheck.doClick();
		// With only the left cochlea lesioned, the lesion-only filter leaves one entry.
		assertEquals(1, l.regionlistmodel.size());
		l.lesiononlycheck.doClick();

		l.sliceOnlyCheck.doClick();
		// Slice-only lists one fewer entry than the slice's reg array holds.
		assertEquals(p.sliceView1.reg.length - 1, l.regionlistmodel.size());
		l.sliceOnlyCheck.doClick();

		region("cochlea-left").hidden = true;
		l.updateList();
		// A hidden region drops out of the list until the hidden check shows it again.
		assertEquals(all - 1, l.regionlistmodel.size());
		l.hiddencheck.doClick();
		assertEquals(all, l.regionlistmodel.size());
		l.hiddencheck.doClick();
		region("cochlea-left").hidden = false;

		l.regionlist.setSelectedValue(region("hypoglossal-nucleus-left"), true);
		// Selecting in the list sets the shared selection, and findSlice shows the slice that
		// holds it.
		assertSame(region("hypoglossal-nucleus-left"), p.selection.getSelectedRegion());
		l.findSlice.doClick();
		assertEquals("medulla-and-cord", p.sliceView1.sliceItemName);
		assertEquals(2, p.masterImage1.getCurrentSubimage().selectedSlice);
		showSlice(0);
	}

	@Test
	public void lesionSliderAndDescriptionLinks() throws Exception {
		RegionProperties rp = p.regionProperties1;
		p.selection.setSelectedRegion("olfactory-bulb-right");
		assertTrue(rp.hdoc.getText(0, rp.hdoc.getLength()).contains("Entorhinal cortex right"));
		rp.lesionslider.setValue(100);
		Panels.settle();
		// Slider value 100 gives lesion 1 and text 100, and the smell finding follows at once.
		assertEquals(1, region("olfactory-bulb-right").getLesion(), 0);
		assertEquals("100", rp.percentagetxt.getText());
		assertEquals("Absent", p.examinationPanel1.nostril[0].getText());

		// a region's own lesion counts once, and a parent's reaches its contents
		rp.lesionslider.setValue(29);
		Panels.settle();
		assertEquals("29", rp.percentagetxt.getText());
		p.selection.setSelectedRegion("olfactory-bulb-left");
		p.selection.setSelectedRegion("olfactory-bulb-right");
		assertEquals(29, rp.lesionslider.getValue());
		// Selecting another region and coming back reloads the slider from the stored 0.29, not a
		// doubled value.
		assertEquals(0.29, region("olfactory-bulb-right").getLesion(), 1e-9);
		Panels.lesion("primary-motor-cortex-right", 0.5);
		// Half lesioning the cortex gives its content face-motor-strip-right the same 0.5.
		assertEquals(0.5, region("face-motor-strip-right").getLesion(), 1e-9);
		// averaged, a parent whose contents are all lesioned is lesioned
		CNSData.AVERAGE = true;
		try {
			CNSData d = new CNSData(NeurologyMainPanel.getResource("Neurology.txt"));
			CNSData.Region cortex = d.findRegion("primary-motor-cortex-right");
			for (Object c : cortex.content) ((CNSData.Region) c).setLesion(1);
			assertEquals(1, cortex.getLesion(), 1e-9);
		} finally {
			CNSData.AVERAGE = false;
		}

		// An activated link whose description is a region name selects that region; the unlesioned
		// cortex reads 0 on the slider.
		rp.pathwayTextEditorPane_hyperlinkUpdate(new HyperlinkEvent(rp.pathwayTextEditorPane, HyperlinkEvent.EventType.ACTIVATED,
				null, "entorhinal-cortex-right"));
		assertSame(region("entorhinal-cortex-right"), p.selection.getSelectedRegion());
		assertEquals(0, rp.lesionslider.getValue());
	}

	void waitForDiagram(PathwayDiagram d) throws Exception {
		// The first sleep gives the updater time to start before its running flag is polled every
		// 20 ms.
		Thread.sleep(200);
		while (d.diagramUpdater.running) Thread.sleep(20);
		Panels.settle();
	}

	@Test
	public void diagramShowsConnectionsAndOptionsSetItsFlags() throws Exception {
		OptionsPanel o = p.optionsPanel1;
		PathwayDiagram d = p.regionProperties1.pathwayDiagram1;
		o.showDiagramsCheck.doClick();
		assertTrue(d.isVisible());
		// Laying the panel out gives the diagram a size, so its boxes can be placed.
		Panels.layout(p);
		p.selection.setSelectedRegion("facial-nucleus-right");
		waitForDiagram(d);
		PathwayDiagram.Box in = d.find(region("face-motor-strip-left"));
		// A box with a parent was placed in the diagram, so both the input strip and the output
		// muscles appear.
		assertNotNull(in.getParent());
		assertNotNull(d.find(region("lower-facial-muscles-right")).getParent());
		in.mouseClicked(Panels.mouse(in.label, MouseEvent.MOUSE_CLICKED, 1, 1));
		assertSame(region("face-motor-strip-left"), p.selection.getSelectedRegion());

		o.showViaCheck.doClick();
		assertTrue(d.showVia);
		// Turning on through also sets showCarries, and keeps showVia on.
		o.showThroughCheck.doClick();
		assertTrue(d.showCarries);
		assertTrue(d.showVia);
		o.showContentsCheck.doClick();
		// The contents check flips showContents off and leaves showCarries as it was.
		assertFalse(d.showContents);
		assertTrue(d.showCarries);
		o.showContentsCheck.doClick();

		// a carried region with no inputs, and more hidden inputs in a row than there are columns
		int n = data.regions.size();
		// New names passed to region() are joined here into two test patterns. test-relay gets a
		// carried region with no inputs, and test-root gets a chain of six hidden inputs.
		region("test-carried").connectTo(region("test-relay"), 'v');
		region("test-carried-out").connectTo(region("test-carried"), 'i');
		region("test-root").connectTo(region("test-h1"), 'i');
		for (int i = 1; i < 7; i++) {
			region("test-h" + i).hidden = true;
			region("test-h" + i).connectTo(region("test-h" + (i + 1)), 'i');
		}
		region("test-root-out").connectTo(region("test-root"), 'i');
		try {
			p.selection.setSelectedRegion("test-relay");
			waitForDiagram(d);
			assertNotNull(d.find(region("test-carried-out")).getParent());
			p.selection.setSelectedRegion("test-root");
			waitForDiagram(d);
			assertNotNull(d.find(region("test-root-out")).getParent());
		} finally {
			// setSize(n) drops any regions added past the original count, so later tests see the
			// shipped set.
			data.regions.setSize(n);
		}
		o.showThroughCheck.doClick();
		o.showViaCheck.doClick();

		o.holdDiagramCheck.doClick();
		assertTrue(d.holdDiagram);
		o.holdDiagramCheck.doClick();
		// Turning pathways off hides the pathway text; each option is clicked twice overall to
		// leave it as it was.
		o.showPathwaysCheck.doClick();
		assertFalse(p.regionProperties1.pathwayTextScrollPane.isVisible());
		o.showPathwaysCheck.doClick();
		o.showDiagramsCheck.doClick();
		waitForDiagram(d);
	}

	@Test
	public void editorAddsMovesAndDeletesConnectionsOnBothRegions() throws Exception {
		CNSData.Region bulb = region("olfactory-bulb-right"), other = region("olfactory-bulb-left");
		p.selection.setSelectedRegion("face-motor-strip-right");
		RegionEditor re = new RegionEditor(p, NeurologyMainPanel.getResource("Images.txt"));
		assertEquals("Draw region", re.slice.lesionModeMenuItem2.getText());
		assertEquals("Clear slice", re.slice.clearAllLesionsMenuItem.getText());

		// the map saved for an existing region holds the region, as drawn, in its own colour
		re.slice.setSize(450, 400);
		Panels.waitFor(re.slice);
		for (int i = 0; i < 100 && re.slice.paintableImage == null; i++) Thread.sleep(20);
		ByteArrayOutputStream saved = new ByteArrayOutputStream();
		assertTrue(re.slice.writePaintedRegion(saved));
		int shipped = pixels(ImageIO.read(NeurologyMainPanel.getResource("hemispheres-map.gif")), 1);
		// The saved map must hold over 90% of the shipped map's colour-1 pixels; with 1000
		// shipped, more than 900.
		assertTrue(pixels(ImageIO.read(new ByteArrayInputStream(saved.toByteArray())), 1) > shipped * 9 / 10);

		// one Enter in a connection box adds one link
		re.setSelection(bulb);
		javax.swing.JTextField typed = (javax.swing.JTextField) re.outputList.combo.getEditor().getEditorComponent();
		typed.setText("olfactory-bulb-left");
		// postActionEvent acts as one Enter, adding the link to the bulb's outputs and to the
		// other bulb's inputs.
		typed.postActionEvent();
		assertTrue(re.editedConnections);
		assertTrue(bulb.output.contains(other));
		assertTrue(other.input.contains(bulb));
		// The output list now holds two entries, the added link and one other.
		assertEquals(2, re.outputList.model.size());

		re.outputList.list.setSelectedIndex(1);
		re.outputList.moveUpAction.actionPerformed(null);
		assertSame(other, bulb.output.get(0));
		re.outputList.list.setSelectedValue(other, false);
		re.editedConnections = false;
		// editedConnections is cleared first, so its being set again shows that deleting marks an
		// edit.
		re.outputList.deleteAction.actionPerformed(null);
		assertTrue(re.editedConnections);
		assertFalse(bulb.output.contains(other));
		assertFalse(other.input.contains(bulb));
		assertEquals(1, re.outputList.model.size());

		// the Neurology.txt saved on close reads back with the same links
		CNSData d = new CNSData(NeurologyMainPanel.getResource("Neurology.txt"));
		d.findRegion("entorhinal-cortex-right").hidden = true;
		try {
			// store may throw HeadlessException where no dialog can open; the lines it builds are
			// read back from originalProperties.
			d.store(new ByteArrayOutputStream());
		} catch (java.awt.HeadlessException confirm) {
			// the confirmation cannot open here; the lines it would save are already made
		}
		CNSData back = new CNSData(NeurologyMainPanel.getResource("Neurology.txt"));
		back.regions.removeAllElements();
		back.readFrom(d.originalProperties);
		for (Object o : d.regions) {
			CNSData.Region r = (CNSData.Region) o, b = back.findRegion(r.name);
			// Hidden flag, inputs, via and content must read back alike for every region, named in
			// the failure message.
			assertEquals(r.name, "" + r.hidden + r.input + r.via + r.content, "" + b.hidden + b.input + b.via + b.content);
		}
	}

	/** The pixels of one colour in a map. */
	static int pixels(BufferedImage map, int colour) {
		// Counts pixels whose first band sample equals the given value, checked across the whole
		// width and height.
		int n = 0;
		for (int x = 0; x < map.getWidth(); x++)
			for (int y = 0; y < map.getHeight(); y++)
				if (map.getRaster().getSample(x, y, 0) == colour) n++;
		return n;
	}

	@Test
	public void fileMenuLoadsReplaceThePathwaysImagesAndFolder() throws Exception {
		// nanoTime makes a fresh folder for each run.
		File dir = new File(System.getProperty("java.io.tmpdir"), "neurology-test-" + System.nanoTime());
		dir.mkdirs();
		// Load pathways file...: the regions are replaced, and every view works from the loaded ones
		File pathways = new File(dir, "Pathways.txt");
		java.nio.file.Files.copy(NeurologyMainPanel.getResource("Neurology.txt").openStream(), pathways.toPath());
		try (FileWriter w = new FileWriter(pathways, true)) {
			// The appended line adds a new right nucleus fed by the right olfactory bulb.
			w.write("test-nucleus-right = -i olfactory-bulb-right -m\n");
		}
		NeurologyMenuBar menu = new NeurologyMenuBar(p);
		ExaminationPanel e = p.examinationPanel1;
		try {
			menu.loadPathways(pathways);
			// Loading is expected to give the left twin the matching left input.
			assertTrue(region("test-nucleus-left").input.contains(region("olfactory-bulb-left")));
			Panels.waitForViews();
			Panels.settle();
			assertSame(region("face-motor-strip-right"), p.sliceView1.getRegion(1).region);
			// Every dermatome area still shows as felt with the loaded regions.
			for (int i = 1; i < 23; i++) assertTrue(e.sensory.arrayItems[i] >= 1);
			Panels.lesion("optic-tract-right", 1);
			// the right tract carries the left eye's nasal and the right eye's temporal retina
			double[] shown = e.fields.fieldimage.arrayItems;
			for (int i : new int[] {2, 4, 7, 9}) assertEquals(0, shown[i], 1e-9);
			for (int i : new int[] {1, 3, 5, 6, 8, 10}) assertTrue(shown[i] >= 1);
		} finally {
			// Loading the shipped file again in finally leaves the original regions for later
			// tests.
			menu.loadPathways(new File(NeurologyMainPanel.getResource("Neurology.txt").toURI()));
			Panels.waitForViews();
			Panels.settle();
		}

		// an image description file replaces the slice view's properties, as Load image description file... does
		File images = new File(dir, "Images.txt");
		Properties ip = new Properties();
		ip.load(NeurologyMainPanel.getResource("Images.txt").openStream());
		ip.setProperty("hemispheres-regions", ", optic-chiasm");
		try (FileOutputStream os = new FileOutputStream(images)) {
			ip.store(os, null);
		}
		Properties sp = p.sliceView1.props;
		sp.clear();
		sp.load(new java.io.FileInputStream(images));
		p.sliceView1.setItem(p.sliceView1.sliceItemName);
		// The edited list gives the slice 2 regions, and reloading the shipped properties brings
		// back 31.
		assertEquals(2, p.sliceView1.reg.length);
		sp.clear();
		sp.load(NeurologyMainPanel.getResource("Images.txt").openStream());
		showSlice(0);
		assertEquals(31, p.sliceView1.reg.length);
		// a master image whose entry fails to load is passed over when a slice is found by name
		ip.setProperty("master-images", "missing, brain");
		try (FileOutputStream os = new FileOutputStream(images)) {
			ip.store(os, null);
		}
		NeurologyMainPanel.imagesExternalResourcePath = images.getAbsolutePath();
		try {
			MasterImage m = new MasterImage(p);
			m.setSlice("medulla-and-cord");
			// With the first master image failing, the slice is found in subimage 1 as its slice
			// 2.
			assertEquals(2, m.subimages[1].selectedSlice);
		} finally {
			NeurologyMainPanel.imagesExternalResourcePath = null;
		}

		// Set image source folder...: images are then read from that folder
		ImageIO.write(new BufferedImage(3, 2, BufferedImage.TYPE_INT_RGB), "gif", new File(dir, "torch.gif"));
		NeurologyMainPanel.imageFolderExternalResourcePath = dir.getAbsolutePath();
		try {
			Image im = NeurologyMainPanel.getImage("torch.gif");
			// Image.getWidth is -1 until loaded, so the width is polled up to 2 s before it is
			// read.
			for (int i = 0; i < 100 && im.getWidth(null) < 0; i++) Thread.sleep(20);
			assertEquals(3, im.getWidth(null));
		} finally {
			NeurologyMainPanel.imageFolderExternalResourcePath = null;
		}
	}

	@Test
	public void testYourselfHidesTheAnswerAndCountsWrongGuesses() throws Exception {
		final Tester t = new Tester(p);
		// Creating the Tester hides the slice view and disables the lesion-only filter, so the
		// answer cannot be seen.
		assertFalse(p.sliceView1.isVisible());
		assertFalse(p.regionList.lesiononlycheck.isEnabled());
		assertTrue(t.exclude(region("c5-touch-receptor-right")));
		assertTrue(t.exclude(region("ophthalmic-pain-receptor-left")));
		assertFalse(t.exclude(region("optic-chiasm")));

		t.answer = region("optic-chiasm");
		t.answer.setLesion(1);
		// awaitResponse blocks, so it runs on its own thread while this one makes a guess.
		Thread waiting = new Thread(new Runnable() {
			public void run() {
				try {
					t.awaitResponse();
				} catch (Exception ex) {
					// giving up opens a dialog, which a headless test cannot show
				}
			}
		});
		waiting.start();
		Thread.sleep(100);
		p.sliceView1.selection.setSelectedRegion(region("optic-tract-left"));
		Thread.sleep(100);
		// One wrong region counts one attempt and names it in the message without marking the
		// answer correct.
		assertEquals(1, t.attempts);
		assertTrue(t.messagelabel.getText().endsWith("There is no lesion in the Optic tract left."));
		assertFalse(t.correct);
		t.giveUp();
		// giveUp ends the wait; the join gives it at most 2 s.
		waiting.join(2000);
		assertTrue(t.giveup);
		try {
			// run's clean-up is expected to show the slice view and enable the filter again.
			t.run();
		} catch (RuntimeException headless) {
			// the test's dialogs cannot open here; its clean-up still runs
		}
		assertTrue(p.sliceView1.isVisible());
		assertTrue(p.regionList.lesiononlycheck.isEnabled());
	}

	@Test
	public void clearAllLesionsAndAboutPage() throws Exception {
		NeurologyMenuBar menu = new NeurologyMenuBar(p);
		Panels.lesion("retina-left", 1);
		menu.clearLesions.perform();
		Panels.settle();
		assertEquals(0, region("retina-left").getLesion(), 0);
		JEditorPane help = new JEditorPane(NeurologyMainPanel.getResource("NeurologyHelp.html"));
		// The help page loads after construction, so its length is polled up to 2 s.
		for (int i = 0; i < 100 && help.getDocument().getLength() == 0; i++) Thread.sleep(20);
		assertTrue(help.getText().contains("Test yourself"));
		// A new menu bar has no tester until one is started.
		assertNull(menu.tester);
	}
}
