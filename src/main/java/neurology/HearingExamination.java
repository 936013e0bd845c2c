package neurology;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.GridLayout;

import javax.swing.BoxLayout;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.BevelBorder;

/**
 * A panel that handles the simulation of various hearing tests.  Not very interactive yet.
 */

public class HearingExamination extends JPanel
{
    // widgets for Rinne
    
    JLabel rlabel = new JLabel();
    JPanel rpanel = new JPanel();
    Rinne[] rinn = new Rinne[2];
    
    // widgets for Weber

    Weber weber = new Weber();
    JPanel wpanel = new JPanel();

    JLabel descrLabel = new JLabel();

    /**
     * Width is one third of the whole panel's current width, recomputed on each layout, so it is 0
     * before the panel is sized.
     */
    JLabel wlabel = new JLabel()
    {
        @Override
        public Dimension getPreferredSize()
        {
            return new Dimension(HearingExamination.this.getWidth()/3, 20);
        }
    };
    
    HearingExamination()
    {
        setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
        
        rlabel.setText("Rinne");
        // GridLayout gives the label and both test areas equal widths.
        rpanel.setLayout(new GridLayout(1,3)); // one label, two test areas
        rpanel.add(rlabel);
        for (int i=0; i<2; i++)
        {
          rinn[i] = new Rinne(i);
          rinn[i].setHorizontalAlignment(JLabel.CENTER);
          rpanel.add(rinn[i]);
        }
        
        wlabel.setText("Weber");
        wpanel.setLayout(new BorderLayout()); // one label, one test area
        wpanel.add(wlabel, BorderLayout.WEST);
        wpanel.add(weber, BorderLayout.CENTER);
        
        weber.setBorder(new BevelBorder(BevelBorder.LOWERED));
        
        add(rpanel); 
        add(wpanel); 
        add(descrLabel); // summary of test results
        
    }
    
    CNSData data;

    /**
     * update does nothing until this is called.
     */
    void setData(CNSData d)
    {
        data=d;
    }
    
    String[] sides = {"right", "left"};
    /**
     * Index 0 is the right ear and 1 the left, as in sides. The painters read these arrays.
     */
    double ac[] = new double[2];
    double bc[] = new double[2];

    public void update()
    {
        if (data==null)
            return;

        // rinn air conduction v bone conduction
        // In Rinne's test a tuning fork is placed upon the mastoid and when it is 
        // no longer heard, it is held in front of the ear.  The ability to hear a 
        // tuning fork placed in front of the ear when bone conduction has been lost 
        // (i.e. Rinne positive) is greater than in cases where there is cochlea damage 
        // (Rinne negative).
        for (int i=0; i<2; i++)
        {
            rinn[i].setText("Air > Bone");

            ac[i] = data.findRegion("auditory-cortex-left").getActivityFrom(data.findRegion("cochlea-"+sides[i]));
        }

        // interpret results from rinn test
                double thr = 0.1;
        String d = "";
        // Exact equality is checked first. Otherwise one side below thr, e.g. {0.05, 0.8}, gives
        // "Can't hear anything on the right". A value exactly equal to thr counts as neither below
        // nor above, so it falls through to the loudness comparison.
        if (ac[0]==ac[1])
            if (ac[0]==1)
                d = "Normal hearing";
            else if (ac[0]<1 && ac[0]>thr)
                d = "Symmetrical but quiet";
            else d = "Can't hear anything";
        else if (ac[0]<thr & ac[1]>thr)
                d = "Can't hear anything on the right";
            else if (ac[0]>thr & ac[1]<thr)
                d = "Can't hear anything on the left";
            else if (ac[0]<thr & ac[1]<thr)
                d = "Can't hear anything";
            else if (ac[0] >ac[1])
                d = "Sounds louder on the right";
            else d="Sounds louder on the left";

        descrLabel.setText(d);
    }

    class Rinne extends JLabel
    {
        int side;
        Rinne(int i) {
            side = i;
            Font f = getFont();
            setFont(new Font(f.getName(), Font.BOLD, f.getSize()+2));
        }
        @Override
        public void paint(Graphics g)
        {
            // Full activity gives a lesion value of 0; no activity gives 1.
            g.setColor( NeurologyMainPanel.getLesionColor(1.0-ac[side]));
            g.fill3DRect(1,1,getWidth()-1, getHeight()-1, true);
            g.setColor(getForeground());
            super.paint(g);
        }
    }

    class Weber extends JPanel
    {
        @Override
        public void paint(Graphics g)
        {
            super.paint(g);

            // The marker starts at the centre and moves by half the difference. Width 200 with ac
            // = {0.2, 0.6} gives 140. It is then clamped to 5..width-10.
            int x = (int)(getWidth()*(0.5+ac[1]/2.0 - ac[0]/2.0));
            x = Math.max(5, Math.min(getWidth()-10, x));
            g.setColor(NeurologyMainPanel.getLesionColor(1.0-(ac[0]+ac[1])/2.0));
            g.fill3DRect(x-3, 3, 6, getHeight()-6, true);
        }
    }

}
