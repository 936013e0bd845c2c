/*
 * Sensory examination map built on SliceView. The dermatome item's names are split into right and
 * left entries. The value drawn for each entry is the activity its receptor region sends to the
 * sensory brain region on the opposite side, in the chosen modality. The radio buttons choose the
 * modality and, like Reveal, call update, which recomputes these values for the inherited array
 * painting.
 */
package neurology;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.net.URL;

import javax.swing.ButtonGroup;
import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

public class SensoryExamination extends SliceView {

	public SensoryExamination(NeurologyMainPanel p, URL r) {
		super(p, r, null);
		initialiseZoom=false;
		setPreferredSize(new Dimension(200,460));
		setItem("dermatome");
		leftlabel.setText("Sensation");
		try {
			jbInit();
		} catch(Exception e) {
			e.printStackTrace();
		}
		paintArray=true;
		paintHover=true;
		zoom=2.;
		repaint();
	}

	/**
	 * Indexed by modality (0 touch, 1 pain) and by side (0 right, 1 left).
	 */
	String[] modalities = new String[] { "touch-receptor", "pain-receptor" };
	String[] sides = new String[] { "right", "left" };
	String[] brain = new String[] { "primary-sensory-cortex", "medial-dorsal-thalamus" };
	
	CNSData.Region[][] regions;
	double[] lesion;
	
	JPanel jPanel1 = new JPanel();
	JRadioButton ltradio = new JRadioButton();
	JRadioButton ppradio = new JRadioButton();
	JCheckBox revealcheckbox = new JCheckBox();

	// Don't let user select anything unless showing map
	public void mouseReleased(MouseEvent evt) {
		if(revealcheckbox.isSelected())
			super.mouseReleased(evt);
	}
	public void update() {
		if(!haveUpdatedRegionNames || data==null) return;
		// Built once, on the first update after the names are expanded or the data is set.
		if(regions==null && reg!=null) {
			lesion = new double[ reg.length ];
			regions = new CNSData.Region[ reg.length ][2];
			for(int i=0;i<regions.length;i++)
				for(int j=0;j<2;j++)
					if(reg[i]!=null)
						regions[i][j] = convertStringToRegion(reg[i], j);
		}
		int modal = getCurrentModality();
		CNSData.Region brainR = data.findRegion( brain[modal] + '-' + sides[0] );
		CNSData.Region brainL = data.findRegion( brain[modal] + '-' + sides[1] );
		// Odd indices hold right-side names and read activity from the left brain region; even
		// indices do the reverse. Index 0 stays at 0.
		for(int i=1;i<regions.length;i++) 
			lesion[i] = (i%2==1 ? brainL : brainR).getActivityFrom(regions[i][modal]);
		arrayItems = lesion;
		repaint();
	}
	
	boolean haveUpdatedRegionNames=false;
	
	/** The regions are looked up again from the data that is set. */
	public void setData(CNSData d) {
		regions = null;
		super.setData(d);
	}
	
	/**
	 * Splits each name after index 0 into a right and a left entry. A reg of length 3 holding
	 * names a and b becomes length 6: null, a-right, a-left, b-right, b-left, null. The flag stays
	 * false meanwhile, so update ignores the half-built names.
	 */
	public void setItem(String s) {
		haveUpdatedRegionNames=false;
		super.setItem(s);
		String[] reg2 = new String[reg.length*2];
		String[] oldreg = reg;
		for(int i=1;i<reg.length;i++) {
			reg2[2*i-1] = reg[i] + '-' + sides[0];
			reg2[2*i] = reg[i] + '-' + sides[1];
		}
		reg = reg2;
		haveUpdatedRegionNames=true;
		if(mapRegions==null || mapRegions.size()==oldreg.length)
			createMapImageDelayed();
		repaint();
	}
	public void createMapImage() throws InterruptedException {
		super.createMapImage();
		repaint();
	}
	/**
	 * Index 0 holds no entry, so it and anything below it clear the selection.
	 */
	public void setSelection(int idx) {
		if(idx<1)
			selection.clearSelection();
		else {
			selection.setSelectedRegion( convertStringToRegion(reg[idx], getCurrentModality()) );
		}
	}

	int getCurrentModality() {
		return ltradio.isSelected() ? 0 : 1 ;
	}
	
	/**
	 * Inserts the modality name before the last dash-separated part, so x-right with modality 0
	 * becomes x-touch-receptor-right.
	 */
	CNSData.Region convertStringToRegion(String reg, int modality) {

		if(reg==null||reg.length()==0) return null;

		int k = reg.lastIndexOf('-');
		return data.findRegion(
				reg.substring(0,k) + '-' +
				modalities[modality] +
				reg.substring(k));
	}

	/**
	 * If the base lookup fails, the region is matched against each entry in either modality. Entry
	 * i uses map region i-1, so entry 1 uses the first map region.
	 */
	SliceView.MapRegion getRegion(CNSData.Region r) {
		if(r == null || reg==null || mapRegions==null) return null;
		SliceView.MapRegion r0 = super.getRegion(r);
		if(r0!=null) return r0;
		int i;
		for(i=1;i<reg.length;i++)
			if( reg[i]!=null && (
					convertStringToRegion(reg[i],0)==r ||
					convertStringToRegion(reg[i],1)==r) )
			  break;
		if(i>=reg.length) return null;
		if(mapRegions.size()<i) return null;
		return (SliceView.MapRegion)mapRegions.get(i-1);
	}
	// STATE LISTENERS
	ActionListener updateListener = new ActionListener() {
		public void actionPerformed(ActionEvent e) {
			update();
		}		
	};
	
	// BEGIN UI

	ButtonGroup bg = new ButtonGroup();

	/**
	 * The radio buttons share a group, so only one can be selected, and LT/Vib starts selected,
	 * giving modality 0.
	 */
	private void jbInit() throws Exception {

		ltradio.setToolTipText("Ligh touch and vibration");
		ltradio.setText("LT/Vib");
		ltradio.addActionListener(updateListener);
		ppradio.setToolTipText("Pinprick (pain) and temperature");
		ppradio.setText("PP/Temp");
		ppradio.addActionListener(updateListener);
		revealcheckbox.setToolTipText("Reveal the areas which are impaired");
		revealcheckbox.setText("Reveal");
		revealcheckbox.setSelected(true);
		ltradio.setSelected(true);
		revealcheckbox.addActionListener(updateListener);
		this.add(jPanel1,  BorderLayout.SOUTH);
		jPanel1.add(ltradio, null);
		jPanel1.add(ppradio, null);
		bg.add(ltradio);
		bg.add(ppradio);
	}
}
