/*
 * Program-wide region selection. Each instance joins a static list on construction, and a change
 * made through one instance is passed to the others through their setSelectedRegion overrides.
 * Changes fire only when the region differs, so the calls stop after one pass.
 */
package neurology;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

public abstract class Selection implements ActionListener {

	/**
	 * Must be set before any selection by name, since the String overload looks names up here.
	 */
	static CNSData data=null;
	
	public void setSelectedRegion(CNSData.Region r) {
		doSelection(r);
	}
	public void setSelectedRegion(String r) {
		setSelectedRegion(data.findRegion(r));
	}
	public void clearSelection() { setSelectedRegion((CNSData.Region)null); }
	public CNSData.Region getSelectedRegion() { return selection; }
	public void actionPerformed(ActionEvent e) {
		setSelectedRegion(e.getActionCommand());
	}
	public Selection() {
		selectors.add(this);
	}
	public void doSelection(CNSData.Region r) {
		if(selection!=r) {
			selection=r;
			internalFireSelection(r,this);
		}
	}
	
	protected CNSData.Region selection = null;
	protected static Vector selectors = new Vector();
	protected void internalFireSelection(CNSData.Region r, Selection source) {
		for(int i=0;i<selectors.size();i++) {
			Selection s = (Selection)selectors.get(i);
			if(s != source && s.getSelectedRegion()!=r)
				s.setSelectedRegion(r);
		}
	}
}
