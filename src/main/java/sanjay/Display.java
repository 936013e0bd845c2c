package sanjay;

import java.awt.event.ActionListener;

/**
 * Interface through which a TLeaf's values are shown in the user interface.
 * This allows TLeaf to display its values without knowing much about
 * the user interface.
 */
interface Display {
    
    /** Register the Object we are to display. */
    void setLeaf(TLeaf leaf);
    /** Update the display to show values in current Leaf object. */
    void updateDisplay();
    /** Allow listeners to watch for actions on the Display.
     */
    void addActionListener(ActionListener l);
    /**
     * Counterpart of addActionListener; a listener removed here no longer receives the Display's
     * actions.
     */
    void removeActionListener(ActionListener l);  
    
}
