/*
 * Shows a visual-field examination beside toggle buttons that pick one of four modes: white
 * hatpin, red hatpin, Snellen chart and reveal. A CardLayout swaps between the hatpin click panel,
 * the Snellen chart and a FieldView that is created on the first setData call and then added as
 * the reveal card. FieldView holds the two V1 regions, and both the hatpin clicks and the Snellen
 * blur read the activity that reaches them from a given region. update also passes the activity of
 * eight named quadrant regions to the face panel. setData has to be called before the hatpin and
 * Snellen panels can use fieldimage.
 */
package neurology;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Insets;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.awt.image.ConvolveOp;
import java.awt.image.Kernel;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JPanel;
import javax.swing.JToggleButton;
import javax.swing.SwingUtilities;

public class VisualFields extends JPanel {

    /**
     * Region names whose activities update copies, in this order, into quadrantActivity for the
     * face panel.
     */
    public static final String[] quadrants = {
        "v1-left-left-inferior",
        "v1-right-left-inferior",
        "v1-right-left-superior",
        "v1-left-left-superior",
        "v1-left-right-inferior",
        "v1-right-right-inferior",
        "v1-right-right-superior",
        "v1-left-right-superior"
    };


    /**
     * Width and height in pixels to which each action's icon is scaled.
     */
    public static int ICONSIZE = 32;

    JPanel controls = new JPanel();
    JPanel controlspanel = new JPanel();
    JToggleButton snellenBtn = new JToggleButton();
    JToggleButton whitepinBtn = new JToggleButton();
    JToggleButton redpinBtn = new JToggleButton();
    JToggleButton revealBtn = new JToggleButton();

    ButtonGroup bg = new ButtonGroup();


    JPanel fieldsview = new JPanel();
    CardLayout fieldslayout = new CardLayout();

    /**
     * Field initialisers, including the four actions and the two card panels, run before this
     * body, so they already exist here.
     */
    public VisualFields() {
        snellenAction.putValue(Action.SHORT_DESCRIPTION, "<HTML><B>Snellen chart</B> for measuring visual acuity</HTML>");
        whitepinAction.putValue(Action.SHORT_DESCRIPTION, "<HTML><B>White hatpin</B> for testing visual fields<BR>Click in visual field to test.</HTML>");
        redpinAction.putValue(Action.SHORT_DESCRIPTION, "<HTML><B>Red hatpin</B> for testing colour vision<BR>Click in visual field to test.</HTML>");
        revealAction.putValue(Action.SHORT_DESCRIPTION, "<HTML><B>Reveal</B> shows visual field defects in green.</HTML>");


        setLayout(new BorderLayout());
        add(controlspanel, BorderLayout.EAST);
        controlspanel.setLayout(new BorderLayout());
        controlspanel.add(controls, BorderLayout.NORTH);
        controls.setLayout(new BoxLayout(controls, BoxLayout.Y_AXIS));
        snellenBtn.setAction(snellenAction);
        whitepinBtn.setAction(whitepinAction);
        redpinBtn.setAction(redpinAction);
        revealBtn.setAction(revealAction);
        
        // setAction copies the action's name into the button text; clearing it leaves only the
        // icon, with the short description shown as the tooltip.
        snellenBtn.setText(""); // overide Action
        whitepinBtn.setText("");
        redpinBtn.setText("");
        revealBtn.setText("");
                     
        controls.add(snellenBtn);
        controls.add(whitepinBtn);
        controls.add(redpinBtn);
        controls.add(revealBtn);
        
        // The group lets only one mode button be selected at a time.
        bg.add(snellenBtn);
        bg.add(whitepinBtn);
        bg.add(redpinBtn);
        bg.add(revealBtn);
        
        snellenBtn.setMargin(new Insets(2,2,2,2));
        whitepinBtn.setMargin(new Insets(2,2,2,2));
        redpinBtn.setMargin(new Insets(2,2,2,2));
        revealBtn.setMargin(new Insets(2,2,2,2));

        // default mode
        whitepinBtn.setSelected(true);

        add(fieldsview);
        fieldsview.setLayout(fieldslayout);
        // HATPIN is the first card added, so CardLayout shows it first, which matches the
        // white-pin default mode.
        fieldsview.add(clickimage, "HATPIN");
        fieldsview.add(snellenimage, "SNELLEN");

    }

    double[] quadrantActivity = new double[quadrants.length];
    FieldView fieldimage;
    
    

    /**
     * The quadrant regions are looked up by name again on each call, so they follow the data
     * currently set.
     */
    public void update() {
        if (fieldimage != null)
        fieldimage.update();
        if (data != null && face != null) {
            for (int i = 0; i < quadrants.length; i++)
                quadrantActivity[i] = data.findRegion(quadrants[i]).getActivity();
            face.setQuadrantActivity(quadrantActivity);
        }
    }

    /**
     * A SliceView over the fields map from fields.txt whose arrayItems hold the activity each
     * mapped region sends to the two V1 regions.
     */
    class FieldView extends SliceView {

        FieldView() {
            super(NeurologyMainPanel.mainpanel, NeurologyMainPanel.getResource("fields.txt"), null);
            setItem("fields");
            leftlabel.setText("Fields");
            paintArray = true;
            paintHover = false;
            initialiseZoom = false;
            zoom = 2;
            repaint();
        }
        
        public void addNotify() {
            super.addNotify();
            main = NeurologyMainPanel.mainpanel;
        }
        
        String [] sides = new String[] {
            "right", "left"
        };
        
        String brain = "V1";
        
        CNSData.Region brainR;
        CNSData.Region brainL;
        
        /**
         * Clearing brainR makes the next update look the V1 regions up again in the new data.
         */
        public void setData(CNSData d) {
            brainR = null;
            super.setData(d);
            update();
        }

        public void update() {
            if (data == null) return;
            
            // The two V1 regions are looked up once and then kept, until the data is set again.
            if (brainR == null) {
                // With sides[0] "right" this looks up "V1-right", and brainL gets "V1-left".
                brainR = data.findRegion(brain+"-"+sides[0]);
                brainL = data.findRegion(brain+"-"+sides[1]);
            }
            

            int N = 0;
            if (mapRegions != null)
            N = mapRegions.size();

            // arrayItems is reallocated only when reg's length changes. Region i of mapRegions
            // goes into slot i+1, and the loop stops before the last region: with N = 3, regions 0
            // and 1 fill slots 1 and 2.
            if (paintArray && reg != null) {
                if (arrayItems == null || arrayItems.length != reg.length)
                arrayItems = new double[reg.length];

                for (int i = 0; i < N-1; i++) {
                    MapRegion r = (MapRegion) mapRegions.get(i);
                    // The sum of the activity this region sends to the left and right V1; both V1
                    // regions must have been found for this to run.
                    double a = brainL.getActivityFrom(r.region) + brainR.getActivityFrom(r.region);
                    System.out.println("FROM "+r.region+" TO "+brainL + " = "+brainL.getActivityFrom(r.region));
                    System.out.println("FROM "+r.region+" TO "+brainR + " = "+brainR.getActivityFrom(r.region));
                    arrayItems[i+1] = a;
                }
            }
            repaint();
        }
    }
    
    
    /**
     * Panel for the hatpin tests: each click records a point together with whether it was seen,
     * and paint redraws the crosshair image with every recorded dot.
     */
    class ClickImage extends JPanel {
        
        Image im = NeurologyMainPanel.getImage("fields-with-crosshair.gif");
        
        int sz = 2;
        
        Color [] colors = new Color[] {
            Color.lightGray, Color.black, Color.red            
        };
        
        final int INVISIBLE = 0;
        final int VISIBLE = 1;
        final int COLOUR = 2;
        
        public void paint(Graphics g) {
            super.paint(g);
            
            if (fieldimage != null) {
                double z = fieldimage.zoom;
                // The image is drawn at 1/zoom of its size, so with zoom 2 a 400-pixel-wide image
                // is drawn 200 pixels wide.
                g.drawImage(im, 0, 0, 
                        (int)(im.getWidth(this)/z), (int)(im.getHeight(this)/z),
                        this);
                
                for (int i=0; i<clicklist.size(); i++) {
                    Point p = (Point) clicklist.get(i);
                    int o = (Integer) clickoutcome.get(i);
                    // Outcome 0 draws light grey for a point not seen, 1 black for a point seen
                    // with the white pin, 2 red for a point seen with the red pin.
                    g.setColor(colors[o]);
                    g.fillOval(p.x-sz, p.y-sz, sz*2, sz*2);
                }
            }
        }
        
        /**
         * Parallel lists: the point at index i has its outcome at the same index in clickoutcome.
         */
        Vector clicklist = new Vector();
        Vector clickoutcome = new Vector();
        
        public void clear() {
            clicklist.removeAllElements();
            clickoutcome.removeAllElements();
            repaint();            
        }
        
        
        ClickImage() {
            addMouseListener(m);
            setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
        }
        
        MouseAdapter m = new MouseAdapter() {
            
            public void mouseClicked(MouseEvent e) {
            }
            // Using release rather than click records a test even when the mouse moves between
            // press and release, a case in which mouseClicked does not fire.
            public void mouseReleased(MouseEvent e) {
                click(e.getPoint());
            }
            
            void click(Point e) {
                if (fieldimage != null) {
                    
                    double z = fieldimage.zoom;
                    
                    // Panel coordinates are scaled back up by zoom into the FieldView's
                    // coordinates before the region lookup; clicks outside every region are
                    // ignored.
                    CNSData.Region click = fieldimage.getRegionAt((int)(e.x*z), (int)(e.y*z));
                    
                    if (click != null) {
                                                
                        // With a combined activity of 0.3 a point is seen on about 30% of clicks,
                        // and at 1 or more it is always seen. A seen point gets outcome 2 with the
                        // red pin and 1 otherwise.
                        double active = fieldimage.brainR.getActivityFrom(click) + fieldimage.brainL.getActivityFrom(click);
                        
                        // seen with probability equal to the activity reaching V1
                        int o = active > Math.random() ? mode == REDPIN ? 2 : 1 : 0;
                        clicklist.add(e);
                        clickoutcome.add(new Integer(o));
                        repaint();
                    }
                }                
            }            
        };        
    }
    
    ClickImage clickimage = new ClickImage();
            
    class SnellenImage extends JPanel {
        
        // snellen chart, blurred according to acuity
        
        Image im = NeurologyMainPanel.getImage("snellen.gif");
        
        int sz = 2;
                        
        String [] eyes = new String[] {
            "left", "right"
        };

        /**
         * Index into eyes and retina; with 0 the left fovea is used for the acuity.
         */
        int eyeIndex = 0;
        
        CNSData.Region [] retina = new CNSData.Region[2];
        
        /**
         * The acuity is the mean activity from the chosen eye's fovea to the two V1 regions. Each
         * eye's retina region is looked up once and then kept, until the data is set again.
         */
        double getAcuity() {
            // get retina
            if (retina[eyeIndex] == null) {
                retina[eyeIndex] = data.findRegion("retina-"+eyes[eyeIndex] + "-fovea");
            }                       
            return (fieldimage.brainR.getActivityFrom(retina[eyeIndex]) + fieldimage.brainL.getActivityFrom(retina[eyeIndex])) / 2.0;
        }
        
        /**
         * Starts at 1.0, the level at which no blur is applied; a null drawim still forces the
         * first render.
         */
        double oldacuity = 1.0;
        BufferedImage originalimage = null;
        BufferedImage filteredimage = null;
        BufferedImage drawim = null;
        ConvolveOp convolve;
                
        public void paint(Graphics g) {
            super.paint(g);
            
            // Skips painting until the image has loaded far enough to report its size.
            if (im.getWidth(this) < 1 || im.getHeight(this) < 1) return;
            
            double ac = getAcuity();
            // The blur is redone only when the acuity has changed or nothing has been drawn yet;
            // otherwise the cached drawim is reused.
            if (ac != oldacuity || drawim == null) {

            if (originalimage == null) {
                // The source image is copied once into an RGB buffer that ConvolveOp can filter.
                originalimage = new BufferedImage(im.getWidth(this), im.getHeight(this), BufferedImage.TYPE_INT_RGB);
                originalimage.getGraphics().drawImage(im, 0, 0, null);
            }
            
            
            // Blur strength is (1-ac)*2 capped at 1: acuity 0.8 gives 0.4, and any acuity of 0.5
            // or lower gives full blur; an acuity of 1 or more shows the chart unblurred.
            if (ac < 1) {                               
                // blur
                Kernel k = createBlurKernel(Math.min(1, (1-ac)*2));
                
                
                if (k == null) drawim = originalimage;
                else {
                
                // EDGE_ZERO_FILL sets to zero the destination pixels where the kernel would reach
                // past the image, so the chart gets a black border that widens with the kernel.
                convolve = new ConvolveOp(k, ConvolveOp.EDGE_ZERO_FILL, null);
                
                // The destination buffer is created once and reused for every later blur.
                if (filteredimage == null) {
                    filteredimage = convolve.createCompatibleDestImage(originalimage, originalimage.getColorModel());
                    filteredimage.getGraphics().drawImage(originalimage, 0, 0, null);
                }
                
                      
                drawim = convolve.filter(originalimage, filteredimage);
                
                }
                
            } else 
                drawim = originalimage;
                
            }
            
            g.drawImage(drawim,
            0, 0,
            getWidth(), getHeight(),
            this);
            
            oldacuity = ac;
        }
        
    
        /**
         * Builds a square kernel of weights that fall off with distance from the centre, and whose
         * width grows with s.
         */
        Kernel createBlurKernel(double s) {
            
            
            int KMAX = 40;
            
            
            // Width is 1 + 2*floor(s*40), kept between 1 and 81: s = 0.4 gives 33. Any s below
            // 0.025 gives width 1, and the null return then means no blur.
            int w =  1 + 2*(int)Math.max(0, Math.min(KMAX, Math.floor(s*KMAX)));
            if (w < 3) return null;
            float [] k = new float[w*w];
            float total = 0;
                for (int i=0; i<w; i++) {
                    for (int j=0; j<w; j++) {                    
                        float dsq = (i-w/2)*(i-w/2) + (j-w/2)*(j-w/2);
                        // Integer division: w = 33 gives 1089/4 = 272, so each weight is
                        // exp(-dsq/272), with dsq the squared distance from the centre.
                        float sigmasq = w*w/4;
                        float x = (float) Math.exp(-dsq/sigmasq);                    
                        k[i+j*w] = x;
                        total += x;
                    }
                }
            // Dividing by the total makes the weights sum to 1, so the blurred chart keeps its
            // overall brightness.
            for (int i=0; i<w; i++) {
                    for (int j=0; j<w; j++) {                  
                        k[i+j*w] /= total;
                    }
            }
            return new Kernel(w,w,k);
        }
     
        SnellenImage() {
            addMouseListener(m);            
        }
        
        MouseAdapter m = new MouseAdapter() {
            
            // A click repaints, which reads the acuity again and re-blurs the chart if it has
            // changed.
            public void mouseClicked(MouseEvent e) {
                repaint();                
            }
        };        
    }
    SnellenImage snellenimage = new SnellenImage();
    
    
    CNSData data;
    FaceExaminationWithTools face;

    // MODE
    static final int SNELLEN = 0;
    static final int WHITEPIN = 1;
    static final int REDPIN = 2;
    static final int REVEAL = 3;

    public void setFace(FaceExaminationWithTools f) {
        face = f;
    }

    /**
     * Resetting retina makes the fovea regions be looked up again in the new data.
     */
    public void setData(CNSData d) {
        data = d;
        snellenimage.retina = new CNSData.Region[2];
        // FieldView is created only once, and its card is added later on the event thread; later
        // calls only pass it the new data.
        if (fieldimage == null) {
            fieldimage = new FieldView();
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    fieldsview.add(fieldimage, "REVEAL");
                }
            });
        }
        fieldimage.setData(d);
    }
    
    /**
     * WHITEPIN matches the button selected in the constructor.
     */
    public int mode = WHITEPIN;
        
    Action snellenAction = new AbstractAction("Snellen", new ImageIcon(NeurologyMainPanel.getImage("snellen-icon.gif").
                    getScaledInstance(ICONSIZE,ICONSIZE,Image.SCALE_SMOOTH))) {
        public void actionPerformed(ActionEvent e) {
            mode = SNELLEN;
            fieldslayout.show(fieldsview, "SNELLEN");
            update();
        }
    };
    
    Action whitepinAction = new AbstractAction("WhitePin", new ImageIcon(NeurologyMainPanel.getImage("white-hatpin.jpg").
                    getScaledInstance(ICONSIZE,ICONSIZE,Image.SCALE_SMOOTH))) {
        public void actionPerformed(ActionEvent e) {
            mode = WHITEPIN;
            fieldslayout.show(fieldsview, "HATPIN");
            // Choosing either pin discards the dots already recorded, so results from the two pins
            // are never shown together.
            clickimage.clear();
            update();
        }
    };
    
    Action redpinAction = new AbstractAction("RedPin", new ImageIcon(NeurologyMainPanel.getImage("red-hatpin.jpg").
                    getScaledInstance(ICONSIZE,ICONSIZE,Image.SCALE_SMOOTH))) {
        public void actionPerformed(ActionEvent e) {
            mode = REDPIN;
            fieldslayout.show(fieldsview, "HATPIN");
            clickimage.clear();
            update();
        }
    };
    
    Action revealAction = new AbstractAction("Reveal", new ImageIcon(NeurologyMainPanel.getImage("reveal-icon.gif").
                    getScaledInstance(ICONSIZE,ICONSIZE,Image.SCALE_SMOOTH))) {
        public void actionPerformed(ActionEvent e) {
            mode = REVEAL;
            fieldslayout.show(fieldsview, "REVEAL");
            update();
        }
    };
}
