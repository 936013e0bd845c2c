/*
 * Shows a row of check boxes that show or hide parts of the main panel's region properties and
 * pathway diagram. setMainPanel must be called before the boxes are used. It binds each box to its
 * action and copies in the current state through readData. readData runs again whenever the panel
 * is shown, so the boxes follow any changes made elsewhere. The popup menu item and
 * holdDiagramCheck both run the diagram's own holdDiagramAction.
 */
package neurology;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JCheckBox;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JToggleButton;

public class OptionsPanel extends JPanel {

	/**
	 * Null until setMainPanel is called; every action and readData dereference it.
	 */
	NeurologyMainPanel main;

	/**
	 * Creates new panel
	 */
	public OptionsPanel() {
		try {
			jbInit();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// A 10 by 10 preferred and minimum size lets a layout shrink this panel almost away.
		setPreferredSize(new Dimension(10, 10));
		setMinimumSize(new Dimension(10, 10));
	}

	JPopupMenu jPopupMenu1 = new JPopupMenu();

	JCheckBoxMenuItem holdDiagramMenu = new JCheckBoxMenuItem();

	JCheckBox showPathwaysCheck = new JCheckBox();

	JCheckBox showViaCheck = new JCheckBox();

	JCheckBox showContentsCheck = new JCheckBox();

	JCheckBox showThroughCheck = new JCheckBox();

	JCheckBox showDiagramsCheck = new JCheckBox();

	/**
	 * Sets the mainPanel attribute of the OptionsPanel object
	 * 
	 * @param p
	 *            The new mainPanel value
	 */
	void setMainPanel(NeurologyMainPanel p) {

		main = p;

		holdDiagramMenu
				.setAction(main.regionProperties1.pathwayDiagram1.holdDiagramAction);

		holdDiagramCheck
				.setAction(main.regionProperties1.pathwayDiagram1.holdDiagramAction);

		showPathwaysCheck.setAction(showhideAction);

		showDiagramsCheck.setAction(showDiagramsAction);

		showViaCheck.setAction(showViaAction);

		showContentsCheck.setAction(showContentsAction);

		showThroughCheck.setAction(showThroughAction);

		// readData runs last, once main is set, so the boxes match the current view.
		readData();

	}

	Action showhideAction = new AbstractAction("Show pathways") {
		public void actionPerformed(ActionEvent e) {
			// The cast expects a JCheckBox source; in this file the action is bound only to
			// showPathwaysCheck.
			JCheckBox b = (JCheckBox) e.getSource();

			main.regionProperties1.setPathwayVisible(b.isSelected());
		}
	};

	Action showDiagramsAction = new AbstractAction("Show diagram") {
		public void actionPerformed(ActionEvent e) {
			JCheckBox b = (JCheckBox) e.getSource();

			main.regionProperties1.setDiagramVisible(b.isSelected());
		}
	};

	Action showViaAction = new AbstractAction("Show intermediate locations") {
		public void actionPerformed(ActionEvent e) {
			PathwayDiagram d = main.regionProperties1.pathwayDiagram1;

			// The flag is set before updateDiagram, so the redraw already uses the new choice.
			d.showVia = ((JCheckBox) e.getSource()).isSelected();

			d.updateDiagram();
		}
	};

	Action showThroughAction = new AbstractAction("Show through items") {
		public void actionPerformed(ActionEvent e) {
			PathwayDiagram d = main.regionProperties1.pathwayDiagram1;

			d.showCarries = ((JCheckBox) e.getSource()).isSelected();

			d.updateDiagram();
		}
	};

	Action showContentsAction = new AbstractAction("Show sub-regions") {
		public void actionPerformed(ActionEvent e) {
			PathwayDiagram d = main.regionProperties1.pathwayDiagram1;

			d.showContents = ((JCheckBox) e.getSource()).isSelected();

			d.updateDiagram();
		}
	};

	/**
	 * Copies hold state, diagram visibility, pathway text pane visibility and showContents from
	 * the view into the matching boxes.
	 */
	void readData() {
		holdDiagramMenu
				.setSelected(main.regionProperties1.pathwayDiagram1.holdDiagram);

		holdDiagramCheck
				.setSelected(main.regionProperties1.pathwayDiagram1.holdDiagram);

		showDiagramsCheck.setSelected(main.regionProperties1.pathwayDiagram1
				.isVisible());

		showPathwaysCheck.setSelected(main.regionProperties1.pathwayTextScrollPane
				.isVisible());

		showContentsCheck.setSelected(main.regionProperties1.pathwayDiagram1.showContents);
	}

	private void jbInit() throws Exception {

		addComponentListener(new ComponentAdapter() {
			public void componentShown(ComponentEvent e) {
				this_componentShown(e);
			}
		});

		jPopupMenu1.add(holdDiagramMenu);

		add(showPathwaysCheck);

		add(showDiagramsCheck);

		add(showViaCheck);

		add(showThroughCheck);

		add(showContentsCheck);

		// holdDiagramCheck is declared further down, but as a field initializer it is already
		// built when the constructor calls jbInit.
		add(holdDiagramCheck, null);

	}

	/**
	 * Reads the selected state from the event's source. For an event from holdDiagramCheck, the
	 * source is a JCheckBox, which is a JToggleButton, so the second branch answers. Any other
	 * kind of source throws IllegalArgumentException.
	 */
	static boolean getBoolean(ActionEvent e) {
		if (e.getSource() instanceof JCheckBoxMenuItem)
			return ((JCheckBoxMenuItem) e.getSource()).isSelected();
		else if (e.getSource() instanceof JToggleButton)
			return ((JToggleButton) e.getSource()).isSelected();
		else
			throw new IllegalArgumentException("Invalid event " + e);
	}

	JCheckBox holdDiagramCheck = new JCheckBox();

	/**
	 * componentShown fires each time the panel becomes visible, so the boxes are brought back in
	 * line with the view on every showing.
	 */
	void this_componentShown(ComponentEvent e) {
		readData();
	}

}
