/*
 * Detail panel for the selected region: its name, a lesion slider with a percentage label, an HTML
 * description, and a pathway diagram below the description in a vertical split pane. The inner
 * Selection receives program-wide selection changes and calls updateDisplay, which refills all of
 * these. Moving the slider writes the lesion back to the region, and clicking a link in the
 * description selects the region the link names. The Edit button opens a modal editor and
 * refreshes the display when it closes.
 */
package neurology;

import java.awt.AWTEventMulticaster;
import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;

import javax.swing.AbstractAction;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JEditorPane;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSlider;
import javax.swing.JSplitPane;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;
import javax.swing.text.BadLocationException;
import javax.swing.text.html.HTMLDocument;
import javax.swing.text.html.HTMLEditorKit;

public class RegionProperties extends JPanel {

	NeurologyMainPanel neurologyMainPanel;

	/**
	 * The constructor shows the text and hides the diagram, which leaves the divider at the bottom
	 * so the text fills the pane.
	 */
	public RegionProperties() {
		try {
			jbInit();
		} catch(Exception e) {
			e.printStackTrace();
		}

		pathwayTextEditorPane.setEditorKit(ek);
		pathwayTextEditorPane.setDocument(hdoc);

		setPathwayVisible(true);
		setDiagramVisible(false);
	}

	HTMLEditorKit ek = new HTMLEditorKit();
	HTMLDocument hdoc = new HTMLDocument();
	
	Selection selection = new Selection() {
		public void setSelectedRegion(CNSData.Region r) {
			super.setSelectedRegion(r);
			updateDisplay();
		}
	};
	/**
	 * True only while updateDisplay moves the slider, so the resulting change event updates the
	 * label without writing the value back into the region.
	 */
	boolean altering_slider;
	/**
	 * With no region, the name and description are emptied and the slider is disabled, so no
	 * lesion can be set.
	 */
	public void updateDisplay() {
		CNSData.Region r = selection.selection;
		if(r==null) {
			jLabel2.setText("");
			lesionslider.setEnabled(false);
			try {
			hdoc.remove(0,hdoc.getLength());
			} catch(BadLocationException ex2) { ex2.printStackTrace(); }
			return;
		}
		jLabel2.setText(r.getFriendlyName());
		lesionslider.setEnabled(true);
		altering_slider=true;
		// Lesion is a fraction shown as whole percent, e.g. 0.37 becomes 37, rounded to the
		// nearest.
		lesionslider.setValue( (int)Math.round(r.getLesion()*100));
		altering_slider=false;
		try {	
			// The old description is removed before the new HTML is inserted at offset 0, so no
			// text from the previous region remains.
			hdoc.remove(0,hdoc.getLength());
			ek.insertHTML(hdoc, 0, r.getHypertextDescription(), 0, 0, null);
		} catch(IOException ex1) {
            ex1.printStackTrace();
        } catch (BadLocationException ex) {
            ex.printStackTrace();
		}        
	}

	/**
	 * Converts the slider's default 0 to 100 range to a fraction: 45 becomes 0.45, and the label
	 * shows 45. The label is also updated during programmatic moves, so it always matches the
	 * slider.
	 */
	void lesionslider_stateChanged(ChangeEvent e) {
		CNSData.Region r = selection.getSelectedRegion();
		if(r==null) return;
		double q = lesionslider.getValue() / 100.;
		if(!altering_slider)
			r.setLesion(q);
		percentagetxt.setText(String.valueOf((int)Math.round(100.*q)));
	}

	BorderLayout borderLayout1 = new BorderLayout();
	JLabel jLabel1 = new JLabel();
	JLabel jLabel2 = new JLabel();
	JPanel jPanel1 = new JPanel();
	JPanel jPanel2 = new JPanel();
	JLabel jLabel3 = new JLabel();
	JSlider lesionslider = new JSlider();
	JEditorPane pathwayTextEditorPane = new JEditorPane();
	JPanel jPanel3 = new JPanel();
	BorderLayout borderLayout2 = new BorderLayout();
	JScrollPane pathwayTextScrollPane = new JScrollPane();
	JButton editButton = new JButton();

	private void jbInit() throws Exception {
		this.setLayout(borderLayout1);
		jLabel1.setText("Name:");
		jLabel2.setMaximumSize(new Dimension(34, 15));
		jLabel2.setText("");
		jLabel3.setText("Lesion:");
		lesionslider.addChangeListener(new ChangeListener() {
			public void stateChanged(ChangeEvent e) {
				lesionslider_stateChanged(e);
			}
		});
		lesionslider.setToolTipText("Adjust the amount of damage to this region");
		jPanel2.setLayout(borderLayout2);
		pathwayTextEditorPane.setEditable(false);
		pathwayTextEditorPane.setText("");
		pathwayTextEditorPane.addHyperlinkListener(new HyperlinkListener() {
			public void hyperlinkUpdate(HyperlinkEvent e) {
				RegionProperties.this.pathwayTextEditorPane_hyperlinkUpdate(e);
			}
		});
		percentagetxt.setText("0");
		jLabel5.setText("%");
		lesionslider.setPreferredSize(new Dimension(100, 24));
		jSplitPane1.setOrientation(JSplitPane.VERTICAL_SPLIT);
		jSplitPane1.setLastDividerLocation(80);
		jPanel4.setLayout(borderLayout3);
		this.add(jPanel2, BorderLayout.CENTER);
		jPanel2.add(jPanel3, BorderLayout.NORTH);
		jPanel3.add(jLabel3, null);
		jPanel3.add(lesionslider, null);
		jPanel3.add(percentagetxt, null);
		jPanel3.add(jLabel5, null);
		jPanel2.add(jSplitPane1,  BorderLayout.CENTER);
		jSplitPane1.add(pathwayTextScrollPane, "top");
		jSplitPane1.add(jPanel4,  "bottom");
		jPanel4.add(pathwayDiagram1, BorderLayout.CENTER);
		pathwayTextScrollPane.getViewport().add(pathwayTextEditorPane, null);
		this.add(jPanel1,  BorderLayout.NORTH);
		editButton.setAction(editAction);
		jPanel1.add(jLabel1, null);
		jPanel1.add(jLabel2, null);
		jPanel1.add(editButton);
		lesionslider.setValue(0);
		jSplitPane1.setDividerLocation(.5);
		jSplitPane1.setResizeWeight(.5);
	}
	ActionListener al = null;
	JLabel percentagetxt = new JLabel();
	JLabel jLabel5 = new JLabel();
	JSplitPane jSplitPane1 = new JSplitPane();
	JPanel jPanel4 = new JPanel();
	BorderLayout borderLayout3 = new BorderLayout();
	PathwayDiagram pathwayDiagram1 = new PathwayDiagram();

	void pathwayTextEditorPane_hyperlinkUpdate(HyperlinkEvent e) {
		// Only clicks count, not hovering; the link's description is looked up as a region name
		// through the selection's String overload.
		if(e.getEventType() == HyperlinkEvent.EventType.ACTIVATED) {
			selection.setSelectedRegion(e.getDescription());
		}
	}
	public void addActionListener(ActionListener a) {
		al = AWTEventMulticaster.add(al,a);
	}
	/**
	 * Returns at once with no region selected. The dialog is modal, so setVisible blocks until it
	 * closes, and updateDisplay then shows any edits.
	 */
	AbstractAction editAction = new AbstractAction("Edit...") {
		public void actionPerformed(ActionEvent e) {
			if(selection.selection==null) return;
			RegionEditor re =new RegionEditor(neurologyMainPanel, NeurologyMainPanel.getResource("Images.txt"));
			re.setSelection(selection.selection);
			JDialog d = new JDialog();
			d.getContentPane().add(re);
			d.setTitle(selection.selection.toString());
			d.pack();
			d.setModal(true);
			d.setVisible(true);
			updateDisplay();
		}
	};
	/**
	 * Hiding the text moves the divider to the top so the diagram fills the pane. Showing it
	 * splits the pane evenly if the diagram is visible; otherwise the text gets the whole pane.
	 */
	public void setPathwayVisible(boolean b) {
		if(!b) {
			pathwayTextScrollPane.setVisible(false);
			jSplitPane1.setDividerLocation(0.);
		} else {
			pathwayTextScrollPane.setVisible(true);
			if(pathwayDiagram1.isVisible()) {
				jSplitPane1.setDividerLocation(.5);
			} else {
				jSplitPane1.setDividerLocation(1.);
			}
			validate();
		}
	}
	/**
	 * For the lower half: hiding the diagram moves the divider to the bottom. Showing it splits
	 * the pane evenly, or moves the divider to the top if the text is hidden.
	 */
	public void setDiagramVisible(boolean b) {
		if(!b) {
			pathwayDiagram1.setVisible(false);
			jSplitPane1.setDividerLocation(1.);
		} else {
			pathwayDiagram1.setVisible(true);
			if(pathwayTextScrollPane.isVisible()) {
				jSplitPane1.setDividerLocation(.5);
			} else {
				jSplitPane1.setDividerLocation(0.);
			}
			validate();
		}
	}
}
