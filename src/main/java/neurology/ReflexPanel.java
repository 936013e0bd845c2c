/*
 * Shows reflex grades for a simulated nervous system as a grid of labels, and turns clicks on
 * those labels into action events that name a muscle region. The constructor builds the layout
 * through jbInit, then makes one right and one left label for each row of arcs and tags each label
 * with a "muscle" client property. setData stores the CNSData and calls update, which reads each
 * region's activity and writes its grade or sign into the labels. Clicks on tagged labels go
 * through the shared LabelMouseListener to the listeners chained in al.
 */
package neurology;

import java.awt.AWTEventMulticaster;
import java.awt.BorderLayout;
import java.awt.Cursor;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.Border;
import javax.swing.border.EtchedBorder;

public class ReflexPanel extends JPanel {
  public ReflexPanel() {
    try {
      jbInit();
    } catch(Exception e) {
      e.printStackTrace();
    }
    // One row per arc; column 0 is the right side and column 1 the left, matching the order of
    // sides.
    rl= new JLabel[arcs.length][2];
    // The jaw-jerk label gets a muscle tag but is not passed to setupJLabel, so it has no hand
    // cursor or click listener; update reads both pterygoids by name.
    jjlabel.putClientProperty("muscle","pterygoid-left");

    for (int i=0; i<arcs.length; i++) {
      // set up label
      JLabel lab= new JLabel(arcs[i][0]);
      lab.setToolTipText(arcs[i][1]);
    
      // create reflex labels
      for (int j=0; j<2; j++) {
        String side= sides[j];
        // create label
        rl[i][j]= new JLabel();
        // The region name is the base name plus the side, e.g. "biceps" + "-right" gives
        // "biceps-right".
        setupJLabel(rl[i][j],arcs[i][2]+side);
      }
      // add to panels
      JPanel dst= i<4?ulpanel:llpanel;
      dst.add(lab);
      dst.add(rl[i][0]);
      dst.add(rl[i][1]);
    }
    for (int i=0; i<cnReflexLabel.length; i++) {
      // i/2 picks the cranial arc and i%2 the side, and each label is named after the effector,
      // e.g. i=3 gives "lateral-rectus-left".
      setupJLabel(cnReflexLabel[i],cnArcs[i/2][1]+sides[i%2]);
    }
  }

  /**
   * One listener instance is shared by every clickable label.
   */
  LabelMouseListener lml= new LabelMouseListener();
  
  void setupJLabel(JLabel label,String muscle) {
    label.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
    label.addMouseListener(lml);
    label.putClientProperty("muscle",muscle);
    label.setToolTipText(NeurologyMainPanel.friendlyName(muscle));
  }

  /**
   * Requires setData to have run, since every lookup goes through data.
   */
  void update() {
    CNSData.Region leftRegion= data.findRegion("pterygoid-left");
    CNSData.Region rightRegion= data.findRegion("pterygoid-right");
    // The first input of each region is treated as its upper motor neuron, so each region looked
    // up here needs at least one input.
    CNSData.Region leftInput= (CNSData.Region)leftRegion.input.get(0);
    CNSData.Region rightInput= (CNSData.Region)rightRegion.input.get(0);
    double lmn= (leftRegion.getActivityFrom(leftInput)+ 
		 rightRegion.getActivityFrom(rightInput))/2.0;
    double umn= (leftInput.getActivity()+rightInput.getActivity())/2.0;
    // Upper motor neuron activity damps the reflex: lmn 0.5 with umn 0 gives 0.5, grade "+++"; the
    // same lmn with umn 1 gives 0.125, grade "-".
    jjlabel.setText(getReflexString(lmn*(1.0-0.75*umn)));
    
    for (int i=0; i<rl.length; i++) {
      for (int j=0; j<2; j++) {
        String muscle= rl[i][j].getClientProperty("muscle").toString();
        CNSData.Region region= data.findRegion(muscle);
        CNSData.Region input= (CNSData.Region)region.input.get(0);
        lmn= region.getActivityFrom(input);
        umn= input.getActivity();
        // Row 6 is the plantar reflex, which reports a response type rather than a grade: below
        // 0.15 lower activity it is mute, otherwise upper activity below 0.91 gives an extensor
        // response.
        if (i==6)
          rl[i][j].setText(lmn<0.15?"Mute":(umn<0.91?"Extensor":"Flexor"));
        else
          rl[i][j].setText(getReflexString(lmn*(1.0-0.75*umn)));
      }
    }

    for (int i=0; i<6; i++) {
      leftRegion= data.findRegion(cnArcs[i/2][0]+sides[i%2]);
      rightRegion= data.findRegion(cnArcs[i/2][1]+sides[i%2]);
      // The sign comes from the activity the effector region receives from the sensory region on
      // the same side.
      cnReflexLabel[i].setText(getCranialReflexString(
	data.findRegion(cnArcs[i/2][1]+sides[i%2]).getActivityFrom(
	data.findRegion(cnArcs[i/2][0]+sides[i%2]))));
    }
  }

  String getReflexString(double x) {
    // The value is scaled by 6, truncated and clamped to 0..4, e.g. 0.6 gives 3 ("+++"), anything
    // from 0.67 up gives "++++", and negatives give "-".
    return rstr[Math.max(0,Math.min((int)(x*6),rstr.length-1))];
  }
  String getCranialReflexString(double x) {
    // Cranial reflexes are present ("+") only above 0.7 activity.
    return x>0.7?"+":"-";
  }
  String[] rstr= {"-","+","++","+++","++++"};
  CNSData data;

  /**
   * Refreshes the labels at once, so the panel always shows the new data.
   */
  void setData(CNSData data) {
    this.data= data;
    update();
  }

  class LabelMouseListener extends MouseAdapter {
    public void mouseClicked(MouseEvent e) {
      String muscle= 
	((JComponent)e.getSource()).getClientProperty("muscle").toString();
      // The event carries the clicked label's muscle name as its command.
      al.actionPerformed(new ActionEvent(this,0,muscle));
    }
  }

  ActionListener al;
  
  public void addActionListener(ActionListener listener) {
    // The multicaster chains listeners, so every added listener gets each click.
    al = AWTEventMulticaster.add(al, listener);
  }
  
  public void removeActionListener(ActionListener listener) {
    al = AWTEventMulticaster.remove(al, listener);
  }

  // Component initialization
  JPanel jPanel1 = new JPanel();
  BorderLayout borderLayout1 = new BorderLayout();
  JPanel jPanel12 = new JPanel();
  BorderLayout borderLayout2 = new BorderLayout();
  JLabel jLabel1 = new JLabel();
  JLabel jjlabel = new JLabel();
  JPanel jPanel2 = new JPanel();
  JPanel jPanel3 = new JPanel();
  GridLayout gridLayout1 = new GridLayout();
  
  /**
   * Columns are the short name, the tooltip and the region base name; ankle jerk and plantar read
   * the same gastrocnemius regions.
   */
  String[][] arcs= { {"B","Biceps jerk","biceps"},
		     {"Br","Brachioradialis (supinator jerk)","brachioradialis"},
		     {"T","Triceps jerk","triceps"},
		     {"FJ","Finger jerk","flexor-digitorum"},
		     {"K","Knee jerk","quadriceps"},
		     {"A","Ankle jerk","gastrocnemius"},
		     {"P","Plantar","gastrocnemius"}};
  /**
   * Each pair is the sensory region followed by the effector region.
   */
  String[][] cnArcs= { {"ophthalmic-pain-receptor","orbicularis-oculi"},
		       {"vestibular-organ","lateral-rectus"},
		       {"palatal-touch-receptor","palatal-muscle"}};
  JPanel ulpanel = new JPanel();
  JPanel llpanel = new JPanel();
  GridLayout gridLayout2 = new GridLayout();
  GridLayout gridLayout3 = new GridLayout();
  Border border1;
  Border border2;
  Border border3;
  JPanel jPanel4 = new JPanel();
  GridLayout gridLayout4 = new GridLayout();
  JLabel jLabel2 = new JLabel();
  JLabel jLabel5 = new JLabel();
  JLabel ltCorneal = new JLabel();
  JLabel rtVOR = new JLabel();
  JLabel ltVOR = new JLabel();
  JLabel rtGag = new JLabel();
  JLabel jLabel10 = new JLabel();
  JLabel rtCorneal = new JLabel();
  JLabel ltGag = new JLabel();
  JPanel jPanel5 = new JPanel();
  JPanel jPanel6 = new JPanel();
  GridLayout gridLayout5 = new GridLayout();
  GridLayout gridLayout6 = new GridLayout();
  JLabel[][] rl;
  /**
   * Index 0 is right and 1 is left, which sets the column order of rl and cnReflexLabel.
   */
  String[] sides= {"-right","-left"};

  /**
   * Ordered right then left for each cranial arc, so index i lines up with cnArcs[i/2] and
   * sides[i%2].
   */
  JLabel[] cnReflexLabel= { rtCorneal,ltCorneal,
			    rtVOR,ltVOR,
			    rtGag,ltGag };

  /**
   * Places the jaw jerk at the bottom, the limb reflex grids at the top and the cranial reflex
   * names and values in the middle; the placeholder texts stay until update runs.
   */
  private void jbInit() throws Exception {
    border2 = BorderFactory.createCompoundBorder(new EtchedBorder(EtchedBorder.RAISED),BorderFactory.createEmptyBorder(5,5,5,5));
    border3 = BorderFactory.createCompoundBorder(new EtchedBorder(EtchedBorder.RAISED),BorderFactory.createEmptyBorder(5,5,5,5));
    this.setLayout(borderLayout1);
    jPanel12.setLayout(borderLayout2);
    jLabel1.setToolTipText("Jaw jerk");
    jLabel1.setText("JJ");
    jjlabel.setText("++");
    jPanel3.setLayout(gridLayout1);
    gridLayout1.setColumns(2);
    gridLayout1.setRows(1);
    ulpanel.setLayout(gridLayout2);
    gridLayout2.setColumns(3);
    gridLayout2.setRows(4);
    llpanel.setLayout(gridLayout3);
    gridLayout3.setColumns(3);
    gridLayout3.setRows(3);
    ulpanel.setBorder(border2);
    llpanel.setBorder(border3);
    jPanel4.setLayout(gridLayout4);
    gridLayout4.setColumns(2);
    gridLayout4.setRows(1);
    jLabel2.setToolTipText("Corneal reflexes");
    jLabel2.setText("Corneal");
    ltCorneal.setText("jLabel6");
    rtVOR.setText("jLabel7");
    ltVOR.setText("jLabel8");
    rtGag.setText("jLabel9");
    jLabel10.setToolTipText("Gag reflex");
    jLabel10.setText("Gag");
    rtCorneal.setOpaque(false);
    rtCorneal.setText("jLabel11");
    ltGag.setText("jLabel12");
    jPanel6.setLayout(gridLayout5);
    gridLayout5.setColumns(2);
    gridLayout5.setRows(3);
    jPanel5.setLayout(gridLayout6);
    gridLayout6.setColumns(2);
    gridLayout6.setRows(3);
    jLabel5.setToolTipText("Vestibulo-ocular reflex");
    jLabel5.setText("VOR");
    this.add(jPanel1, BorderLayout.SOUTH);
    jPanel1.add(jPanel12, null);
    jPanel12.add(jLabel1, BorderLayout.WEST);
    jPanel12.add(jjlabel, BorderLayout.EAST);
    jPanel12.add(jPanel2, BorderLayout.CENTER);
    this.add(jPanel3, BorderLayout.NORTH);
    jPanel3.add(ulpanel, null);
    jPanel3.add(llpanel, null);
    this.add(jPanel4, BorderLayout.CENTER);
    jPanel4.add(jPanel6, null);
    jPanel6.add(jLabel2, null);
    jPanel6.add(jLabel5, null);
    jPanel6.add(jLabel10, null);
    jPanel4.add(jPanel5, null);
    jPanel5.add(rtCorneal, null);
    jPanel5.add(ltCorneal, null);
    jPanel5.add(rtVOR, null);
    jPanel5.add(ltVOR, null);
    jPanel5.add(rtGag, null);
    jPanel5.add(ltGag, null);
  }
}
