/*
 * Plots a healthy distribution in blue and a diseased one in red along the x axis, splits them at
 * a criterion column, and shows the diagnostic counts and rates that follow from that split. Every
 * scrollbar change goes through adjustmentValueChanged, which copies all four scrollbar values
 * into the fields and asks the plot panel to repaint. The panel's paint both draws the curves and
 * tallies tp, fp, tn and fn, then calls calc to put them on the labels, so the labels change only
 * when a paint runs.
 */
package sanjay;

import java.applet.Applet;
import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.GridLayout;
import java.awt.Label;
import java.awt.Panel;
import java.awt.Scrollbar;
import java.awt.event.ActionEvent;
import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;

public class ROCApplet extends Applet implements AdjustmentListener {
	
	/**
	 * Pixel offsets: the y axis is drawn at column x0 and the x axis y0 pixels above the bottom
	 * edge.
	 */
	int x0 = 10;
	int y0 = 10;
	int xtick = 10;
	int ytick = 10;
	int ticklength = 4;
	/**
	 * Model parameters in pixel units, since x positions are panel columns; columns from criterion
	 * onward count as positive.
	 */
	double prevalance = 0.2;
	int population = 12000;
	int criterion = 70;
	int mu1 = 100;
	int mu2 = 160;
	int sigma1 = 50;
	int sigma2 = 25;
	
	/**
	 * Bell shape without normalising: 1 at x=0 and about 0.37 at x=±1, so a curve is near 37% of
	 * its peak one sigma from its mean.
	 */
	final double gaussian(double x) { return Math.exp(-x*x); }
	private Panel panel = new Panel() {
		public void paint(Graphics g) {
			Dimension size = getSize();
			int base = size.height-y0;
			
			// draw axes
			g.drawLine(0,base,size.width,base);
			g.drawLine(x0,0,x0,size.height);
			for (int i = 0; i < size.width; i+=xtick) {
				g.drawLine(i,base,i,base-ticklength);
			}
			for (int i = 0; i < size.height; i+=ytick) {
				g.drawLine(x0,i,x0+ticklength,i);
			}
			
			// plot 1st curve
			int oh = 0;
			// The counters restart on each paint because the two loops below rebuild them from
			// scratch.
			tp = tn = fp = fn = 0;
			g.setColor(Color.blue);
			// The peak is divided by sigma so the curve's area tracks the group size; the defaults
			// give 12000*0.8/50 = 192 pixels at column mu1=100.
			double ampl1 = population*(1-prevalance)/sigma1;
			for (int i = 0; i < size.width; ++i) {
				int h = (int)(ampl1*gaussian((i-mu1)/(double)sigma1));
				// Counts are sums of truncated column heights, so they depend on the panel width
				// as well as on the parameters.
				if (i < criterion) tn += h;
				else fp += h;
				// Left of the criterion the curve is drawn as a line; to the right, even columns
				// get a vertical bar from the base, shading the false-positive area, while the red
				// pass shades odd columns, so both areas stay visible.
				if (i < criterion || i%2 == 0) g.drawLine(i-1,base-oh,i,base-h);
				else g.drawLine(i,base,i,base-h);
				oh = h;
			}
			// plot 2nd curve
			g.setColor(Color.red);
			// The defaults give 12000*0.2/25 = 96 pixels at column mu2=160.
			double ampl2 = population*prevalance/sigma2;
			for (int i = 0; i < size.width; ++i) {
				int h = (int)(ampl2*gaussian((i-mu2)/(double)sigma2));
				if (i < criterion) fn += h;
				else tp += h;
				if (i < criterion || i%2 == 1) g.drawLine(i-1,base-oh,i,base-h);
				else g.drawLine(i,base,i,base-h);
				oh = h;
			}
			// The labels show the counts of this paint.
			calc();
		}
	};
	
	int tp,fp,tn,fn;
  private BorderLayout borderLayout1 = new BorderLayout();
  private Panel panel1 = new Panel();
  private Scrollbar critscroll = new Scrollbar();
  private Scrollbar prevscroll = new Scrollbar();
  private GridLayout gridLayout1 = new GridLayout();
  private Scrollbar mu2scroll = new Scrollbar();
  private Label label1 = new Label();
  private Label label2 = new Label();
  private Label label3 = new Label();
  private Scrollbar sigma2scroll = new Scrollbar();
  private Label label4 = new Label();
  private Panel bottompanel = new Panel();
  private Panel panel3 = new Panel();
  private Label label5 = new Label();
  private Button helpbutton = new Button();
  private BorderLayout borderLayout2 = new BorderLayout();
  private Panel panel2 = new Panel();
  private GridLayout gridLayout2 = new GridLayout();
  private Label label6 = new Label();
  private Label tfn = new Label();
  private Label ttn = new Label();
  private Label tfp = new Label();
  private Label ttp = new Label();
  private Label label11 = new Label();
  private Label label12 = new Label();
  private Label label13 = new Label();
  private Panel panel4 = new Panel();
  private GridLayout gridLayout3 = new GridLayout();
  private Label label7 = new Label();
  private Label tnp = new Label();
  private Label tpp = new Label();
  private Label tspec = new Label();
  private Label tsens = new Label();
  private Label label15 = new Label();
  private Label label16 = new Label();
  private Label label17 = new Label();

  public ROCApplet() {
    try  {
      jbInit();
    }
    catch(Exception e) {
      e.printStackTrace();
    }
  }
  /**Component initialization*/
  private void jbInit() throws Exception  {

		critscroll.addAdjustmentListener(this);
		prevscroll.addAdjustmentListener(this);
		mu2scroll.addAdjustmentListener(this);
		sigma2scroll.addAdjustmentListener(this);
    setLayout(new BorderLayout());
    panel.setLayout(borderLayout1);
    panel.setBackground(Color.white);
    panel.setSize(new Dimension(300, 300));
    // The criterion can reach 300, the width given to the plot panel above.
    critscroll.setMaximum(300);
    critscroll.setOrientation(Scrollbar.HORIZONTAL);
    critscroll.setBlockIncrement(25);
    critscroll.setUnitIncrement(5);
    critscroll.setValue(70);
    prevscroll.setOrientation(Scrollbar.HORIZONTAL);
    // The value 20 becomes a prevalence of 0.2 in adjustmentValueChanged.
    prevscroll.setValue(20);
    panel1.setLayout(gridLayout1);
    gridLayout1.setColumns(1);
    gridLayout1.setRows(14);
    label1.setText("Criterion");
    label2.setText("Disease Prevalence");
    label3.setText("Disease Mean");
    mu2scroll.setMaximum(250);
    mu2scroll.setMinimum(50);
    mu2scroll.setOrientation(Scrollbar.HORIZONTAL);
    mu2scroll.setValue(160);
    // A minimum of 1 keeps sigma2 nonzero, since paint divides by it.
    sigma2scroll.setMinimum(1);
    sigma2scroll.setOrientation(Scrollbar.HORIZONTAL);
    sigma2scroll.setValue(25);
    label4.setText("Disease Deviation");
    label5.setText("Receiver operating characteristic");
    helpbutton.setLabel("Help");
    helpbutton.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(ActionEvent e) {
        helpbutton_actionPerformed(e);
      }
    });
    bottompanel.setLayout(borderLayout2);
    panel2.setLayout(gridLayout2);
    // Two rows of four: the names go in the first row and their values in the same order beneath
    // them.
    gridLayout2.setColumns(4);
    gridLayout2.setRows(2);
    label6.setBackground(Color.pink);
    label6.setForeground(Color.red);
    label6.setText("True positives");
    tfn.setText("0");
    ttn.setText("0");
    tfp.setText("0");
    ttp.setText("0");
    label11.setForeground(Color.red);
    label11.setText("False negatives");
    label12.setForeground(Color.blue);
    label12.setText("True negatives");
    label13.setForeground(Color.blue);
    label13.setText("False positives");
    panel4.setLayout(gridLayout3);
    gridLayout3.setColumns(4);
    gridLayout3.setRows(2);
    label7.setText("Sensitivity");
    tnp.setText("0");
    tpp.setText("0");
    tspec.setText("0");
    tsens.setText("0");
    label15.setText("Negative predictive");
    label16.setText("Positive Predictive");
    label17.setText("Specificity");
    add(panel1,  BorderLayout.EAST);
    panel1.add(critscroll, null);
    panel1.add(label1, null);
    panel1.add(prevscroll, null);
    panel1.add(label2, null);
    panel1.add(mu2scroll, null);
    panel1.add(label3, null);
    panel1.add(sigma2scroll, null);
    panel1.add(label4, null);
    critscroll.setSize(100,20);
    add(panel,  BorderLayout.CENTER);
    add(bottompanel, BorderLayout.SOUTH);
    bottompanel.add(panel2,  BorderLayout.CENTER);
    panel2.add(label6, null);
    panel2.add(label13, null);
    panel2.add(label12, null);
    panel2.add(label11, null);
    panel2.add(ttp, null);
    panel2.add(tfp, null);
    panel2.add(ttn, null);
    panel2.add(tfn, null);
    bottompanel.add(panel4, BorderLayout.SOUTH);
    panel4.add(label7, null);
    panel4.add(label17, null);
    panel4.add(label16, null);
    panel4.add(label15, null);
    panel4.add(tsens, null);
    panel4.add(tspec, null);
    panel4.add(tpp, null);
    panel4.add(tnp, null);
    add(panel3,  BorderLayout.NORTH);
    panel3.add(label5, null);
    panel3.add(helpbutton, null);
  }
  /**
   * Each event reloads all four values, so it does not matter which scrollbar fired; mu1 and
   * sigma1 have no scrollbar and keep their initial values.
   */
  public void adjustmentValueChanged(AdjustmentEvent e) {
  	criterion = critscroll.getValue();
  	prevalance = prevscroll.getValue()/100.0;
  	mu2 = mu2scroll.getValue();
  	sigma2 = sigma2scroll.getValue();
  	panel.repaint();
  }
  /**
   * Appends a line and the closing html tag to the text in ROCPanel.HELP.
   */
  void helpbutton_actionPerformed(ActionEvent e) {
    javax.swing.JOptionPane.showMessageDialog(this, ROCPanel.HELP + "<br>The counts are numbers of people.</html>",
        "Help", javax.swing.JOptionPane.INFORMATION_MESSAGE);
  }
  
  /**
   * Sensitivity is tp/(tp+fn), specificity tn/(tn+fp), and the predictive values are tp/(tp+fp)
   * and tn/(tn+fn); the double cast forces floating division, and a zero denominator gives NaN,
   * which percent shows as 0.0.
   */
  void calc() {
  	ttp.setText(String.valueOf(tp));
  	tfp.setText(String.valueOf(fp));
  	ttn.setText(String.valueOf(tn));
  	tfn.setText(String.valueOf(fn));
  	
  	tsens.setText(percent(tp/(tp+(double)fn)));
  	tspec.setText(percent(tn/(fp+(double)tn)));
  	tpp.setText(percent(tp/(tp+(double)fp)));
  	tnp.setText(percent(tn/(fn+(double)tn)));
  	
  }
  /**
   * Truncates rather than rounds to one decimal: 0.8567 becomes 856, then 85.6.
   */
  String percent(double v) { return String.valueOf(((int)(v*1000))/10.); }
  
}
