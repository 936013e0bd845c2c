package neurology;

import java.awt.Component;
import java.awt.Container;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.util.concurrent.CountDownLatch;

import javax.swing.SwingUtilities;

/** Builds the main panel once, as NeurologyFrame does, and waits for its threads. */
class Panels {
	static NeurologyMainPanel panel;
	/** The Hearing summary once the data is loaded, before any lesion change. */
	static String startHearing;

	static synchronized NeurologyMainPanel main() throws Exception {
		if (panel == null) {
			// the event thread is busy while the window opens: hold it until the data is loaded
			final CountDownLatch loaded = new CountDownLatch(1);
			SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					try { loaded.await(); } catch (InterruptedException e) { }
				}
			});
			panel = new NeurologyMainPanel();
			new NeurologyMenuBar(panel);
			panel.setSize(1000, 800);
			layout(panel);
			panel.loaderThread.join();
			while (panel.data.recalcThread != null) Thread.sleep(20);
			loaded.countDown();
			settle();
			settle();
			startHearing = panel.examinationPanel1.hearing.descrLabel.getText();
			layout(panel);
			waitForViews();
		}
		panel.data.clearAllLesionsAction.actionPerformed(null);
		settle();
		return panel;
	}

	/** Lays the tree out as a shown window would. */
	static void layout(Component c) {
		c.doLayout();
		if (c instanceof Container)
			for (Component k : ((Container) c).getComponents()) layout(k);
	}

	/** Waits until the slice view, the visual fields and the dermatome map are joined to the data. */
	static void waitForViews() throws Exception {
		waitFor(panel.sliceView1);
		waitFor(panel.examinationPanel1.fields.fieldimage);
		waitFor(panel.examinationPanel1.sensory);
	}

	/** Waits until the traced map regions are joined to the data. */
	static void waitFor(SliceView v) throws Exception {
		for (int i = 0; i < 300 && (v.mapRegions == null || v.readingDataInProgress || !v.tracingComplete
				|| v.mapTracerThread != null); i++) Thread.sleep(50);
		Thread.sleep(300);
	}

	/** Waits for the recalculation and the event queue. */
	static void settle() throws Exception {
		do {
			Thread.sleep(20);
		} while (panel.data.recalcThread != null);
		SwingUtilities.invokeAndWait(new Runnable() { public void run() { } });
	}

	static void lesion(String region, double amount) throws Exception {
		panel.data.findRegion(region).setLesion(amount);
		settle();
	}

	static MouseEvent mouse(Component c, int id, int x, int y) {
		return new MouseEvent(c, id, 0, InputEvent.BUTTON1_DOWN_MASK, x, y, 1, false);
	}

	/** The screen point over the middle of a region's block on the slice view. */
	static int[] over(SliceView v, String region) {
		java.awt.Rectangle b = v.getRegion(panel.data.findRegion(region)).p.getBounds();
		return new int[] {v.xi2s((int) b.getCenterX()), v.yi2s((int) b.getCenterY())};
	}
}
