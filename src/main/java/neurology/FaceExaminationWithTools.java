/*
 * Wraps a face view in a panel with a column of three exclusive tool buttons (torch, cotton wool,
 * near target) that set the current mode. Each button's action stores the mode and turns the
 * face's torch handling on only for the torch. A mouse listener on the face then acts on that
 * mode. In wool mode a click may trigger a blink and shows a one-second speech bubble whose text
 * depends on touch-pathway activity read from the CNS data. In depth mode, pressing moves the eye
 * target near and shrinks the pupils, and releasing restores the natural distance. setData must be
 * given the CNS data before wool or depth clicks can read regions.
 */
package neurology;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Image;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.JToggleButton;
import javax.swing.Timer;
import javax.swing.border.MatteBorder;

/**
 * Incorporates the face examination panel with tools for various examinations.
 * 
 * Designed so that the tools can be easily added/removed/hidden.
 */

public class FaceExaminationWithTools extends JPanel
{
    /**
     * Edge length in pixels to which every tool icon is scaled when the action fields are
     * initialised.
     */
    public static int ICONSIZE = 32;
        
    public FaceExaminationWithTools()
    {
        // Preferred size of the whole panel, face plus tool column.
        setPreferredSize(new Dimension(200,330));

	// SHORT_DESCRIPTION is the Action tooltip key, so these texts appear as the buttons'
	// tooltips.
	torchAction.putValue(Action.SHORT_DESCRIPTION, 
			     "<HTML><B>Pentorch</B> for testing light reflex<BR>Press & hold over eyes.</HTML>");
	// Shown as the wool button's tooltip.
	woolAction.putValue(Action.SHORT_DESCRIPTION, 
                 "<HTML><B>Cotton wool</B> for testing corneal reflex<BR>Click over cornea.</HTML>");
	// Shown as the depth button's tooltip.
	distAction.putValue(Action.SHORT_DESCRIPTION, 
                 "<HTML><B>Move hand near</B> to test vergence and accommodation<BR>Press & hold mouse button.</HTML>");

        setLayout(new BorderLayout());
        add(face, BorderLayout.CENTER);
        // The tool column sits to the right of the face.
        add(toolpanel, BorderLayout.EAST);
        
        toolpanel.setLayout(new BorderLayout());
        // NORTH keeps the buttons packed at the top of the column instead of stretched over its
        // height.
        toolpanel.add(tools, BorderLayout.NORTH);
        
        tools.setLayout(new BoxLayout(tools, BoxLayout.Y_AXIS));
        
        // setAction copies the action's name, icon and tooltip onto the button, and clicks then
        // run the action.
        torchBtn.setAction(torchAction);
        woolBtn.setAction(woolAction);
        distBtn.setAction(distAction);

        // Clears the name text that setAction copied, so each button shows only its icon.
        torchBtn.setText("");
        woolBtn.setText("");
        distBtn.setText("");
        
        tools.add(torchBtn);
        tools.add(woolBtn);
        tools.add(distBtn);
        
        // The button group keeps exactly one tool selected at a time.
        bg.add(torchBtn);
        bg.add(woolBtn);
        bg.add(distBtn);
        
        torchBtn.setMargin(new Insets(2,2,2,2));
        distBtn.setMargin(new Insets(2,2,2,2));
        woolBtn.setMargin(new Insets(2,2,2,2));
        
        // select torch by default
        torchBtn.setSelected(true);
        
        // Every tool interaction goes through this listener on the face itself, not on the
        // buttons.
        face.addMouseListener(mouseListener);
        
        // Read once here, so both distances are fixed after construction.
        naturalVergenceDistance = face.distanceOfTarget;
        // Integer division, e.g. a natural distance of 100 gives a near distance of 20.
        convergenceDistance = naturalVergenceDistance/5; // approximate near-target distance

    } // constructor
    
    /**
     * Index 0 is right and 1 is left, used both for the eye loop and the half of the face that was
     * clicked.
     */
    String[] side = {"right", "left"};

    /**
     * Indexed by the vertical band of the click: 0 top, 1 middle, 2 bottom.
     */
    String[] division = {"ophthalmic", "maxillary", "mandibular"};
    /**
     * Ordered from weakest to strongest reply, matching the thresholds in the wool branch.
     */
    String[] feeling = {"Slightly", "Yes, but it's not normal", "Yes"};

    MouseListener mouseListener = new MouseAdapter()
    {
        @Override
        public void mousePressed(MouseEvent e)
        {
            // Wool mode does two checks: a corneal blink test per eye, then a touch-sensation
            // report for the clicked face region.
            if (mode == WOOL)
            {
                for (int i=0; i<2; i++)
                {
                    if (face.scleraout[i].contains(e.getPoint()))
                    {
                        // check activity of trigeminal-ophthalmic-pain-nucleus on the other side
                        double a = data.findRegion("trigeminal-ophthalmic-pain-nucleus-"+side[1-i]).getActivity();
                        // Blinks with probability equal to the activity, e.g. activity 0.8 blinks
                        // on about four clicks in five, and 0 never blinks.
                        if (Math.random()<a)
                        {
                            face.initiateBlink();
                        }
                    }
                }
                
                // Integer division maps Y to a band, clamped to 0..2: Y=260 gives 210/100=2
                // (mandibular), Y=30 gives -20/100=0, and Y=400 gives 3, clamped to 2.
                int i = Math.max(0,Math.min(2,(e.getY()-50)/100)); // face division from hard-coded Y bands
                int j;
                // A click on the right half of the panel uses side index 0 for the receptor, and
                // the sensory strip is read from the opposite side.
                if (e.getX() > face.getWidth()/2) 
                    j=0;
                else j=1;
 
                // check relevant touch receptors and sensory strip for relevant side
                
                double a = data.findRegion(division[i]+"-face-sensory-strip-"+side[1-j]).getActivityFrom(data.findRegion(division[i]+"-touch-receptor-"+side[j]));
                
                String f="";
                // Activity of exactly 1 answers "Yes", 0.7 gives the not-normal answer, 0.3 gives
                // "Slightly", and 0.1 or less leaves the bubble with no text.
                if (a==1)
                    f=feeling[2];
                else if (a>0.5)
                    f=feeling[1];
                else if (a>0.1)
                    f=feeling[0];
                speechBubble(f);
            }
            
            // Depth mode acts on press and on release, so holding the button keeps the near
            // target.
            if (mode == DIST)
            {
                // suppress saccades while the target distance changes
                face.saccadeTimeout = 15;
	        face.saccade = false;
                face.eyeCalculations.isRefractory = 10;
		
                // Swaps the target to the near distance worked out in the constructor.
                face.distanceOfTarget = convergenceDistance;
                // approximate contraction of pupils (via oculomotor nucleus)
                for (int i=0; i<2; i++)
                {
                    data.findRegion("constrictor-pupillae-"+side[i]).getActivityFrom(data.findRegion("edinger-westphal-nucleus"));
                    // Negative offset shrinks the pupils while the near target is held, and
                    // release sets it back to 0.
                    face.pupilSizeModification = -3; // approximation for near pupillary reflex
                }     
            }
        }
        @Override
        public void mouseReleased(MouseEvent e)
        {
	    if (mode == DIST)
            {
                // suppress saccades while the target distance changes
                face.saccadeTimeout = 15;
	        face.saccade = false;
                face.eyeCalculations.isRefractory = 10;
                // Restores the target distance read at construction.
                face.distanceOfTarget = naturalVergenceDistance;
                face.pupilSizeModification = 0;
            }
	}

    };
    
    int naturalVergenceDistance;
    int convergenceDistance;
    
    /**
     * Current bubble, or null when none is shown.
     */
    JPanel speechArea=null;
    
    /**
     * Replaces any bubble already showing, so at most one is on the face at a time.
     */
    public void speechBubble(String s) // think bubble/speech balloon
    {
        if (speechArea!=null)
            removeSpeechArea();

        // create Swing layout objects
        JPanel bubble = new JPanel();
        JTextField tf= new JTextField();
        
        // create a black rectangular border
        bubble.setBorder(new MatteBorder(2,2,2,2, Color.black));

        // use a layout with no gaps so we can use the whole panel
        bubble.setLayout(new BorderLayout());

        // set up the textfield
        tf.setText(s);
        
        // change font size and style
        Font f = tf.getFont();
        f = new Font(f.getName(), Font.BOLD | Font.ITALIC, f.getSize()+6);
        tf.setFont(f);

        // put the textfield in the bubble
        bubble.add(tf);

        // add the bubble to the face panel
        face.add(bubble, null);
	
        // Placed at half this panel's width and 40 pixels above the top of the mouth area, with a
        // fixed 100 by 30 size.
        bubble.setBounds(new Rectangle(getWidth()/2,face.mouthArea.getLocation().y-40,100,30));
        bubble.doLayout();
	
        speechArea = bubble;
                
        // get rid of the speech balloon after one second
	timer.setRepeats(false);
	// Non-repeating, so the listener below fires once and removes the bubble.
	timer.start();
        
    }
    
    /**
     * Stops itself and then removes whatever bubble is current when it fires.
     */
    Timer timer = new Timer(1000, // milliseconds
                    new ActionListener()
                    {
                        public void actionPerformed(ActionEvent e)
                        {
                            timer.stop();
                            removeSpeechArea();
                        }
                    });
    
    /**
     * Set by setData, and null before that.
     */
    CNSData data; // handle to CNS data
    
    public void removeSpeechArea()
    {
        // Guarded so calls with no bubble shown, such as from the timer, do nothing.
        if (speechArea!=null)
            face.remove(speechArea);
        speechArea=null;
    }

    public void setQuadrantActivity(double[] a)
    {
        if (face!=null)
            face.setQuadrantActivity(a);
    }

    public void update()
    {
        if (face!=null)
            face.update();
    }

    public void setData(CNSData d)
    {
        data=d;
        // The same data object is shared with the face so both read one CNS state.
        face.setData(d);
    }
    
    // --------------------------------- tools ------------------------
    JToggleButton torchBtn = new JToggleButton();
    JToggleButton woolBtn = new JToggleButton();
    JToggleButton distBtn= new JToggleButton();
    ButtonGroup bg = new ButtonGroup();

    JPanel tools = new JPanel();
    JPanel toolpanel = new JPanel();
    FaceExamination face = new FaceExamination();
    
    
    // --------------------------------- modes for tools ----------------------------
    final static int TORCH=0;
    final static int WOOL=1;
    final static int DIST=2;
    
    /**
     * Starts as TORCH to match the button selected by default, and each tool's action overwrites
     * it.
     */
    public int mode=TORCH;
    
    // tools
    Action torchAction = new AbstractAction("Torch",
                                             (new ImageIcon(NeurologyMainPanel.getImage("torch.gif").getScaledInstance(ICONSIZE, ICONSIZE, Image.SCALE_SMOOTH)))) {
        public void actionPerformed(ActionEvent e) {
            mode = TORCH;
            // Only the torch mode lets the face respond to the torch, and the other two actions
            // turn it off.
            face.torchEnabled=true;

        }
    }; 
    
    Action woolAction = new AbstractAction("Wool",
                                            (new ImageIcon(NeurologyMainPanel.getImage("wool.gif").getScaledInstance(ICONSIZE, ICONSIZE, Image.SCALE_SMOOTH)))){
        public void actionPerformed(ActionEvent e) {
            mode=WOOL;
            face.torchEnabled=false;
        }
    };

    Action distAction = new AbstractAction("Depth",
                                            (new ImageIcon(NeurologyMainPanel.getImage("dist.gif").getScaledInstance(ICONSIZE, ICONSIZE, Image.SCALE_SMOOTH)))){
        public void actionPerformed(ActionEvent e) {
            mode=DIST;
            face.torchEnabled=false;
        }
    };
    
}
