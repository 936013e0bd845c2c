package sanjay;

import java.awt.AWTEventMulticaster;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JPanel;

/**
 * The panel that implements Display for its subclasses: it keeps the listeners and tells them of
 * a change; showing the leaf is left to the subclass.
 */
abstract class DisplayPanel extends JPanel implements Display {
    ActionListener al = null;

    public void addActionListener(ActionListener l) {
        al = AWTEventMulticaster.add(al, l);
    }

    public void removeActionListener(ActionListener l) {
        al = AWTEventMulticaster.remove(al, l);
    }

    /** Tells the listeners that the displayed value changed. */
    public void fireChange() {
        if (al != null)
            al.actionPerformed(new ActionEvent(this, 0, "change"));
    }
}
