/*
 * Shows muscle power for each arm and leg muscle on both sides as a filled bar with a text grade,
 * recalculated from CNSData. Two bordered panels sit side by side, arms and legs, each with a
 * column of movement labels beside a right and a left column of PowerLabel cells. setData stores
 * the data and runs update, which derives each cell's power from region activities. Clicking a
 * cell fires an ActionEvent naming the muscle to the listeners chained by addActionListener.
 */
package neurology;

import java.awt.AWTEventMulticaster;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.Border;
import javax.swing.border.EtchedBorder;

public class MotorExamination extends JPanel {
	JPanel jPanel1 = new JPanel();
	JPanel jPanel2 = new JPanel();
	JLabel jLabel1 = new JLabel();
	JLabel jLabel2 = new JLabel();
	JLabel jLabel3 = new JLabel();
	JLabel jLabel4 = new JLabel();
	JLabel jLabel5 = new JLabel();
	JLabel jLabel6 = new JLabel();
	JLabel jLabel7 = new JLabel();
	JLabel jLabel8 = new JLabel();
	JLabel jLabel9 = new JLabel();
	JLabel jLabel10 = new JLabel();
	JLabel jLabel11 = new JLabel();
	JLabel jLabel12 = new JLabel();
	JLabel jLabel13 = new JLabel();
	JLabel jLabel14 = new JLabel();
	JLabel jLabel15 = new JLabel();
	JLabel jLabel16 = new JLabel();
	JLabel jLabel17 = new JLabel();
	JLabel jLabel18 = new JLabel();
	JLabel jLabel19 = new JLabel();
	JLabel jLabel20 = new JLabel();
	JLabel jLabel21 = new JLabel();
	Border border1;
	Border border2;
	GridBagLayout gridBagLayout2 = new GridBagLayout();
	GridBagLayout gridBagLayout3 = new GridBagLayout();

	/**
	 * Rows 0 and 1 are right and left arm cells (columns 0 to 9), and rows 2 and 3 are right and
	 * left leg cells (columns 0 to 10); column 10 of rows 0 and 1 stays null and every loop skips
	 * it.
	 */
	PowerLabel[][] powlabel = new PowerLabel[4][11];

	CNSData data;
	/**
	 * update runs at once and dereferences the region found for each muscle name, so data must be
	 * non-null and every name built from muscles and sides must resolve.
	 */
	public void setData(CNSData data0) {
		data = data0;
		update();
	}
	
	// muscle, first regional innervation
	String muscles[][] = {
		{"deltoid", "arm-motor-strip"},
		{"biceps", "arm-motor-strip"},
		{"triceps", "arm-motor-strip"},
		{"flexor-carpi-radialis", "arm-motor-strip"},
		{"extensor-carpi-radialis", "arm-motor-strip"},
		{"flexor-digitorum", "hand-motor-strip"},
		{"extensor-digitorum", "arm-motor-strip"},
		{"interossei", "hand-motor-strip"},
		{"opponens-pollicis", "hand-motor-strip"},
		{"abductor-pollicis-brevis", "hand-motor-strip"},
		{"psoas", "leg-motor-strip"},
		{"gluteus", "leg-motor-strip"},
		{"adductor-magnus", "leg-motor-strip"},
		{"gluteus", "leg-motor-strip"},
		{"hamstrings", "leg-motor-strip"},
		{"quadriceps", "leg-motor-strip"},
		{"tibialis-anterior", "leg-motor-strip"},
		{"gastrocnemius", "leg-motor-strip"},
		{"peroneus-longus", "leg-motor-strip"},
		{"tibialis-posterior", "leg-motor-strip"},
		{"extensor-hallucis-longus", "leg-motor-strip"},
	};
	/**
	 * Holds one weight per muscles row, by index; a 0 entry leaves that muscle's power at 1.4
	 * times its strip activity.
	 */
	double pyr[] = {0.5, 0, 0.5, 0, 0.5, 0, 0.5, 0.5, 0.5, 0.5, 0, 0.5, 0, 0, 0.5, 0.5, 0, 0.5, 0, 0.5, 0.5};

	String sides[] = {"-right", "-left"};

	/**
	 * For muscle m and side i, the muscle region takes sides[i] and the strip region takes the
	 * other side, so m=0, i=0 reads deltoid-right against arm-motor-strip-left.
	 */
	void update() {
		for (int m=0; m < muscles.length; m++) {
			for (int i=0; i < 2; i++) {  // right/left side
				String side1 = sides[i % 2], side2 = sides[(i+1) % 2]; // reversed for PyC
				
				String muscle = muscles[m][0] + side1;
				String mstrip = muscles[m][1] + side2;
				
				CNSData.Region muscleregion = data.findRegion(muscle);
				CNSData.Region mstripregion = data.findRegion(mstrip);
				
				CNSData.Region immregion = null;
				// With no inputs, pwr stays the raw strip activity and setPower clamps it.
				if (muscleregion.input.size() > 0)
					immregion = (CNSData.Region)muscleregion.input.get(0);
				
				double pwr = muscleregion.getActivityFrom(mstripregion);
				if (immregion != null) {
					// Scales strip activity by 1.4, subtracts half the pyr weight times the first
					// input's activity, and clamps to [0,1]; strip 0.5, input 1 and pyr 0.5 give
					// 0.7 - 0.25 = 0.45, while strip 1 gives 1.15, clamped to 1.
					pwr = Math.min(1.0, Math.max(0.0, 1.4*pwr-0.5*pyr[m]*muscleregion.getActivityFrom(immregion)));
				}
				
				// Muscles rows 0 to 9 go to row i at column m; rows 10 and up go to row i+2 at
				// column m-10, so m=20 on the left side lands in powlabel[3][10].
				powlabel[i + (m > 9 ? 2 : 0)][m - (m > 9 ? 10 : 0)].setPower(pwr);
			}
		}
	}
	
	/**
	 * jbInit fills column 0 of both panels with movement labels; the loop then fills column 1
	 * (right) and column 2 (left), with f mapping rows 2 and 3 to muscles 10 onward, so cell
	 * [2][0] is psoas-right.
	 */
	public MotorExamination() {
		try {
			jbInit();
		}
		catch(Exception e) {
			e.printStackTrace();
		}

		for (int i=0; i < 4; i++) {
			for (int j=0; j < 10 + (i>1?1:0); j++) {
				int f = j + 10 * (i/2);
				String side = i % 2 == 0 ? "-right" : "-left";
				String muscle = muscles[f][0] + side;
				// The al field is still null here, so a cell forwards clicks only once
				// addActionListener has pushed a listener into it.
				powlabel[i][j] = new PowerLabel(muscle, al);
				if (i < 2) {
					jPanel1.add(powlabel[i][j], gbc(i % 2 + 1, j));
				} else {
					jPanel2.add(powlabel[i][j], gbc(i % 2 + 1, j));						
				}
			}
		}
	}

	/**
	 * Each cell keeps its own reference, so this must run on every add or remove.
	 */
	void setMuscleAL(ActionListener al) {
		for (int i=0; i < 4; i++) {
			for (int j=0; j < 10 + (i>1?1:0); j++) {
				powlabel[i][j].al = al;
			}
		}
	}
	
	public static class PowerLabel extends JLabel {
		ActionListener al;
		double power;
		public PowerLabel(String muscle, ActionListener al0) {
			al = al0;
			putClientProperty("muscle", muscle);
			addMouseListener(new LabelListener());
			setToolTipText(NeurologyMainPanel.friendlyName(muscle));
			setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
			setPower(1);
			// Freezes the preferred size measured with the text "5", so later grade changes don't
			// resize the cell.
			setPreferredSize(new Dimension(getPreferredSize().width,getPreferredSize().height)); // fixed height
		}
		
		/**
		 * Paints the background, then a bar getWidth()*power-1 pixels wide in
		 * getLesionColor(1-power): power 1 gives grey 192,192,192 and power 0.5 gives green 223.
		 * The text is shifted 4 pixels right, and because a JLabel is not opaque by default,
		 * super.paint draws it without covering the bar.
		 */
		public void paint(Graphics g) {
			g.setColor(getBackground());
			g.fillRect(0,0,getWidth(),getHeight());
			g.setColor(NeurologyMainPanel.getLesionColor(1.0-power));			
			g.fill3DRect(0,0,(int)(getWidth() * power - 1),getHeight(),true);
			g.translate(4,0);
			super.paint(g);
		}
		
		class LabelListener extends MouseAdapter {
			public void mouseClicked(MouseEvent e) {
				// The command string is the muscle name, such as biceps-left; a click is dropped
				// while no listener is set.
				ActionEvent ev = new ActionEvent(
						this, 0, 
						((JLabel)e.getSource()).getClientProperty("muscle").toString());
				if (al != null) {
					al.actionPerformed(ev);
				}
			}

			public void mouseEntered(MouseEvent e) {
			}
			
			public void mouseExited(MouseEvent e) {
			}
			
			public void mousePressed(MouseEvent e) {
			}
			
			public void mouseReleased(MouseEvent e) {
			}
		}

		/**
		 * Clamps to [0,1] and picks one of the 13 grades by truncating power times 12: 1.0 gives
		 * index 12, "5", and 0.45 gives 5.4, index 5, "3-".
		 */
		void setPower(double pow) {
			power = Math.max(Math.min(pow, 1.0), 0);
			int pownum = (int)(power * (getNumPowers() - 1));
			setText(getPowerTxt(pownum));
		}
		
		public String getPowerTxt(int pownum) {
			return powerTxt[pownum];
		}

		public int getNumPowers() {
			return powerTxt.length;
		}
		
		String[] powerTxt = {"0", "1", "2-", "2", "2+", "3-", "3", "3+", "4-", "4", "4+", "5-", "5"};
	}

	ActionListener al;
	public void addActionListener(ActionListener al0) {
		// A null chain left after the last remove is pushed too, which stops click forwarding.
		al = AWTEventMulticaster.add(al0, al);
		setMuscleAL(al);
	}

	public void removeActionListener(ActionListener al0) {
		al = AWTEventMulticaster.remove(al, al0);
		setMuscleAL(al);
	}

	/**
	 * gbc mutates this shared object; reuse works because GridBagLayout stores a copy when a
	 * component is added, so each gbc result must be consumed by the add call it appears in.
	 */
	GridBagConstraints tmpGBC =
		new GridBagConstraints(
				0,
				0,
				1,
				1,
				1.0,
				1.0,
				GridBagConstraints.CENTER,
				GridBagConstraints.BOTH,
				new Insets(0, 0, 0, 0),
				0,
				0);
	
	public GridBagConstraints gbc(int i, int j) {
		tmpGBC.gridx = i;
		tmpGBC.gridy = j;
		return tmpGBC;
	}
	GridLayout gridLayout1 = new GridLayout();
	private void jbInit() throws Exception {
		border1 = BorderFactory.createCompoundBorder(new EtchedBorder(EtchedBorder.RAISED), BorderFactory.createEmptyBorder(3,3,3,3));
		border2 = BorderFactory.createCompoundBorder(new EtchedBorder(EtchedBorder.RAISED), BorderFactory.createEmptyBorder(3,3,3,3));
		this.setLayout(gridLayout1);
		jPanel1.setLayout(gridBagLayout2);
		jLabel1.setToolTipText("Shoulder abduction");
		jLabel1.setText("Sh Ab");
		jLabel2.setToolTipText("Elbow flexion");
		jLabel2.setText("EF");
		jLabel3.setText("EE");
		jLabel5.setToolTipText("Wrist extension");
		jLabel5.setText("WE");
		jLabel6.setToolTipText("Finger flexion");
		jLabel6.setText("FF");
		jLabel7.setToolTipText("Finger extension");
		jLabel7.setText("FE");
		jLabel8.setToolTipText("Finger abduction");
		jLabel8.setText("F Ab");
		jLabel9.setToolTipText("Opponens pollicis");
		jLabel9.setText("Opp");
		jLabel10.setToolTipText("Abductor pollicis brevis");
		jLabel10.setText("APB");
		jPanel2.setLayout(gridBagLayout3);
		jLabel11.setToolTipText("Hip flexion");
		jLabel11.setText("HF");
		jLabel12.setToolTipText("Hip extension");
		jLabel12.setText("HE");
		jLabel13.setToolTipText("Hip abduction");
		jLabel13.setText("H Ab");
		jLabel14.setToolTipText("Hip adduction");
		jLabel14.setText("H Ad");
		jLabel15.setToolTipText("Knee flexion");
		jLabel15.setText("KF");
		jLabel16.setToolTipText("Knee extension");
		jLabel16.setText("KE");
		jLabel17.setToolTipText("Ankle plantar-flexion");
		jLabel17.setText("AP");
		jLabel18.setToolTipText("Ankle dorsiflexion (extension)");
		jLabel18.setText("AD");
		jLabel19.setToolTipText("Ankle eversion");
		jLabel19.setText("A Ev");
		jLabel20.setToolTipText("Ankle inversion");
		jLabel20.setText("A Inv");
		jLabel21.setToolTipText("Extensor hallucis longus");
		jLabel21.setText("EHL");
		jLabel4.setToolTipText("Wrist flexion");
		jLabel4.setText("WF");
		jPanel1.setBorder(border1);
		jPanel2.setBorder(border2);
		this.add(jPanel1, null);
		jPanel1.add(jLabel1, gbc(0, 0));
		jPanel1.add(jLabel2, gbc(0, 1));
		jPanel1.add(jLabel3, gbc(0, 2));
		jPanel1.add(jLabel4, gbc(0, 3));
		jPanel1.add(jLabel5, gbc(0, 4));
		jPanel1.add(jLabel6, gbc(0, 5));
		jPanel1.add(jLabel7, gbc(0, 6));
		jPanel1.add(jLabel8, gbc(0, 7));
		jPanel1.add(jLabel9, gbc(0, 8));
		jPanel1.add(jLabel10, gbc(0, 9));
		this.add(jPanel2, null);
		jPanel2.add(jLabel11, gbc(0, 0));
		jPanel2.add(jLabel12, gbc(0, 1));
		jPanel2.add(jLabel13, gbc(0, 2));
		jPanel2.add(jLabel14, gbc(0, 3));
		jPanel2.add(jLabel15, gbc(0, 4));
		jPanel2.add(jLabel16, gbc(0, 5));
		jPanel2.add(jLabel17, gbc(0, 6));
		jPanel2.add(jLabel18, gbc(0, 7));
		jPanel2.add(jLabel19, gbc(0, 8));
		jPanel2.add(jLabel20, gbc(0, 9));
		jPanel2.add(jLabel21, gbc(0, 10));
	}
}
