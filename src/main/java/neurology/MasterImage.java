/*
 * Shows anatomical images in tabs, one per entry of the master-images list in Images.txt, each
 * built from its own images, slices and axis properties. Each tab draws its first image scaled to
 * the tab's width and marks slices as vertical (X axis) or horizontal (Y axis) lines at pixel
 * positions given in the axis property. A click selects the slice nearest the pointer and sends an
 * ActionEvent through the shared listener chain, with the slice index as id and the slice name as
 * command. Slices can also be chosen by name, by CNS region through each slice's regions property,
 * or by stepping forwards and backwards in the shown tab.
 */
package neurology;

import java.awt.AWTEventMulticaster;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.image.ImageObserver;
import java.io.IOException;
import java.util.Properties;

import javax.swing.JPanel;
import javax.swing.JTabbedPane;

public class MasterImage extends JPanel
{
    Image theImage;
    String imageList = "Images.txt";
    Properties props;
    String[] names;
    BorderLayout borderLayout1 = new BorderLayout();
    SubImage[] subimages;
    NeurologyMainPanel main;

    /**
     * relays SubImage's ActionEvents
     */
    ActionListener actionListener;
    public void addActionListener(ActionListener al)
    {
        // AWTEventMulticaster chains listeners, so every registered listener gets each slice
        // event.
        actionListener = AWTEventMulticaster.add(actionListener,al);
    }

    public void removeActionListener(ActionListener al)
    {
        actionListener = AWTEventMulticaster.remove(actionListener,al);
    }

    /**
     * Handles a single image that is shown at a time as selected in a JTabbedpane
     */
    class SubImage extends JPanel implements ImageObserver, MouseListener, MouseMotionListener
    {
        /**
         * Compared against axis: X means slice lines are vertical and positions are X coordinates.
         */
        final static boolean X = true;
        final static boolean Y = false;

        Image image;
        String[] items;
        boolean axis; // true=x axis, false=y axis
        /**
         * Slice positions in unscaled image pixels, and multiplied by zoom when drawn.
         */
        int[] axisItems;

        SubImage(String[] imageNames, String[] slices, String[] itemAxis)
        {
            // Only the first listed image is used.
            image = NeurologyMainPanel.getImage(imageNames[0]);
            items=slices;
            axis=itemAxis[0].equalsIgnoreCase("X");
            // The first element is the axis letter, so "Y, 40, 120" gives two positions for two
            // slices.
            axisItems=new int[itemAxis.length-1]; // element 0 is the axis name
            // Throws when position and slice counts differ, and the constructor's per-entry catch
            // then skips that tab.
            if (axisItems.length!=slices.length)
                throw new IllegalStateException("Different numbers of items in "+imageNames[0]);
            for (int i=0; i<axisItems.length; i++)
                axisItems[i]=Integer.parseInt(itemAxis[i+1]); // positions start at 1
            setCursor(Cursor.getPredefinedCursor(Cursor.CROSSHAIR_CURSOR));
            setForeground(Color.white);
            addMouseListener(this);
            addMouseMotionListener(this);
        }

        /**
         * -1 means no slice is selected.
         */
        int selectedSlice=-1; // slice selected by user
        int hoverSlice=-1; // nearest slice to pointer

        /**
         * Recomputed on each paint, and 1.0 is used for mouse mapping before the first paint.
         */
        double zoom = 1.0;
        @Override
        public void paint(Graphics g)
        {
            super.paint(g);
            if(image==null)
                return;
            // A width below 1 means the image is still loading, and imageUpdate repaints once it
            // is complete.
            if (image.getWidth(this)<1) // not ready
                return;

            // Fits the image to the panel width, e.g. a 400-pixel panel and a 200-pixel image give
            // 2.0, which also scales the height.
            zoom = (double)getWidth()/(double)image.getWidth(this);
            g.drawImage(image,0,0,(int)(image.getWidth(this)*zoom),(int)(image.getHeight(this)*zoom), this);
            if (selectedSlice>=0)
            {
                g.setColor(getForeground().darker()); // selected item marked dimmer
                drawSliceLine(g, (int)(axisItems[selectedSlice]*zoom));
            }
            // Hover is drawn last, so its bright line covers the dimmer selected line when both
            // mark the same slice.
            if (hoverSlice>=0)
            {
                g.setColor(getForeground());
                drawSliceLine(g, (int)(axisItems[hoverSlice]*zoom));
            }


        }

        void drawSliceLine(Graphics g, int h)
        {
            if (axis)
                g.drawLine(h,0,h,getHeight());
            else
                g.drawLine(0,h,getWidth(),h);
        }

        /**
         * @param coord coordinate of mouse click or movement
         * @return index of nearest slice to mouse click or movement
         */
        int getNearestSlice(int coord)
        {
            int nearest=-1;
            int dist = Integer.MAX_VALUE;
            // The compound assignment truncates back to int, e.g. 250 at zoom 2.0 becomes 125 in
            // image pixels.
            coord/=zoom;
            for (int i=0; i<axisItems.length; i++)
            {
                int q = Math.abs(axisItems[i]-coord);
                // Strict < keeps the earlier slice on a tie.
                if (q<dist)
                {
                    dist=q;
                    nearest=i;
                }
            }
            // Returns -1 only when there are no slice positions.
            return nearest;
        }

        // MouseListener
        public void mouseClicked(MouseEvent e)
        {
            int h=( axis == X ? e.getX() : e.getY() );
            int sl = getNearestSlice(h);
            selectSlice(sl);
        }

        /**
         * programmatic routines for selecting image slices
         * @param i index of slice
         */
        public void selectSlice(int i)
        {
            // Rejects -1 and other out-of-range indices, printing the index and leaving the
            // selection unchanged.
            if (!(i>=0 && i<items.length))
            {
                System.out.println("Slice out of range: "+i);
                return;
            }
            selectedSlice=i;
            if (actionListener!=null)
             {
                // The source is this SubImage, the id is the slice index and the command is the
                // slice name.
                actionListener.actionPerformed(new ActionEvent(this,i,items[i]));
            }
            repaint();
        }

        // MouseMotionListener
        public void mouseMoved(MouseEvent e)
        {
            int h=( axis == X ? e.getX() : e.getY() );
            int sl = getNearestSlice(h);
            hoverSlice=sl;
            repaint();
        }

        // MouseListener

        public void mouseEntered(MouseEvent e)
        {

        }

        public void mouseExited(MouseEvent e)
        {
            // Removes the hover line when the pointer leaves.
            hoverSlice = -1;
            repaint();

        }

        public void mousePressed(MouseEvent e)
        {
        }

        public void mouseReleased(MouseEvent e)
        {
        }

        // MouseMotionListener
        public void mouseDragged(MouseEvent e)
        {

        }

        // java.awt.image.ImageObserver
        @Override
        public boolean imageUpdate(Image img, int infoflags, int x, int y, int width, int height)
        {
            // Repaints once the full image has arrived, and returns true while loading so further
            // updates keep coming.
            if ((infoflags & ImageObserver.ALLBITS)>0)
                repaint();
            if ((infoflags & ImageObserver.ALLBITS)==0)
                return true;
            return false;
        }
    }
    JTabbedPane jTabbedPane1 = new JTabbedPane();
    /**
     * Sets up the layout with the tabbed pane
     */
    protected MasterImage()
    {
        try {
            // The no-argument constructor only builds the layout, and the main constructor chains
            // to it before loading images.
            jbInit();
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Workhorse - builds subimages in tabbedPane from <I>Images.txt</I>
     * @param main link to main panel
     */
    public MasterImage(NeurologyMainPanel main)
    {
        this();
        this.main=main;
        props = new Properties();
        try
        {
            // A failed load is only printed.
            props.load(NeurologyMainPanel.getResource(imageList).openStream());
        }
        catch(IOException ex)
        {
            ex.printStackTrace();
        }
        // The regex also trims spaces around commas, e.g. "a , b" gives "a" and "b".
        names = props.getProperty("master-images").split("\\s*,\\s*");
        subimages = new SubImage[names.length];
        for (int i=0; i<names.length; i++)
        {
            // Each entry is built separately, so a bad one leaves a null slot and no tab while the
            // rest still load.
            try
            {
                String[] s = props.getProperty(names[i]+"-images").split("\\s*,\\s*");
                String[] a = props.getProperty(names[i]+"-slices").split("\\s*,\\s*");
                String[] t = props.getProperty(names[i]+"-axis").split("\\s*,\\s*");
                subimages[i] = new SubImage(s, a, t);
                jTabbedPane1.add(NeurologyMainPanel.friendlyName(names[i]),subimages[i]);
            }
            catch (Exception e)
            {
                e.printStackTrace();
                System.out.println("error at "+names[i]);
            }

        }
    }

    private void jbInit() throws Exception {
        this.setLayout(borderLayout1);
        this.add(jTabbedPane1, BorderLayout.CENTER);
    }

    /**
     * selects an image slice by name
     * @param s name of slice
     */
    void setSlice(String s)
    {
        // Sets the selection directly without firing an ActionEvent, and if several tabs hold the
        // name, the last match ends up selected.
        for (int i=0; i<subimages.length; i++)
        {
            // An entry that failed to load left its slot null.
            if (subimages[i] == null) continue;
            String items[] = subimages[i].items;
            for (int j=0; j<items.length; j++)
                if (items[j].equals(s))
                {
                    jTabbedPane1.setSelectedComponent(subimages[i]);
                    subimages[i].selectedSlice=j;
                    repaint();
                }
        }
    }

    /**
     * @param r region in the CNS data structure
     * @return true if it can be found in the hierarchy in this panel/properties file
     */
    boolean findAndSelectRegion(CNSData.Region r)
    {
        // search index structure
        // check current subpanel first
        SubImage s = (SubImage)jTabbedPane1.getSelectedComponent();
        int n = -1;
        // The first pass, with n = -1, searches the current tab, and each later pass searches
        // subimages[n], ending once n reaches the array length. A null slot keeps the previous
        // tab, which is then searched again.
        while (n < subimages.length)
        {
            for (int i=0; i<s.items.length; i++)
            {
                // Each slice lists its regions under "<slice>-regions", matched case-insensitively
                // to the region name.
                String[] regions = props.getProperty(s.items[i]+"-regions").split("\\s*,\\s*");
                for (int j=0; j<regions.length; j++)
                    if (regions[j].equalsIgnoreCase(r.name))
                    {
                        // Changes tab only when the match lies in another one, then selects the
                        // slice, which fires the event.
                        if (s!=jTabbedPane1.getSelectedComponent())
                            jTabbedPane1.setSelectedComponent(s);
                        s.selectSlice(i);
                        return true;
                    }
            }
            n++;
            if (n < subimages.length && subimages[n] != null)
                s = subimages[n];
        }
        return false;
    }

    /**
     *@return current SubImage that selection is being applied to
     */
    public SubImage getCurrentSubimage()
    {
        return (SubImage)jTabbedPane1.getSelectedComponent();
    }
    /**
     * steps forward in currently shown image
     */

    public void gotoNextSlice()
    {
        SubImage s = (SubImage)jTabbedPane1.getSelectedComponent();
        // With no selection (-1) the next slice is 0, and at the last slice nothing happens.
        int i = s.selectedSlice;
        int max = s.items.length;
        if ((++i) < max)
            s.selectSlice(i);
    }

    /**
     * steps backward in currently shown image
     */

    public void gotoPreviousSlice()
    {
        SubImage s = (SubImage)jTabbedPane1.getSelectedComponent();
        int i = s.selectedSlice;
        // Does nothing when the first slice or no slice is selected.
        if ((--i) >=0)
            s.selectSlice(i);
    }
}
