package sanjay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.image.BufferedImage;
import java.lang.reflect.Field;

import javax.swing.JLabel;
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
    return Double.parseDouble(t.substring(0, t.length() - 1));
  }

  void paintAndCalc(ROCPanel r) {
    r.paint(new BufferedImage(r.getWidth(), r.getHeight(), BufferedImage.TYPE_INT_RGB).getGraphics());
    r.calc();
  }

  @Test
  public void outcomesAndRatesFollowTheCriterion() throws Exception {
    ROCPanel r = new ROCPanel();
    r.setSize(700, 450);
    layout(r);
    paintAndCalc(r);
    assertEquals(70, r.criterion);
    assertEquals(100, percent(r, "ttp") + percent(r, "tfp") + percent(r, "ttn") + percent(r, "tfn"), 0.5);
    double sensitivity = percent(r, "tsens"), specificity = percent(r, "tspec");
    assertEquals((int) (1000.0 * r.tp / (r.tp + r.fn)) / 10.0, sensitivity, 0);
    assertEquals((int) (1000.0 * r.tn / (r.tn + r.fp)) / 10.0, specificity, 0);

    ((JScrollBar) field(r, "critscroll")).setValue(180);
    assertEquals(180, r.criterion);
    paintAndCalc(r);
    assertTrue(percent(r, "tsens") < sensitivity);
    assertTrue(percent(r, "tspec") > specificity);
    assertEquals((int) (1000.0 * r.tp / (r.tp + r.fp)) / 10.0, percent(r, "tpp"), 0);
    assertEquals((int) (1000.0 * r.tn / (r.tn + r.fn)) / 10.0, percent(r, "tnp"), 0);

    ((JScrollBar) field(r, "prevscroll")).setValue(50);
    assertEquals(0.5, r.prevalance, 0);
  }
}
