/*
 * Starts the application: builds a 900 by 700 window holding the main panel, with a menu bar built
 * around that panel, and exits when closed.
 */
package neurology;

import javax.swing.JFrame;

public class NeurologyFrame extends JFrame {
	NeurologyMainPanel p = new NeurologyMainPanel();
	NeurologyMenuBar menubar;
	
	public NeurologyFrame() {
		getContentPane().add(p);
		setTitle("Neurology");
		setSize(900, 700);
		setDefaultCloseOperation(EXIT_ON_CLOSE);
		
		menubar = new NeurologyMenuBar(p);
		setJMenuBar(menubar);
	}

	public static void main(String[] args) {
		NeurologyFrame frame = new NeurologyFrame();
		frame.setVisible(true);
	}
}
