/*
 * Lets the user paint a one-bit mask over a slice, shows it as a translucent overlay and writes it
 * into the indexed region map. calculatePositions allocates the byte array currentBits and makes
 * it the data buffer of paintableImage, so bits set by pen strokes appear in the overlay without
 * copying. setCurrentDrawingBitsAt stamps the selected penShape into that array, and getCurrentBit
 * reads it back for writeNewMapImage and getPaintOverlap. savePaintedRegion drives the saving
 * through file dialogs. Every method that indexes currentBits needs calculatePositions to have run
 * first.
 */
package neurology;

import java.awt.AWTEventMulticaster;
import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Composite;
import java.awt.Cursor;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.image.BufferedImage;
import java.awt.image.DataBuffer;
import java.awt.image.DataBufferByte;
import java.awt.image.IndexColorModel;
import java.awt.image.MultiPixelPackedSampleModel;
import java.awt.image.Raster;
import java.awt.image.WritableRaster;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.URL;

import javax.imageio.ImageIO;
import javax.swing.AbstractAction;
import javax.swing.ButtonGroup;
import javax.swing.JFileChooser;
import javax.swing.JMenu;
import javax.swing.JOptionPane;
import javax.swing.JRadioButtonMenuItem;

// allows highlighting
// side effect: sliceItem can be changed, currentBits can be changed! currentBits _SHOULD_ be array of bits, supports DataBuffer
// maintain invariant: currentBits stores info of drawing as bitmask
public class PaintableSlice extends SliceView
{

	/**
	 * Adds the pen menu to the inherited popup and hooks the clear action to the inherited menu
	 * item that clears all lesions.
	 */
	public PaintableSlice(NeurologyMainPanel main, URL imageResourceFile, MasterImage master)
	{
		super(main, imageResourceFile, master);
		popup.add(createPenMenu());
		clearAllLesionsMenuItem.addActionListener(clearListener);
	}
	
	public void setItem(String item)
	{
		// Drops the previous slice's mask; calculatePositions allocates a fresh one.
		currentBits = null;
		super.setItem(item);
	}

	
	/**
	 * Rows of XSb bytes, row-major, with the most significant bit of each byte as the leftmost
	 * pixel. The array is shared as paintableImage's buffer, so it must not be replaced without
	 * rebuilding that image.
	 */
	byte[] currentBits;
	/**
	 * The +1 always pads each row: width 100 gives XSb 13 and XSp 104, and width 96 also gives 13
	 * bytes and 104 pixels.
	 */
	int XSb, XSp;
	int YS;
	
	void calculatePositions()
	{
		super.calculatePositions();
		XSb = (image.getWidth(this)/8)+1;
		XSp = XSb*8;
		YS = image.getHeight(this);
		currentBits = new byte[XSb*YS];
		// The two-entry colour model makes index 0 fully transparent and index 1 opaque yellow.
		// The packed sample model uses one bit per pixel over XSp columns, which matches the array
		// layout.
		paintableImage = new BufferedImage(new IndexColorModel(1,2, new byte[]{0,-1},new byte[]{0,-1},new byte[]{0,0},new byte[]{0,-1} ), 
			Raster.createWritableRaster(
				new MultiPixelPackedSampleModel( DataBuffer.TYPE_BYTE, XSp, YS, 1),
				new DataBufferByte( currentBits, XSb*YS), new Point(0,0) )
			,false,null);
			
		// Registered listeners get a null event after each reallocation so they can fill the new,
		// empty mask.
		if (initialisePaintableImage != null)
			initialisePaintableImage.actionPerformed(null);
		hasPainted = false;
		hasPaintedSinceDataUpdate = false;
	}
	
	
	ActionListener initialisePaintableImage;
	
	public void addInitialisePaintableImageListener( ActionListener l)
	{
        // The multicaster chains listeners, so several can be registered and all are called.
        initialisePaintableImage = AWTEventMulticaster.add(initialisePaintableImage, l);
	}
	

	BufferedImage paintableImage = null;
	/**
	 * Matches the item that createPenMenu marks as selected.
	 */
	int penSelection = 4;
	byte[][] penShape;

	/**
	 * Converts the screen point to image coordinates and centres penShape on it, with the first
	 * index along x. For pen 4 (9 by 9), lx/2 is 4, so x runs from xo-4 to xo+4. Only pixels with
	 * x and y from 1 up to below the image size are changed, so padding columns stay zero.
	 */
	public void setCurrentDrawingBitsAt(Point p, boolean value)
	{
		int xo = xs2i(p.x);
		int yo = ys2i(p.y);
		
		int x = xo; int y = yo;
		
		int lx = penShape.length;
		int ly = penShape[0].length;
		for (int i=0;i<penShape.length;i++)
		{
			for (int j=0;j<penShape[0].length;j++)
			{
				x = xo+i-lx/2;	y = yo+j-ly/2;
				if (penShape[i][j]>0)
				{
					if (x>0 && y>0 && x<image.getWidth(this) && y<image.getHeight(this) )
					{
						// For example, x = 10 lands in byte 1 of the row with mask 1<<5 = 0x20.
						int bit =  1<< (7-(x%8));
						if (!value)
							currentBits[ (x/8) + y*XSb] = (byte) (currentBits[ (x/8) + y*XSb] & ~bit);
						else
							currentBits[ (x/8) + y*XSb] = (byte) (currentBits[ (x/8) + y*XSb] | bit);
					}
				}
			}	
		}
		// Marks the mask as changed and tells paintListener with an empty command.
		hasPainted = true;
		hasPaintedSinceDataUpdate = true;
		if (paintListener!=null)
		{
			ActionEvent e = new ActionEvent(this,0,"");
			paintListener.actionPerformed(e);
		}
		repaint();
	}
	
	ActionListener paintListener = null;
	
	/**
	 * hasPainted decides whether savePaintedRegion offers to save the map; calculatePositions
	 * resets both flags.
	 */
	boolean hasPainted = false;
	boolean hasPaintedSinceDataUpdate = false;
    
	Color drawingBitsColour = Color.yellow;
	boolean paintDrawingBits = true;
	float drawingAlpha = 0.4f;
	
	public void paintHighlights(Graphics g)
	{
		super.paintHighlights(g);
		// The overlay colour comes from the colour model, and drawingAlpha blends it over the
		// slice.
		if (paintDrawingBits && currentBits!=null && paintableImage!=null)
		{
			g.setColor(Color.yellow);
			Graphics2D g2d = (Graphics2D)g;
			Composite c = AlphaComposite.getInstance(AlphaComposite.SRC_OVER, drawingAlpha);
			g2d.setComposite(c);
			
			// Takes the source rectangle starting at (xp, yp) and spanning the component size
			// times zoom, then stretches it over the whole component.
			g2d.drawImage(paintableImage, 0,0, getWidth(), getHeight(),
				(int)xp,  (int)(yp), (int)(xp+getWidth()*zoom), (int)(yp+getHeight()*zoom), this);
		}
	}

	//Manage DRAWING commands
	JMenu penmenupopup = new JMenu("Pen");
	
		/**
		 * Creates seven radio items in one group, with only pen 4 selected; calling selectPen(4)
		 * makes its shape current from construction on.
		 */
		JMenu createPenMenu()
		{
			ButtonGroup bg = new ButtonGroup();
			for (int i=0; i<7; i++)
			{
				JRadioButtonMenuItem penitem = new JRadioButtonMenuItem(new PenAction(i));
				bg.add(penitem);
				if (i==4)
					penitem.setSelected(true);
				selectPen(4);
				penmenupopup.add(penitem);
			}
			return penmenupopup;
		} 
		
		/**
		 * A menu action labelled "Pen n" that makes shape n current.
		 */
		class PenAction extends AbstractAction
		{
			int type;
			PenAction(int type)
			{
				super("Pen "+type);
				this.type = type;
			}
			

		    public void actionPerformed(ActionEvent e) 
			{
				selectPen(type);
			}
		}
		

		/**
		 * Out-of-range numbers are ignored and leave the previous shape in place. Pen 0 is one
		 * pixel, pens 1 to 4 are solid squares of side 3, 5, 7 and 9, and pens 5 and 6 are rounded
		 * shapes of 9 and 12. For 12, lx/2 is 6, so offsets run from -6 to +5.
		 */
		void selectPen(int i)
		{
			if (i<0 || i>=7)
				return;
		
			penSelection = i;		
			switch (penSelection)
			{
				case 0:penShape = new byte[][] 
				  { {1}};
				  break;
				case 1:penShape = new byte[][] 
				  { {1,1,1}, 
				    {1,1,1},
					  {1,1,1}};
				  break;
				case 2:penShape = new byte[][] 
				  { {1,1,1,1,1}, 
				    {1,1,1,1,1},
					  {1,1,1,1,1},
					  {1,1,1,1,1},
					  {1,1,1,1,1}
					};
				  break;
				case 3:
				  penShape = new byte[][] 
				  {{1,1,1,1,1,1,1},
					{1,1,1,1,1,1,1},
					{1,1,1,1,1,1,1},
					{1,1,1,1,1,1,1}, 
				  {1,1,1,1,1,1,1},
					{1,1,1,1,1,1,1},
					{1,1,1,1,1,1,1}
				 }
				  ;
				  break;
					case 4:
				  penShape = new byte[][] 
				  {{1,1,1,1,1,1,1,1,1},
					{1,1,1,1,1,1,1,1,1},
					{1,1,1,1,1,1,1,1,1},
					{1,1,1,1,1,1,1,1,1}, 
					{1,1,1,1,1,1,1,1,1},
					{1,1,1,1,1,1,1,1,1},
					{1,1,1,1,1,1,1,1,1},
					{1,1,1,1,1,1,1,1,1},
					{1,1,1,1,1,1,1,1,1}}
				  ;
				  break;
					case 5:
					penShape = new byte[][] 
				  {{0,0,0,1,1,1,0,0,0},
					{0,0,1,1,1,1,1,0,0},
					{0,1,1,1,1,1,1,1,0},
					{1,1,1,1,1,1,1,1,1}, 
					{1,1,1,1,1,1,1,1,1},
					{1,1,1,1,1,1,1,1,1},
					{0,1,1,1,1,1,1,1,0},
					{0,0,1,1,1,1,1,0,0},
					{0,0,0,1,1,1,0,0,0}}
				  ;
					break;
					case 6:
						penShape = new byte[][] 
						{{0,0,0,0,1,1,1,1,0,0,0,0},
						 {0,0,1,1,1,1,1,1,1,1,0,0},
						 {0,1,1,1,1,1,1,1,1,1,0,0},
						 {0,1,1,1,1,1,1,1,1,1,0,0},
						 {1,1,1,1,1,1,1,1,1,1,1,1},
						 {1,1,1,1,1,1,1,1,1,1,1,1}, 
						 {1,1,1,1,1,1,1,1,1,1,1,1},
						 {1,1,1,1,1,1,1,1,1,1,1,1},
						 {0,1,1,1,1,1,1,1,1,1,0,0},
						 {0,1,1,1,1,1,1,1,1,1,0,0},
						 {0,0,1,1,1,1,1,1,1,1,0,0},
						 {0,0,0,0,1,1,1,1,0,0,0,0}}
						  ;
				  break;
			}
		}
		
		/**
		 * Clears the mask but leaves the hasPainted flags unchanged.
		 */
		ActionListener clearListener = new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				clearBits();
				repaint();
			}
		};
    
	WritableRaster drawtemp;

	void clearBits()
	{
		// Because the buffer is shared, zeroing it also empties the overlay.
		for (int i=0;i<XSb*YS;i++)
		{
			currentBits[i]=0;
		}
	}

    /**
     * Copies the map into a byte-indexed image that uses the map's own colour model, which must be
     * an IndexColorModel or a RuntimeException is thrown. Painted pixels get the given index, and
     * other pixels already holding that index become 0, so the region ends up exactly the mask.
     * The loops assume the map fits within XSp by YS. The result is ImageIO's: false when no GIF
     * writer exists. The finally block restores the cursor even on exceptions.
     */
    public boolean writeNewMapImage(int index, OutputStream os) throws IOException
    {
		java.awt.Cursor oldCursor = getCursor();
		try
		{
			setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

			if (!(mapColorModel instanceof IndexColorModel))
				throw new RuntimeException("Map image is not indexed.");			
			BufferedImage im = new BufferedImage(map.getWidth(), map.getHeight(),  BufferedImage.TYPE_BYTE_INDEXED, (IndexColorModel)mapColorModel);
			im.getGraphics().drawImage(mapimage,0,0, this);

			int pixelCount=0;
			for (int x=0; x<im.getWidth(); x++)
			{
				for (int y=0; y<im.getHeight(); y++)
				{
					if (getCurrentBit(x,y))
					{
						im.getRaster().setPixel(x,y,new int[]{index});
						pixelCount++;
					}
					else if (im.getRaster().getPixel(x,y,tmp)[0]==index)
						im.getRaster().setPixel(x,y,new int[]{0});
				}
			}
			
			// An empty mask still writes the image, which removes the region from this slice's
			// map; the dialog only warns.
			if (pixelCount==0)
			{
				JOptionPane.showMessageDialog(this,
					"The region "+selection.selection.friendlyName+" is not visible in this slice "+sliceItemName+", but has not been deleted fully.","Warning",JOptionPane.WARNING_MESSAGE);
			}

			return ImageIO.write(im,"gif", os);
		}
		finally
		{
			setCursor(oldCursor);
		}
    }
	
	
	final boolean getCurrentBit(int x, int y)
	{
		// Bytes are sign-extended, but a set bit still gives a positive value: byte -128 & 0x80 is
		// 0x80.
		int bit =  1<< (7-(x%8));
		if ( (currentBits[ (x/8) + y*XSb] & bit ) > 0)
			return true;
		else
			return false;
	}
	final void setCurrentBit(int x, int y, boolean t)
	{
		int bit =  1<< (7-(x%8));
		if (t)
		{
			currentBits[ (x/8) + y*XSb] = (byte) (currentBits[ (x/8) + y*XSb] | bit);
		}
		else
		{
			currentBits[ (x/8) + y*XSb] = (byte) (currentBits[ (x/8) + y*XSb] & ~bit);
		}
	}

	/**
	 * Writes the map with the painted pixels in the selected region's own colour or, for a region
	 * new to this slice, in the next colour, the one after the named regions.
	 */
	boolean writePaintedRegion(OutputStream os) throws IOException
	{
		MapRegion r = getRegion(selection.selection);
		// For a region new to this slice, the index is the region count.
		return writeNewMapImage(r != null ? r.index : mapRegions.size(), os);
	}

   /**
    * Offers up to three save dialogs in order: the map GIF if anything was painted, the properties
    * if a new region was listed, and the data if asked. Cancelling one dialog skips only that
    * write.
    */
   void savePaintedRegion(boolean alsoSaveCNSData)
	{
		MapRegion r = getRegion(selection.selection);
		boolean propertiesChanged = false;
		if ( hasPainted )
		{
			if (r == null)
			{
				// new region: append it to this slice's region list
				propertiesChanged = true;
				// Appends ", name" to the slice's region list; a list "a" becomes "a, b", and a
				// missing list starts with ", ".
				String sliceRegionProp = sliceItemName+"-regions"; String sliceRegionList = props.getProperty(sliceRegionProp, "")+", "+selection.selection.name;
				props.setProperty(sliceRegionProp,sliceRegionList);
			}
		
			JFileChooser fc = new JFileChooser();
			fc.setAcceptAllFileFilterUsed(true);
			fc.addChoosableFileFilter( NeurologyMainPanel.gifFilter );
			fc.setSelectedFile( new File(im[1]) );
			int choice = fc.showSaveDialog( this );

			if (choice==JFileChooser.APPROVE_OPTION)
			{
				try
				{
					File f = fc.getSelectedFile();
					OutputStream os = new FileOutputStream( f );
					// A false result becomes an IOException so the same error dialog is shown.
					if (!this.writePaintedRegion( os ))
						throw new IOException("No writer found");
					os.close();
				}
				catch (IOException e)
				{
					JOptionPane.showMessageDialog(this, "<HTML>Error saving image "+fc.getSelectedFile()+": "+e
						+"<BR>You need Java 1.6 or newer to save GIF files - (copyright issues)</HTML>", "Unable to save image", JOptionPane.ERROR_MESSAGE);
					e.printStackTrace();
				}
			}
		}

		// Only set when a new region name was appended above.
		if (propertiesChanged)
		{
			JFileChooser fc = new JFileChooser();
			fc.setAcceptAllFileFilterUsed(true);
			fc.addChoosableFileFilter( NeurologyMainPanel.textFilter );
			fc.setSelectedFile( new File("Images.txt") );
			int choice = fc.showSaveDialog( this );
			if (choice==JFileChooser.APPROVE_OPTION)
			{
				try
				{
					File f = fc.getSelectedFile();
					OutputStream os = new FileOutputStream( f );
					props.store(os, "Images.txt - data for Neurology slices (c) Jordan Example");
					os.close();
				}
				catch (IOException e)
				{
					JOptionPane.showMessageDialog(this, "Error saving image properties file +"+fc.getSelectedFile()+": "+e, "Unable to save image properties", JOptionPane.ERROR_MESSAGE);
					e.printStackTrace();
				}
			}
		}
		
		if (alsoSaveCNSData)
		{
			JFileChooser fc = new JFileChooser();
			fc.setAcceptAllFileFilterUsed(true);
			fc.addChoosableFileFilter( NeurologyMainPanel.textFilter );
			fc.setSelectedFile( new File("Neurology.txt") );
			int choice = fc.showSaveDialog( this );
			if (choice==JFileChooser.APPROVE_OPTION)
			{
				try
				{
					File f = fc.getSelectedFile();
					OutputStream os = new FileOutputStream( f );
					data.store(os);
					os.close();
				}
				catch (IOException e)
				{
					JOptionPane.showMessageDialog(this, "Error saving neurology properties file +"+fc.getSelectedFile()+": "+e, "Unable to save neurology data", JOptionPane.ERROR_MESSAGE);
					e.printStackTrace();
				}
			}
		}
	}
	
	/**
	 * Returns the painted fraction of the region, from 0 to 1. A pixel belongs to the region when
	 * its centre (x+0.5, y+0.5) lies inside r.p; for example, 50 painted pixels out of 200 give
	 * 0.25.
	 */
	double getPaintOverlap(MapRegion r)
	{
		int count=0;
		// Created lazily from paintableImage, so calculatePositions must have run.
		if (drawtemp==null)
			drawtemp = paintableImage.getRaster().createCompatibleWritableRaster();
		// Counts the pixels inside the region's traced shape, and those of them that are painted.
		int area=0;
		// Clipping to the mask keeps getCurrentBit in range; padding columns can count toward area
		// but are never painted by the pen.
		java.awt.Rectangle b = r.p.getBounds().intersection(new java.awt.Rectangle(0,0,XSp,YS));
		for (int x=b.x; x<b.x+b.width; x++)
		{
			for (int y=b.y; y<b.y+b.height; y++)
			{
				if (r.p.contains(x+0.5, y+0.5))
				{
					area++;
					if (getCurrentBit(x,y))
						count++;
				}
			}
		}
		// An empty intersection gives 0 instead of dividing by zero.
		return area==0 ? 0 : (double)count/area;
	}
}
