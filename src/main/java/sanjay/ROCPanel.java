/*
 * Shows a diagnostic test as two bell curves of test values, blue for the healthy group and red
 * for the diseased group, cut by a movable criterion, and reports the four outcome shares and the
 * rates derived from them. Moving any scrollbar makes adjustmentValueChanged copy all four slider
 * values into the model fields and repaint both graphs. The main plot's paint rebuilds the shared
 * counts tp, tn, fp and fn from the curve heights, then calls calc to refresh the labels. The
 * small ROCgPanel reads the same model fields but recomputes its own counts for every possible
 * criterion, so it does not depend on the shared counts.
 */
package sanjay;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GridLayout;
import java.awt.RenderingHints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollBar;
import javax.swing.UIManager;

public class ROCPanel
    extends JPanel implements AdjustmentListener {
  /**
   * x0 is the screen x of the vertical axis and y0 the gap between the horizontal axis and the
   * bottom edge; both paint methods use these and the tick settings below.
   */
  int x0 = 10;
  int y0 = 10;
  int xtick = 10;
  int ytick = 10;
  int ticklength = 4;
  /**
   * Share of the population in the disease group, from 0 to 1; the normal group gets the rest.
   * These starting values match the scrollbar settings made in jbInit (20, 70, 160, 25).
   */
  double prevalance = 0.2;
  /**
   * Scales both curves: with the defaults the blue peak is 12000 × 0.8 / 50 = 192 pixels high and
   * the red peak 12000 × 0.2 / 25 = 96.
   */
  int population = 12000;
  /**
   * Screen column where positives start: columns at or right of it count as positive, columns left
   * of it as negative.
   */
  int criterion = 70;
  /**
   * Means and spreads are in pixels along the x axis; only mu2 and sigma2 are changed by
   * scrollbars, so the normal group's curve stays fixed.
   */
  int mu1 = 100;
  int mu2 = 160;
  int sigma1 = 50;
  int sigma2 = 25;
  /**
   * Unnormalised bell shape, 1 at x = 0 and about 0.37 at x = ±1; callers pass (i − mu) / sigma
   * and multiply by their own amplitude.
   */
  final double gaussian(double x) {
    return Math.exp( -x * x);
  }
  /**
   * An exception while building the layout is printed and leaves a partly built panel.
   */
  public ROCPanel() {
    try {
      jbInit();
    }
    catch (Exception e) {
      e.printStackTrace();
    }
  }
  /**
   * Runs the panel alone in a frame; if the system look and feel cannot be set, the error is
   * printed and the frame still opens.
   */
  public static void main(String[] args) {
    try {
      UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
    }
    catch (Exception e) {
      e.printStackTrace();
    }

    JFrame f = new JFrame();
    f.getContentPane().add(new ROCPanel(), BorderLayout.CENTER);
    f.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
    f.pack();
    f.setTitle("Receiver Operating Characteristic");
    f.setVisible(true);

  }

  /**
   * Main plot; its paint both draws the curves and recomputes the shared counts, so the count and
   * rate labels change only when this panel repaints.
   */
  private JPanel panel = new JPanel() {
    @Override
    public void paint(Graphics g) {
      super.paint(g);
      Graphics2D g2 = (Graphics2D) g;
      g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
                          RenderingHints.VALUE_ANTIALIAS_ON);

      Dimension size = getSize();
      // Screen y of the x axis; each column's height h is drawn upward from here to base − h.
      int base = size.height - y0;
      g.drawLine(0, base, size.width, base);
      g.drawLine(x0, 0, x0, size.height);
      for (int i = 0; i < size.width; i += xtick)
        g.drawLine(i, base, i, base - ticklength);
      for (int i = 0; i < size.height; i += ytick)
        g.drawLine(x0, i, x0 + ticklength, i);

      int h;
      int oh = 0;
      // Reset on every paint because both loops below add into these counts.
      tp = fp = tn = fn = 0;

      // Normal population
      g.setColor(Color.blue);
      // Dividing by sigma1 keeps the area under the curve proportional to the group size whatever
      // the spread.
      double ampl1 = population * (1.0 - prevalance) / sigma1;
      for (int i = 0; i < size.width; i++) {
        // Normal population curve
        h = (int) (ampl1 * gaussian(( (double) i - mu1) / sigma1));
        // Heights are truncated to whole pixels before summing, so the counts are pixel sums
        // rather than exact areas.
        if (i < criterion) {
          tn += h;
        }
        else {
          fp += h;
        }
        // Left of the criterion the curve is one joined line; to the right, odd columns instead
        // draw a bar up from the axis, hatching the false-positive area every other column.
        if (i < criterion || i % 2 == 0)
          g.drawLine(i - 1, base - oh, i, base - h);
        else
          g.drawLine(i, base, i, base - h);
        // Carries this column's height so the next column's segment starts where this one ended.
        oh = h;
      }
      // Disease population
      g.setColor(Color.red);
      // Same area scaling as the normal group; the scrollbar minimum of 1 keeps sigma2 positive.
      double ampl2 = population * prevalance / sigma2;
      for (int i = 0; i < size.width; i++) {
        h = (int) (ampl2 * gaussian(( (double) i - mu2) / sigma2));
        // Disease columns left of the criterion are false negatives, the rest true positives.
        if (i < criterion) {
          fn += h;
        }
        else {
          tp += h;
        }
        // Red bars go on even columns, interleaving with the blue bars on odd columns.
        if (i < criterion || i % 2 == 1)
          g.drawLine(i - 1, base - oh, i, base - h);
        else
          g.drawLine(i, base, i, base - h);
        oh = h;
      }
      // calc reads total for the share labels, so it must be set before the call below.
      total = fn + fp + tn + tp;
      // The labels show the counts of this paint.
      calc();
    }
  };
  /**
   * Pixel-height sums written by the last paint of panel and read by calc.
   */
  int tp, tn, fp, fn;
  double total;
  private BorderLayout borderLayout1 = new BorderLayout();
  private JPanel panel1 = new JPanel();
  private JScrollBar critscroll = new JScrollBar();
  private JScrollBar prevscroll = new JScrollBar();
  private GridLayout gridLayout1 = new GridLayout();
  private JScrollBar mu2scroll = new JScrollBar();
  private JLabel JLabel1 = new JLabel();
  private JLabel JLabel2 = new JLabel();
  private JLabel JLabel3 = new JLabel();
  private JScrollBar sigma2scroll = new JScrollBar();
  private JLabel JLabel4 = new JLabel();
  private JPanel bottompanel = new JPanel();
  private ROCgPanel rocpanel = new ROCgPanel();
  private JPanel panel3 = new JPanel();
  private JLabel JLabel5 = new JLabel();
  private JButton helpbutton = new JButton();
  private BorderLayout borderLayout2 = new BorderLayout();
  private JPanel panel2 = new JPanel();
  private GridLayout gridLayout2 = new GridLayout();
  private JLabel JLabel6 = new JLabel();
  /**
   * tfn, ttn, tfp and ttp show the four shares of total; calc writes them.
   */
  private JLabel tfn = new JLabel();
  private JLabel ttn = new JLabel();
  private JLabel tfp = new JLabel();
  private JLabel ttp = new JLabel();
  private JLabel JLabel11 = new JLabel();
  private JLabel JLabel12 = new JLabel();
  private JLabel JLabel13 = new JLabel();
  private JPanel panel4 = new JPanel();
  private GridLayout gridLayout3 = new GridLayout();
  private JLabel JLabel7 = new JLabel();
  /**
   * tnp, tpp, tspec and tsens show the four rates; calc writes them.
   */
  private JLabel tnp = new JLabel();
  private JLabel tpp = new JLabel();
  private JLabel tspec = new JLabel();
  private JLabel tsens = new JLabel();
  private JLabel JLabel15 = new JLabel();
  private JLabel JLabel16 = new JLabel();
  private JLabel JLabel17 = new JLabel();
  private void jbInit() throws Exception {
    // Listeners are attached before the setValue calls below, so those calls run
    // adjustmentValueChanged, which rereads all four scrollbars; after sigma2scroll.setValue(25)
    // the model fields match the final settings.
    critscroll.addAdjustmentListener(this);
    prevscroll.addAdjustmentListener(this);
    mu2scroll.addAdjustmentListener(this);
    sigma2scroll.addAdjustmentListener(this);

    setLayout(new BorderLayout());
    panel.setLayout(borderLayout1);
    panel.setBackground(Color.white);
    panel.setSize(new Dimension(300, 300));
    // JScrollBar keeps value at most maximum minus its extent, 10 by default, so the criterion
    // runs from 0 to 290 and prevalence from 0 to 90, that is 0.9.
    critscroll.setMaximum(300);
    critscroll.setOrientation(JScrollBar.HORIZONTAL);
    critscroll.setBlockIncrement(25);
    critscroll.setUnitIncrement(5);
    critscroll.setValue(70);
    prevscroll.setOrientation(JScrollBar.HORIZONTAL);
    prevscroll.setValue(20);
    controlpane.setLayout(new BorderLayout());
    controlpane.add(panel1, BorderLayout.NORTH);
    controlpane.add(rocpanel, BorderLayout.CENTER);
    this.add(controlpane, BorderLayout.EAST);
    panel1.setLayout(gridLayout1);
    gridLayout1.setColumns(1);
    gridLayout1.setRows(14);
    JLabel1.setText("Criterion");
    JLabel2.setText("Disease Prevalence");
    JLabel3.setText("Disease Mean");
    mu2scroll.setMaximum(250);
    // With the default extent the disease mean runs from 50 to 240.
    mu2scroll.setMinimum(50);
    mu2scroll.setOrientation(JScrollBar.HORIZONTAL);
    mu2scroll.setValue(160);
    // Minimum 1 keeps sigma2 above zero, since paint divides by it.
    sigma2scroll.setMinimum(1);
    sigma2scroll.setOrientation(JScrollBar.HORIZONTAL);
    sigma2scroll.setValue(25);
    JLabel4.setText("Disease Deviation");
    JLabel5.setText("Receiver operating characteristic");
    helpbutton.setText("Help");
    helpbutton.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        helpbutton_actionPerformed(e);
      }
    });
    bottompanel.setLayout(borderLayout2);
    panel2.setLayout(gridLayout2);
    // Two rows of four: headings first, then values added in the same column order (TP, FP, TN,
    // FN), so the add order pairs each value with its heading.
    gridLayout2.setColumns(4);
    gridLayout2.setRows(2);
    JLabel6.setBackground(Color.pink);
    JLabel6.setForeground(Color.red);
    JLabel6.setText("True positives");
    tfn.setText("0");
    ttn.setText("0");
    tfp.setText("0");
    ttp.setText("0");
    JLabel11.setForeground(Color.red);
    JLabel11.setText("False negatives");
    JLabel12.setForeground(Color.blue);
    JLabel12.setText("True negatives");
    JLabel13.setForeground(Color.blue);
    JLabel13.setText("False positives");
    JLabel13.setBackground(new Color( 128, 128, 255));
    panel4.setLayout(gridLayout3);
    // Same pairing: sensitivity, specificity, positive and negative predictive value, each value
    // under its heading.
    gridLayout3.setColumns(4);
    gridLayout3.setRows(2);
    JLabel7.setText("Sensitivity");
    tnp.setText("0");
    tpp.setText("0");
    tspec.setText("0");
    tsens.setText("0");
    JLabel15.setText("Negative predictive");
    JLabel16.setText("Positive Predictive");
    JLabel17.setText("Specificity");
    panel1.add(JLabel2, null);
    panel1.add(prevscroll, null);
    panel1.add(JLabel3, null);
    panel1.add(mu2scroll, null);
    panel1.add(JLabel4, null);
    panel1.add(sigma2scroll, null);
    panel1.add(JLabel1);
    panel1.add(critscroll);
    critscroll.setSize(100, 20);
    rocpanel.setPreferredSize(new Dimension(100, 100));
    rocpanel.setBackground(Color.white);
    this.add(panel, BorderLayout.CENTER);
    panel.setPreferredSize(new Dimension(279, 238));
    this.add(bottompanel, BorderLayout.SOUTH);
    bottompanel.add(panel2, BorderLayout.CENTER);
    panel2.add(JLabel6, null);
    JLabel6.setOpaque(true);
    panel2.add(JLabel13, null);
    JLabel13.setOpaque(true);
    panel2.add(JLabel12, null);
    panel2.add(JLabel11, null);
    panel2.add(ttp, null);
    panel2.add(tfp, null);
    panel2.add(ttn, null);
    panel2.add(tfn, null);
    bottompanel.add(panel4, BorderLayout.SOUTH);
    panel4.add(JLabel7, null);
    panel4.add(JLabel17, null);
    panel4.add(JLabel16, null);
    panel4.add(JLabel15, null);
    panel4.add(tsens, null);
    panel4.add(tspec, null);
    panel4.add(tpp, null);
    panel4.add(tnp, null);

    this.add(panel3, BorderLayout.NORTH);
    panel3.add(JLabel5, null);
    panel3.add(helpbutton, null);
  }



  /**
   * Whichever scrollbar moved, all four are reread; both graphs then repaint, and the labels
   * update when panel's paint calls calc.
   */
  public void adjustmentValueChanged(AdjustmentEvent e) {
    criterion = critscroll.getValue();
    prevalance = prevscroll.getValue() / 100.0;
    mu2 = mu2scroll.getValue();
    sigma2 = sigma2scroll.getValue();
    panel.repaint();
    if (rocpanel != null)
      rocpanel.repaint();
  }

  /** What the display shows, for Help; the applet shows it too. */
  static final String HELP = "<html>A diagnostic test gives a value for each person: the blue curve is the<br>"
      + "healthy group and the red curve the group with the disease. Values right of the<br>"
      + "criterion count as positive, so the curves split into true and false positives<br>"
      + "and negatives. Sensitivity = TP / (TP + FN), specificity = TN / (TN + FP),<br>"
      + "positive predictive value = TP / (TP + FP), negative = TN / (TN + FN).<br><br>"
      + "Disease Prevalence changes the share of people with the disease, Disease Mean<br>"
      + "and Disease Deviation move and widen the red curve, and Criterion moves the cut-off.";

  /**
   * Appends the ROC-graph paragraph and the closing html tag to HELP and shows it in a modal
   * dialog.
   */
  void helpbutton_actionPerformed(ActionEvent e) {
    javax.swing.JOptionPane.showMessageDialog(this, HELP
        + "<br><br>The small graph is the ROC curve: the true positive rate against the false<br>"
        + "positive rate for every criterion.</html>", "Help", javax.swing.JOptionPane.INFORMATION_MESSAGE);
  }

  /**
   * Example: tp = 300 and fn = 100 give sensitivity 300 / 400 = 75.0%. When total is 0 the share
   * labels keep their old text; a 0 / 0 rate gives NaN, which percent shows as 0.0% because
   * casting NaN to int yields 0.
   */
  void calc() {
    if (total > 0) {
      ttp.setText(percent(tp / total));
      tfp.setText(percent(fp / total));
      ttn.setText(percent(tn / total));
      tfn.setText(percent(fn / total));
    }
    tsens.setText(percent((double) tp / (double) (tp + fn)));
    tspec.setText(percent((double) tn / (double) (fp + tn)));
    tpp.setText(percent((double) tp / (double) (tp + fp)));
    tnp.setText(percent((double) tn / (double) (fn + tn)));

  }

  /**
   * Truncates rather than rounds to one decimal: 0.12345 becomes 123.45, then 123, then 12.3%.
   */
  String percent(double v) {
    return String.valueOf( (int) (v * 1000) / 10.) + "%";
  }
  /**
   * For every criterion from 0 up to the main panel's width it recomputes both curves' counts and
   * plots false-positive rate across against true-positive rate upward, joining successive points;
   * the work grows with the square of that width.
   */
  class ROCgPanel
      extends JPanel {
    @Override
    public void paint(Graphics g) {
      super.paint(g);
      Graphics2D g2 = (Graphics2D) g;
      g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
                          RenderingHints.VALUE_ANTIALIAS_ON);

      // A zero-width main panel gives empty arrays, so only the axes are drawn.
      Dimension size = getSize();
      int base = size.height - y0;
      g.drawLine(0, base, size.width, base);
      g.drawLine(x0, 0, x0, size.height);
      for (int i = 0; i < size.width; i += xtick)
        g.drawLine(i, base, i, base - ticklength);
      for (int i = 0; i < size.height; i += ytick)
        g.drawLine(x0, i, x0 + ticklength, i);

      // The curves are worked out over the main panel's columns, as its paint does.
      final int N = panel.getWidth();
      // One sum per criterion; each pass of the outer loop writes only index cri.
      int[] tnc = new int[N];
      int[] fpc = new int[N];
      int[] fnc = new int[N];
      int[] tpc = new int[N];
      int h;

      // A negative ox means no point has been plotted yet, so the first point starts the line
      // without a segment.
      int ox = -1, oy = -1;
      // At cri = 0 every column counts as positive, both rates are 1 and the point is the
      // top-right corner (width, 0); raising cri moves later points down and left or leaves them
      // in place.
      for (int cri = 0; cri < N; cri++) {
        // Normal population
        double ampl1 = population * (1.0 - prevalance) / sigma1;
        for (int i = 0; i < N; i++) {
          // Normal population curve
          h = (int) (ampl1 * gaussian(( (double) i - mu1) / sigma1));
          if (i < cri) {
            tnc[cri] += h;
          }
          else {
            fpc[cri] += h;
          }

        }
        // Disease population
        double ampl2 = population * prevalance / sigma2;
        for (int i = 0; i < N; i++) {
          h = (int) (ampl2 * gaussian(( (double) i - mu2) / sigma2));
          if (i < cri) {
            fnc[cri] += h;
          }
          else {
            tpc[cri] += h;
          }
        }
        double totaln = tnc[cri] + fpc[cri];
        double totalp = tpc[cri] + fnc[cri];

        // A group with no counted height has no rate, so that criterion's point is skipped and the
        // line joins across it.
        if (totalp > 0 && totaln > 0) {
          int x = (int) ( (fpc[cri] / totaln) * size.width);
          // Screen y grows downward, so the scaled rate is subtracted from the height to put rate
          // 1 at the top.
          int y = size.height - (int) (( (tpc[cri] / totalp) * size.height));
          if (ox >= 0) {
            g.drawLine(ox, oy, x, y);
          }
          ox = x;
          oy = y;
        }
      }
    }
  }

  /**
   * East column holding the sliders above the ROC graph; as a field initializer it is created
   * before the constructor calls jbInit.
   */
  JPanel controlpane = new JPanel();
}
