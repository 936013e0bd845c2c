/*
 * Shows the regions of the shared CNSData in a filterable, optionally sorted list and keeps the
 * list's highlight in step with the program-wide region selection. The search field, the Clear
 * button and the four checkboxes all end in updateList, which rebuilds the model from a copy of
 * data.regions. A click in the list goes out through the inner Selection. A selection made
 * elsewhere comes back through that Selection's setSelectedRegion override, which moves the
 * highlight. setData must be called before the list shows anything, setSliceView before Slice only
 * or Find slice is used, and setMasterImage before Find slice.
 */
package neurology;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Collections;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.event.CaretEvent;
import javax.swing.event.CaretListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

@SuppressWarnings("unchecked")
class RegionList extends JPanel implements ActionListener {

	CNSData data;
	SliceView sliceView;
	MasterImage masterImage;

	/**
	 * Lets any action event source trigger a rebuild of the list.
	 */
	public void actionPerformed(ActionEvent e) {
		updateList();
	}
	public void setData(CNSData d) { data=d; }
	public void setSliceView(SliceView s) { sliceView=s; }

	/**
	 * Rebuilds the list from the current filters. A region is dropped if Lesions only is on and
	 * its lesion is exactly 0, or if Slice only is on and the slice view does not contain it. It
	 * is also dropped if the lower-cased search text is not a substring of its lower-cased
	 * friendly name, or if it is hidden and Hidden is off.
	 */
	public void updateList() {
		if (data==null) return;
		// Read before the model is emptied, because emptying the model can clear the list's
		// selection, and the listener would then pass null on.
		CNSData.Region currsel = selection.getSelectedRegion();

		String str = jTextField1.getText().toLowerCase();

		// Sorting works on the clone, so data.regions keeps its own order, and with Sort off the
		// list follows that order.
		Vector v = (Vector)data.regions.clone();
		if(sortcheck.isSelected())
			Collections.sort(v);
		regionlistmodel.removeAllElements();

		boolean showhidden = hiddencheck.isSelected();
		boolean lesionOnly = lesiononlycheck.isSelected();
		boolean sliceOnly = sliceOnlyCheck.isSelected();
		for(int i=0;i<v.size();i++) {
			CNSData.Region r = (CNSData.Region)v.get(i);
			if(lesionOnly && r.getLesion()==0.) continue;
			if(sliceOnly && !sliceView.containsRegion(r)) continue;
			if(str!=null && str.length()>0 &&
			   r.friendlyName.toLowerCase().indexOf(str)<0) continue;
			if(!showhidden && r.hidden) continue;
			regionlistmodel.addElement(r);
		}
		// The old region is reselected only if it passed the filters; otherwise the list is left
		// without a highlight.
		if(regionlistmodel.contains(currsel))
			regionlist.setSelectedValue(currsel,true);
	}


	/**
	 * Pushes the clicked region into the shared selection; a null from an emptied list clears the
	 * selection in every other selector.
	 */
	void regionlist_valueChanged(ListSelectionEvent e) {
		selection.setSelectedRegion((CNSData.Region)regionlist.getSelectedValue());
	}

	/**
	 * The check against the list's current value avoids reselecting the same item, and a region
	 * filtered out of the list clears the highlight.
	 */
	Selection selection = new Selection() {
		public void setSelectedRegion(CNSData.Region r) {
			super.setSelectedRegion(r);
			if(regionlist.getSelectedValue()!=r) {
				if(regionlistmodel.contains(r))
					regionlist.setSelectedValue(r,true);
				else
					regionlist.clearSelection();
			}
		}
	};

	public RegionList() {
		setLayout(new BorderLayout());

		jPanel7.setLayout(borderLayout9);
		jPanel6.setLayout(borderLayout5);
		jPanel10.setLayout(borderLayout10);
		regionlist.setModel(regionlistmodel);
		regionlist.addListSelectionListener(new ListSelectionListener() {
			public void valueChanged(ListSelectionEvent e) {
				RegionList.this.regionlist_valueChanged(e);
			}
		});
		sortcheck.setSelected(true);
		sortcheck.setText("Sort");
		sortcheck.addActionListener(updatelistAction);
		hiddencheck.setText("Hidden");
		hiddencheck.addActionListener(updatelistAction);
		lesiononlycheck.setText("Lesions only");
		lesiononlycheck.addActionListener(updatelistAction);
		sliceOnlyCheck.setText("Slice only");
		sliceOnlyCheck.addActionListener(updatelistAction);
		jTextField1.setText("");
		jTextField1.addCaretListener(new CaretListener() {
			public void caretUpdate(CaretEvent e) {
				RegionList.this.jTextField1_caretUpdate(e);
			}
		});
		clrbtn.setText("Clear");
		clrbtn.addActionListener(new ActionListener() 	{
			public void actionPerformed(ActionEvent e) {
				RegionList.this.clrbtn_actionPerformed(e);
			}
		});
		jScrollPane2.getViewport().add(regionlist, null);
		jPanel9.add(box1);
		box1.add(lesiononlycheck);
		box1.add(sliceOnlyCheck);
		jPanel9.add(box2);
		box2.add(sortcheck);
		box2.add(hiddencheck);
		jPanel9.add(findSlice);
		jPanel9.setLayout(flowlayout);
		lesiononlycheck.setToolTipText("Display only those regions that are currently lesioned");
		hiddencheck.setToolTipText("Display hidden regions (used only for debugging)");
		sortcheck.setToolTipText("Sort regions in alphabetical order, or in order of connection");
		findSlice.setToolTipText("Go to an image slice that shows the selected region");
		sliceOnlyCheck.setToolTipText("Display only those regions that are on the current image slice");
		jPanel7.add(jPanel9, BorderLayout.CENTER);
		jPanel6.add(jScrollPane2, BorderLayout.CENTER);
		add(jPanel6, BorderLayout.CENTER);
		add(jPanel7,  BorderLayout.NORTH);
		jPanel7.add(jPanel10,  BorderLayout.NORTH);
		jPanel10.add(jTextField1, BorderLayout.CENTER);
		jPanel10.add(clrbtn, BorderLayout.EAST);
	}

	//
	// BEGIN UI
	//
	Action findSliceAction = new AbstractAction("Find slice") {
		// Switches the master image and the slice view to an item containing the selected region;
		// if none is found, nothing changes.
		public void actionPerformed(ActionEvent e) {
			String item = sliceView.getItemWithRegion(selection.getSelectedRegion());
			if(item!=null) {
				masterImage.setSlice(item);
				sliceView.setItem(item);
			}
		}
	};

	Box box1 = new Box(BoxLayout.Y_AXIS);
	Box box2 = new Box(BoxLayout.Y_AXIS);

	FlowLayout flowlayout = new FlowLayout();
	JCheckBox sortcheck = new JCheckBox();
	JCheckBox hiddencheck = new JCheckBox();
	JCheckBox sliceOnlyCheck = new JCheckBox();
	JCheckBox lesiononlycheck = new JCheckBox();
	JScrollPane jScrollPane2 = new JScrollPane();
	JList regionlist = new JList();
	JPanel jPanel10 = new JPanel();
	BorderLayout borderLayout9 = new BorderLayout();
	DefaultListModel regionlistmodel = new DefaultListModel();
	JTextField jTextField1 = new JTextField();
	JButton clrbtn = new JButton();
	JPanel jPanel9 = new JPanel();
	JPanel jPanel6 = new JPanel();
	JPanel jPanel7 = new JPanel();
	JButton findSlice = new JButton(findSliceAction);
	BorderLayout borderLayout5 = new BorderLayout();
	BorderLayout borderLayout10 = new BorderLayout();

	// STATE LISTENERS
	void jTextField1_caretUpdate(CaretEvent e) {
		// Runs on every caret move, so the list is refiltered as each character is typed.
		updateList();
	}
	void clrbtn_actionPerformed(ActionEvent e) {
		jTextField1.setText("");
		updateList();
	}
	/**
	 * Shared by all four checkboxes, so any toggle refilters the list.
	 */
	ActionListener updatelistAction = new ActionListener() {
		public void actionPerformed(ActionEvent e) {
			updateList();
		}
	};

	void setMasterImage(MasterImage m) {
		masterImage=m;
	}
}
