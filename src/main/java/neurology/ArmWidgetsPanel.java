/*
 * Builds a one-column grid of controls that write straight into an ArmPanel's fields: a
 * finger-nose toggle, a reset button, left and right arm choices and an eyes-closed toggle.
 * Changing the side or the eyes calls update, so the panel rereads its region activities at once.
 */
package neurology;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

public class ArmWidgetsPanel extends JPanel {
	GridBagLayout gridBagLayout1 = new GridBagLayout();
	JCheckBox fingerNoseCheck = new JCheckBox();
	ArmPanel armpanel;
	JButton resetButton = new JButton();
	JRadioButton arml = new JRadioButton();
	JRadioButton armr = new JRadioButton();
	JCheckBox closeEyes = new JCheckBox( "Close eyes" );
	ButtonGroup bg = new ButtonGroup();

	public ArmWidgetsPanel( ArmPanel armpanel ) {
		this.armpanel = armpanel;
		try {
			jbInit();
		} catch ( Exception e ) {
			e.printStackTrace();
		}
		// Replaces the selection jbInit made so the box matches the panel's flag, which is false
		// when the panel creates this widget.
		fingerNoseCheck.setSelected( armpanel.doFingerNose );
	}

	private void jbInit() throws Exception {
		fingerNoseCheck.setText( "Finger-nose" );
		fingerNoseCheck.addActionListener( new java.awt.event.ActionListener() {
			public void actionPerformed( ActionEvent e ) {
				fingerNoseCheck_actionPerformed( e );
			}
		} );
		fingerNoseCheck.setSelected( true );
		fingerNoseCheck
				.setToolTipText( "<HTML>Finger-nose testing<BR>Press and hold the mouse in the area</HTML>" );
		closeEyes.setSelected( false );
		closeEyes.addActionListener( new ActionListener() {
			public void actionPerformed( ActionEvent e ) {
				// update zeroes visual feedback while this is set; unticking recomputes it from
				// the V1 regions.
				armpanel.eyesClosed = closeEyes.isSelected();
				armpanel.update();
			}
		} );
		this.setLayout( gridBagLayout1 );
		resetButton.setText( "Reset" );
		resetButton.addActionListener( new ActionListener() {
			public void actionPerformed( ActionEvent e ) {
				resetButton_actionPerformed( e );
			}
		} );
		resetButton.setToolTipText( "Reset the kinetic model if an error occurs" );
		armr.setText( "Right" );
		arml.setText( "Left" );
		arml.addActionListener( armlistener );
		armr.addActionListener( armlistener );
		bg.add( armr );
		bg.add( arml );
		// Matches the panel's initial armSide of 0, the left arm.
		arml.setSelected( true );
		add( fingerNoseCheck, new GridBagConstraints( 0, 0, 1, 1, 0.0, 0.0,
				GridBagConstraints.CENTER, GridBagConstraints.NONE,
				new Insets( 0, 0, 0, 0 ), 0, 0 ) );
		add( resetButton, new GridBagConstraints( 0, 1, 1, 1, 0.0, 0.0,
				GridBagConstraints.CENTER, GridBagConstraints.NONE,
				new Insets( 0, 0, 0, 0 ), 0, 0 ) );
		add( arml, new GridBagConstraints( 0, 2, 1, 1, 0.0, 0.0,
				GridBagConstraints.WEST, GridBagConstraints.NONE,
				new Insets( 0, 0, 0, 0 ), 0, 0 ) );
		add( armr, new GridBagConstraints( 0, 3, 1, 1, 0.0, 0.0,
				GridBagConstraints.WEST, GridBagConstraints.NONE,
				new Insets( 0, 0, 0, 0 ), 0, 0 ) );
		add( closeEyes, new GridBagConstraints( 0, 4, 1, 1, 0.0, 0.0,
				GridBagConstraints.WEST, GridBagConstraints.NONE,
				new Insets( 0, 0, 0, 0 ), 0, 0 ) );
	}

	ActionListener armlistener = new ActionListener() {
		public void actionPerformed( ActionEvent e ) {
			// Rereads muscle, nigra and feedback regions for the other arm without resetting the
			// pose.
			armpanel.armSide = arml.isSelected() ? 0 : 1;
			armpanel.update();
		}
	};

	void fingerNoseCheck_actionPerformed( ActionEvent e ) {
		// calcCommand reads this every tick, so it takes effect even during a hold.
		armpanel.doFingerNose = fingerNoseCheck.isSelected();
	}

	void resetButton_actionPerformed( ActionEvent e ) {
		// Rebuilds the arm at rest from the current height and clears any velocity.
		armpanel.reset();
	}
}
