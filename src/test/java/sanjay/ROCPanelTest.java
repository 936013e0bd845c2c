/*
 * Builds a ROCPanel at a fixed size without a window, lays its component tree out by hand, and
 * reads its private labels and scroll bars by reflection. The tests move scroll bars and repaint
 * into an off-screen image. They then compare the shown percentages with values worked out from
 * the panel's tp, fp, tn and fn counts, and scan the ROC graph's top row for drawn points.
 */
package sanjay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.image.BufferedImage;
import java.lang.reflect.Field;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollBar;

import org.junit.Test;

/** The ROC display's counts and rates after a scroll bar moves. */
public class ROCPanelTest {

  static void layout(Component c) {
    c.doLayout();
    if (c instanceof Container)
      for (Component k : ((Container) c).getComponents()) layout(k);
  }

  static Object field(Object o, String name) throws Exception {
    Field f = o.getClass().getDeclaredField(name);
    f.setAccessible(true);
    return f.get(o);
  }

  static double percent(ROCPanel r, String label) throws Exception {
    String t = ((JLabel) field(r, label)).getText();
    // The label's last character is dropped so only the number is parsed.
    return Double.parseDouble(t.substring(0, t.length() - 1));
  }

  /** Paints once, as the screen does after a scroll bar moves; the labels are set by that paint. */
  void paint(ROCPanel r) {
    r.paint(new BufferedImage(r.getWidth(), r.getHeight(), BufferedImage.TYPE_INT_RGB).getGraphics());
  }

  @Test
  public void outcomesAndRatesFollowTheCriterion() throws Exception {
    ROCPanel r = new ROCPanel();
    r.setSize(700, 450);
    layout(r);
    paint(r);
    assertEquals(70, r.criterion);
    assertEquals(100, percent(r, "ttp") + percent(r, "tfp") + percent(r, "ttn") + percent(r, "tfn"), 0.5);
    double sensitivity = percent(r, "tsens"), specificity = percent(r, "tspec");
    // Shown rates are truncated to one decimal: for tp 45 and fn 5, 1000*45/50 = 900, giving 90.0.
    assertEquals((int) (1000.0 * r.tp / (r.tp + r.fn)) / 10.0, sensitivity, 0);
    assertEquals((int) (1000.0 * r.tn / (r.tn + r.fp)) / 10.0, specificity, 0);

    ((JScrollBar) field(r, "critscroll")).setValue(180);
    assertEquals(180, r.criterion);
    paint(r);
    // Raising the criterion from 70 to 180 is expected to lower sensitivity and raise specificity.
    assertTrue(percent(r, "tsens") < sensitivity);
    assertTrue(percent(r, "tspec") > specificity);
    assertEquals((int) (1000.0 * r.tp / (r.tp + r.fp)) / 10.0, percent(r, "tpp"), 0);
    assertEquals((int) (1000.0 * r.tn / (r.tn + r.fn)) / 10.0, percent(r, "tnp"), 0);

    ((JScrollBar) field(r, "prevscroll")).setValue(50);
    // A prevalence scroll value of 50 is read back as 0.5.
    assertEquals(0.5, r.prevalance, 0);
  }

  @Test
  public void rocGraphIsWorkedOutOverTheCurvesColumns() throws Exception {
    ROCPanel r = new ROCPanel();
    r.setSize(700, 450);
    layout(r);
    ((JScrollBar) field(r, "mu2scroll")).setValue(200);
    ((JScrollBar) field(r, "sigma2scroll")).setValue(10);
    JPanel graph = (JPanel) field(r, "rocpanel");
    BufferedImage im = new BufferedImage(graph.getWidth(), graph.getHeight(), BufferedImage.TYPE_INT_RGB);
    graph.paint(im.getGraphics());
    // the groups barely overlap, so the curve runs along the top edge, right of the axis ticks
    int points = 0;
    for (int x = r.x0 + r.ticklength + 2; x < im.getWidth(); x++)
      if (im.getRGB(x, 0) != Color.white.getRGB()) points++;
    // Over half the graph's width must show a non-white pixel in row 0.
    assertTrue(points > im.getWidth() / 2);
  }
}
