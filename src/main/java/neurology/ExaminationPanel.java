package neurology;

import java.awt.AWTEventMulticaster;
import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.Scrollable;

/**
The ExaminationPanel is the base panel from which
all the examination panels are created.
<P>
It allows for sense of smell to be tested and holds the other examinations such as
visual fields, facial examination, hearing, limb power, reflexes and sensory examination.
<P>
*/

public class ExaminationPanel extends JPanel implements Scrollable
{
    /**
    Create the panel. The main panel is passed on
    to the sensory examination.

    @param mainPanel The main panel for the Neurology module.
    */
    public ExaminationPanel (NeurologyMainPanel mainPanel)
    {
        // Field initialisers have already run, so every subpanel except sensory exists here;
        // sensory is built below because it needs mainPanel.
        setLayout (new BoxLayout (this, BoxLayout.Y_AXIS));
        add (smellPanel);
        smellPanel.setLayout (new GridLayout (1,3));
        smellPanel.add (smellLabel);
        smellLabel.setText ("Sense of smell:");
        for (int i=0; i<2; i++)
        {
            // Index 0 is the right nostril and 1 the left, as in side; clicks are passed through
            // nostrilAL to this panel's listeners.
            nostril [i] = new SmellLabel ("olfactory-bulb-" + side [i], nostrilAL);
            smellPanel.add (nostril [i]);
        }
        add (fieldsPanel);
        fieldsPanel.setLayout (new BorderLayout());
        setPanelBorder (fieldsPanel, "Visual fields");
        fieldsPanel.add (fields);
        setPanelBorder (face, "Facial examination");
        add (face);
        setPanelBorder (motor, "Limb power");
        // Hearing is added before limb power, so the stacked order is face, hearing, limb power,
        // reflexes.
        add (hearing);
        setPanelBorder (hearing, "Hearing");
        add (motor);
        setPanelBorder (reflex, "Reflexes");
        add (reflex);
        sensory = new SensoryExamination (mainPanel, NeurologyMainPanel.getResource ("Dermatomes.txt"));
        setPanelBorder (sensory, "Sensory");
        add (sensory);
        add (armpanel);
    }

    JPanel fieldsPanel = new JPanel();

    void setPanelBorder (JComponent component, String title)
    {
        component.setBorder
        (
            BorderFactory.createTitledBorder (BorderFactory.createEtchedBorder(), title)
        );
    }

    CNSData data;

    /**
    Sets the CNS data for the panel. This must be called,
    as it establishes the model for this panel.
    This method does not update the display
    (ie it does not call update()).

    @param cnsData An object describing the state of the CNS.
    */

    public void setData (CNSData cnsData)
    {
        // Must be called before update(), since updateSmell reads data and would otherwise throw a
        // NullPointerException.
        data = cnsData;
        motor.setData (cnsData);
        reflex.setData (cnsData);
        face.setData (cnsData);
        sensory.setData (cnsData);
        armpanel.setData (cnsData);
        hearing.setData (cnsData);
        fields.setData (cnsData);
        // The visual fields panel gets the face panel as well as the data.
        fields.setFace (face);
        repaint();
    }

    /**
    Updates the display. This should be called
    when the CNS state changes.
    */

    public void update()
    {
        motor.update();
        reflex.update();
        face.update();
        sensory.update();
        armpanel.update();
        hearing.update();
        updateSmell();
        fields.update();
        repaint();
    }

    JPanel smellPanel = new JPanel();
    JLabel smellLabel = new JLabel();
    SmellLabel [] nostril = new SmellLabel [2];
    VisualFields fields = new VisualFields();

    /**
     * Region name suffixes, e.g. "entorhinal-cortex-right" for index 0.
     */
    String [] side = {"right", "left"};

    /**
     * Indexed by smell level 0 to 3; its length must match getNumPowers.
     */
    public static String [] status =
    {
        "Absent", "Poor", "Impaired", "Good"
    };

    class SmellLabel extends MotorExamination.PowerLabel
    {
        public SmellLabel (String region, ActionListener al)
        {
            super (region, al);
        }

        public String getPowerTxt (int power)
        {
            // A power outside 0 to 3 throws ArrayIndexOutOfBoundsException.
            return status [power];
        }

        public int getNumPowers()
        {
            return 4;
        }
    }

    // smell on each side follows the activity of the entorhinal cortex on that side
    public void updateSmell()
    {
        for (int i=0; i<2; i++)
        {
            double activity = data.findRegion ("entorhinal-cortex-" + side [i]).getActivity();
            nostril [i].setPower (activity);
        }
    }

    // main elements

    HearingExamination hearing = new HearingExamination();
    FaceExaminationWithTools face = new FaceExaminationWithTools ();
    MotorExamination motor = new MotorExamination();
    ReflexPanel reflex = new ReflexPanel();
    SensoryExamination sensory;
    ArmPanel armpanel = new ArmPanel();

    ActionListener al;

    public void addActionListener (ActionListener listener)
    {
        // AWTEventMulticaster returns the listener alone while al is null, and null again once the
        // last one is removed.
        al = AWTEventMulticaster.add (listener, al);
    }

    public void removeActionListener (ActionListener listener)
    {
        al = AWTEventMulticaster.remove (al, listener);
    }

    ActionListener nostrilAL = new ActionListener()
    {
        public void actionPerformed (ActionEvent e)
        {
            // al is null while no listener is registered.
            if (al != null)
            {
                al.actionPerformed (e);
            }
        }
    };

    // Scrollable methods

    public boolean getScrollableTracksViewportHeight()
    {
        // Width follows the viewport, so only vertical scrolling occurs.
        return false;
    }

    public boolean getScrollableTracksViewportWidth()
    {
        return true;
    }



    public Dimension getPreferredScrollableViewportSize()
    {
        return null;
    }

    public int getScrollableBlockIncrement (Rectangle visibleRect, int orientation, int direction)
    {
        // Fixed pixel steps for either orientation: 25 per block, 5 per unit.
        return 25;
    }

    public int getScrollableUnitIncrement (Rectangle visibleRect, int orientation, int direction)
    {
        return 5;
    }

}
