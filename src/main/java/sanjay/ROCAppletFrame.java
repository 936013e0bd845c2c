package sanjay;

import java.awt.Frame;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

/**
 * Does an applet viewer's part for ROCApplet: shows it in a frame.
 */
public class ROCAppletFrame {
  public static void main(String[] args) {
    ROCApplet applet = new ROCApplet();
    Frame f = new Frame("Receiver Operating Characteristic");
    f.add(applet);
    applet.init();
    applet.start();
    f.setSize(600, 450);
    f.addWindowListener(new WindowAdapter() {
      public void windowClosing(WindowEvent e) {
        System.exit(0);
      }
    });
    f.setVisible(true);
  }
}
