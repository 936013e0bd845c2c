package neurology;

import java.awt.AWTEventMulticaster;
import java.awt.AlphaComposite;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Composite;
import java.awt.Cursor;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.Point;
import java.awt.Shape;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;
import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;
import java.awt.image.BufferedImage;
import java.awt.image.ColorModel;
import java.awt.image.ImageConsumer;
import java.awt.image.ImageObserver;
import java.awt.image.IndexColorModel;
import java.awt.image.Raster;
import java.awt.image.RenderedImage;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;
import java.util.Properties;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.ButtonGroup;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JRadioButtonMenuItem;

public class SliceView extends JPanel implements ActionListener, MouseMotionListener, MouseListener, ImageObserver, MouseWheelListener {
	NeurologyMainPanel main;
	Properties props = new Properties();
	MasterImage master;
	String tooltipText = "<HTML><B>Left mouse button</B> = click to select, drag to move or draw. <BR><B>Middle/right button</B> = drag to zoom up/down, <BR><B>Wheel</B> to select slice<BR><B>Right button</B> = menu</HTML>";
	/** @param imageResourceFile The class loader resource that has the properties specifying the information about this slice. */
	public SliceView(NeurologyMainPanel main, URL imageResourceFile, MasterImage master) {
		this();
		this.main = main;
		this.master = master;
		try { props.load(imageResourceFile.openStream()); } catch (IOException ex) { ex.printStackTrace(); }
		// Listeners go on the image panel, so event coordinates are relative to it, as the
		// screen-to-image conversions expect.
		mainpanel.addMouseListener(this);
		mainpanel.addMouseMotionListener(this);
		mainpanel.addMouseWheelListener(this);
		mainpanel.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
		leftlabel.setToolTipText(tooltipText);
		rightlabel.setToolTipText(tooltipText);
	}
	
	/** Not to be called! */
	private SliceView() { try { jbInit(); } catch (Exception e) { e.printStackTrace(); } }
	
	public void actionPerformed(ActionEvent e) {
		String c = e.getActionCommand();
		if (c != null && c.length() > 0) setItem(c);
		else setItem(null);
	}
	// The current zooming image with current zoom.
	Image image;
	// The image with the region hatching patterns
	Image mapimage;
	// Pixel array of the region hatching pattern. index si in pixel(xi, yi);
	Raster map;
	
	/** The friendly name */
	String name;
	/** The region ids making up this slice, one per colour code. The first one is the empty region. */
	String[] reg;
	/** 
	 * The overall zoom and pan.
	 * XP and YP are the source image coordinates display on the screen panel.
	 * Zoom is the amount available on the source image (if zoom = 1 mouse pixel = source pixel)
	 */
	double xp = 0, yp = 0, zoom = 1;
	// convert coordinates
	int xi2s(int x) { return (int)((x - xp) / zoom); }
	int yi2s(int y) { return (int)((y - yp) / zoom); }
	/**
	 * Screen to image: xp is the image pixel at the view's left edge and zoom the image pixels per
	 * screen pixel. With xp 100 and zoom 2, screen x 50 is image x 200; xi2s reverses it.
	 */
	int xs2i(int x) { return (int)(xp + x * zoom); }
	int ys2i(int y) { return (int)(yp + y * zoom); }
	public void setItem(String s) {
		sliceItemName = s;
		name = NeurologyMainPanel.friendlyName(s);
		try {
			// Names are comma separated with optional spaces; im[0] is the picture shown and im[1]
			// the colour-indexed map.
			im = props.getProperty(s + "-images").split("\\s*,\\s*");
		}
		catch (java.lang.NullPointerException nex) { nex.printStackTrace(); error("Can't find item " + s + "-images in Images.txt"); }
		image = NeurologyMainPanel.getImage(im[0]);
		// Read map image using ImageIO if we can.
		try {
			// ImageIO is looked up by reflection and gives a BufferedImage, which createMapImage
			// reads directly as a RenderedImage; any failure is printed and the loader below is
			// used.
			Method m = Class.forName("javax.imageio.ImageIO").getMethod("read", new Class[] { InputStream.class });
			mapimage = (BufferedImage)m.invoke(null, new Object[] {NeurologyMainPanel.getResource(im[1]).openConnection().getInputStream() });
		}
		catch (Exception exc) {
			exc.printStackTrace();
		}
		if (mapimage == null) mapimage = NeurologyMainPanel.getImage(im[1]); // Use the old method for GIFs etc.
		if (mapimage != null) { 
			createMapImageDelayed(); // do not do this synchronously
			readDataAsync(); 
		}
		else {System.out.println("No map for " + im[1]); }
		reg = props.getProperty(s + "-regions").split("\\s*,\\s*");
		// Take out all entries that comment out the regions, starting with #.
		
		for (int i = 0; i < reg.length; i++) {
			// An entry starting with # is dropped, and i steps back to check the entry that moved
			// into its place.
			if (reg[i].startsWith("#")) {
				List l = new ArrayList();
				l.addAll(Arrays.asList(reg));
				l.remove(i);
				reg = (String[])l.toArray(new String[reg.length - 1]);
				i--;
			}
		}
		// If only the first one given, make it empty!
		if (reg.length == 1 && reg[0].length() == 0) reg = new String[0];
		leftlabel.setText(name);
		update();
		repaint();
	}
	public void error(String s) { JOptionPane.showMessageDialog(this, s, "Error loading images", JOptionPane.ERROR_MESSAGE); }
	/** Set the image property selection to be the idx'th region. */
	public void setSelection(int idx) {
		// 0 is the empty region and -1 is no region; both clear.
		if (idx < 1) selection.clearSelection();
		else {
			CNSData.Region r = selection.getSelectedRegion();
			// Only set when the name differs, so a repeated click does not select again.
			if (r == null || !r.name.equals(reg[idx]))
				selection.setSelectedRegion(reg[idx]);
		}
	}
	/** A selection that also cares about repainting. */
	Selection selection = new Selection() {
		public void setSelectedRegion(CNSData.Region r) {
			super.setSelectedRegion(r);
			SliceView.this.repaint();
		}
	};
	// Index of the region under the mouse.
	int hover = -1;
	/** Search for the region name and return its index. */
	int findRegion(String s) {
		if (reg == null) return -1;
		for (int i = 0; i < reg.length; i++) 
			if (reg[i].equals(s)) return i;
		return -1;
	}
	int pix[] = new int[1];
	public int getRegionIdxAt(int x, int y) {
		if (map == null) return -1;
		// First try picking in the defined place.
		if (x < 0 || y < 0 || x >= map.getWidth() || y >= map.getHeight()) return 0;
		// The 25 offsets cover a 5x5 square: centre first, then the 8 neighbours, then the outer
		// ring. The first value that is an index into reg wins, so values past the end of reg, and
		// -1 from outside the raster, are skipped.
		int huntX[] = new int[] {0, -1, 0, 1, 
								-1, 1,
								-1, 0, 1,
								-2,-1, 0, 1, 2,
								-2, 2,-2, 2, -2, 2,
								-2,-1,0,1,2};
		int huntY[] = new int[] {0, -1,-1,-1,
								0, 0,
								1, 1, 1,
								-2,-2,-2,-2,-2,
								-1,-1,0,0,1,1,
								2,2,2,2,2};
		for (int h = 0; h < huntX.length; h++) {
			int p = pixel(x+huntX[h], y+huntY[h]);
			if (p >= 0 && p < reg.length) return p;
		}
		return -1;
	}
	public CNSData.Region getRegionAt(int x, int y) {
		int r = getRegionIdxAt(x, y);
		if (r < 0 || r >= reg.length) return null;
		if (reg != null) return main.data.findRegion(reg[r]);
		return null;
	}
	public void addActionListener(ActionListener al) { sl = AWTEventMulticaster.add(al, sl); }
	public void removeActionListener(ActionListener al) { sl = AWTEventMulticaster.remove(al, sl); }
	ActionListener sl;
	
	// Set on start - take the zoom to fit the chart in the view the first time
	// and then never reset it because we remember what it was.
	boolean initialiseZoom = true;

	Thread mapTracerThread;
	boolean interruptTracing = false;
	ColorModel mapColorModel;
	
	/** Read the map image and remember its' pixel colours. 
Not synchronised - call this from the dispatcher thread. */
	void createMapImageDelayed() {
		if (mapRegions != null) mapRegions.removeAllElements();
		// A running tracer is stopped first: the flag ends its loops, interrupt wakes its sleeps,
		// and join waits, so two tracers never write map and mapRegions together. The flag is
		// reset only after the join.
		if (mapTracerThread != null && mapTracerThread.isAlive()) {
			try {
				interruptTracing = true;
				if (mapTracerThread != null) mapTracerThread.interrupt();
				if (mapTracerThread != null) mapTracerThread.join();
				interruptTracing = false;
			}
			catch (InterruptedException exc) { }
		}
		// The reader waits on tracing state, so it is stopped too; setItem starts a fresh one
		// afterwards.
		if (readerThread != null && readerThread.isAlive()) { readerThread.interrupt(); try { readerThread.join(); } catch (InterruptedException inex) { } }
		mapTracerThread = new Thread(new Runnable() {
									public void run() {
										synchronized(SliceView.this) {
											Cursor oldCursor = getCursor();
											setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
											try {
												while ((image.getWidth(SliceView.this) <= 0 || image.getHeight(SliceView.this) <= 0 | getWidth() <= 0 | getHeight() <= 0) & !interruptTracing) Thread.sleep(250); // wait
												createMapImage();
												// Set zoom to fit in the view
												if (initialiseZoom) {
													// An 800x600 image in a 400x400 view gives min(2,
													// 1.5) = 1.5, so 600 image pixels fill each
													// direction and the width is panned.
													zoom = Math.min((double)image.getWidth(SliceView.this) / getWidth(), (double)image.getHeight(SliceView.this) / getHeight());
													initialiseZoom = false;
												}
											}
											catch (InterruptedException exc) {
												// Just abort. Interrupted
												// interruptTracing will also be true.
											}
											catch (Exception ex) {
												ex.printStackTrace();
											}
											setCursor(oldCursor);
										}
										repaint();
										mapTracerThread = null;
									}
								}, "Image tracer");
		mapTracerThread.start();
	}
	
	/** Create a map image from the raw map file and populate the
	 * map Raster array with the pixel colours.
	 * This bit happens on a separate thread.
	 */
	synchronized void createMapImage() 
	throws InterruptedException
	{
		// We NEED to have dimensions for this not to be a total mess.
		waitFor(mapimage);
		ColourModelListener cml = new ColourModelListener();
		// Registering as a consumer makes the producer deliver its colour model; the pixels
		// themselves are ignored.
		mapimage.getSource().startProduction(cml);
		ColorModel cm = cml.getColourModel();
		mapColorModel = cm;
		if (interruptTracing) return;
		int x = mapimage.getWidth(this);
		int y = mapimage.getHeight(this);
		// The map's pixel values must be palette indices, because each index is a position in reg.
		if (!(cm instanceof IndexColorModel)) throw new IllegalStateException("Map image " + im[1] + " needs to be a paletted gif");
		if (mapimage instanceof RenderedImage) {
			map = ((RenderedImage)mapimage).getData();
		}
		else {
			if (x <= 0 || y <= 0) throw new IllegalStateException("Image " + im[1] + " is empty");
			// Create a BufferedImage that has this colour model.
			BufferedImage mapbuff = new BufferedImage(
				mapimage.getWidth(this), mapimage.getHeight(this),
				BufferedImage.TYPE_BYTE_INDEXED, (IndexColorModel)cm);
			
			mapbuff.getGraphics().drawImage(mapimage, 0, 0, this);
			map = mapbuff.getRaster();
		}
		if (interruptTracing) return;
		createTraces();
		if (interruptTracing) return;
		calculatePositions();
	}

	//
	//// Map region (outlines) stuff.
	//
	class ColourModelListener implements ImageConsumer {
		ColorModel cm;
		long timeout = 10000;
		boolean complete = false;
		/** Get the colour model - wait up to 10s */
		public ColorModel getColourModel() throws InterruptedException {
			long start = System.currentTimeMillis();
			// Checks every 200 ms for both the model and the end of the image. After 10 seconds a
			// model that has arrived is returned even without imageComplete; with none it throws.
			while ((cm == null || !complete) && System.currentTimeMillis() < start+timeout) {
				Thread.sleep(200);
			}
			if (cm == null) throw new RuntimeException("Image timeout");
			return cm;
		}
		public void setHints(int hintflags) { }
		public void setColorModel(ColorModel model) { cm = model; }
		public void setDimensions(int width,int height) { }
		public void setPixels(int x,int y,int w,int h, ColorModel model,byte pixels[],int off,int scansize) { }
		public void setPixels(int x,int y,int w,int h, ColorModel model,int pixels[],int off, int scansize) { }
		public void setProperties(Hashtable props) { }
		public void imageComplete(int status) { complete = true; }
	}
	
	// Tracks loading of the images
	MediaTracker mt = new MediaTracker(this);
	/** Make sure the image is loaded. */
	void waitFor(Image i) throws InterruptedException {
		// waitForAll also waits on every image added to this tracker earlier.
		mt.addImage(i, 0); 
		mt.waitForAll();
	}
	
	/** An individual colour region */
	class MapRegion {
		GeneralPath p;
		int index;
		CNSData.Region region;
		public MapRegion(GeneralPath path, int index) { this.p = path; this.index = index; }
		void paint(Graphics g, Color c, float alpha, boolean outline, boolean fill) {
			// Shift by the pan, then divide by zoom, mapping image coordinates to screen ones as
			// xi2s does. The composite stays set on g afterwards.
			AffineTransform trn = new AffineTransform(1,0,0,1,-xp,-yp);
			AffineTransform scl = new AffineTransform(1/zoom,0,0,1/zoom,0,0);
			Shape shape = scl.createTransformedShape(trn.createTransformedShape(p));
			g.setColor(c);
			Graphics2D g2 = (Graphics2D)g;
			Composite comp = AlphaComposite.getInstance(AlphaComposite.SRC_OVER, alpha);
			g2.setComposite(comp);
			if (fill) g2.fill(shape);
			if (outline) g2.draw(shape);
		}
	}
	/** Get the region by colour index */
	MapRegion getRegion(int index) {
		// Colour k lives at mapRegions[k-1]. Index 0, the empty region, and negative hover values
		// give null; only colours 1 to size-1 resolve, which covers every entry of reg after the
		// first.
		if (index < 1 || index >= mapRegions.size()) return null;
		return (MapRegion)mapRegions.get(index-1);
	}
	/** Get the region by region object */
	MapRegion getRegion(CNSData.Region r) {
		if (r == null || reg == null || mapRegions == null) return null;
		for (int i = 1; i < reg.length; i++) {
			if (reg[i] == null || !reg[i].equals(r.name)) continue;
			// Got it
			if (mapRegions.size() < i) return null;
			return (MapRegion)mapRegions.get(i - 1);
		}
		return null;
	}
	
	Vector mapRegions;
	boolean tracingComplete = false;
	public void createTraces()
		throws InterruptedException {
		tracingComplete = false;
		if (map == null) throw new IllegalStateException("No map object");
		if (interruptTracing) return;
		mapRegions = new Vector();
		// run through all the colour indices, create a region (generalpath) for each.
		// trace out the boundary of each contiguous region by visiting each pixel.
		for (int traceColour = 1; traceColour < reg.length+1; traceColour++) {
			// Create the de-rasterised shape for the given indexcolor pixel value.
			visited = new boolean[map.getWidth()][map.getHeight()];
			GeneralPath currShape = new GeneralPath();
			// last pixel scanned
			int lastpix = 0, currpix;
			// Even-odd filling makes an outline nested inside another outline of the same colour
			// paint as a hole.
			currShape.setWindingRule(GeneralPath.WIND_EVEN_ODD);
			// Column by column from x = 1 and y = 1; row 0 only seeds lastpix and column 0 is
			// never scanned.
			main_loop: for (int i = 1; i < map.getWidth(); i++) {
				// visit new pixel
				lastpix = pixel(i, 0);
				for (int j = 1; j < map.getHeight(); j++) {
					currpix = pixel(i, j);
					if (visited[i][j]) {
						lastpix = currpix;
						continue;
					}
					if (currpix == traceColour && lastpix != traceColour) {
						// Starting new run on new region
						currShape.moveTo(i,j);
						huntNextPixel(i, j, LR, traceColour, currShape);
					}
					else if (currpix != traceColour && lastpix == traceColour) {
						// Starting new run on new region
						currShape.moveTo(i,j);
						// Getting turned around by the
						// diagonal end-of-row issues.
						huntNextPixel(i-1, j, RL, traceColour, currShape);
					}
					lastpix = currpix;
					// Allow interruption 
					if (interruptTracing) break main_loop;
				}
			}
			MapRegion mr = new MapRegion(currShape, traceColour);
			mapRegions.add(mr);
			if (interruptTracing) break;
		}
		// Also set after an interrupt, with a partial mapRegions; the reader therefore also waits
		// for the tracer thread to end.
		tracingComplete = true;
	}

	boolean readingDataInProgress = false;
	Thread readerThread = null;	
	void readDataAsync() {
		// Only one reader at a time: the previous one is interrupted and joined before a new one
		// starts.
		if (readingDataInProgress && readerThread != null) { 
			readerThread.interrupt();
			try { readerThread.join(); } catch (InterruptedException exc) { }
			readingDataInProgress = false;
		}
		readerThread = new Thread(new Runnable() {
									public void run() {
										try {
											// Polls every 200 ms until data has been set and
											// tracing has finished, since setItem and setData may
											// run in either order.
											while (data == null || mapRegions == null 
												|| !tracingComplete
												|| (mapTracerThread != null && mapTracerThread.isAlive())) 
											{ Thread.sleep(200); }
											
											for (int i = 0; i < mapRegions.size(); i++) {
												// Entry i traces colour i+1, so it pairs with
												// reg[i+1]; the last entry has no name, and blank
												// names get no region.
												if (i + 1 < reg.length && reg[i+1] != null && reg[i+1].trim().length() > 0)
													((MapRegion)mapRegions.get(i)).region = data.findRegion(reg[1+i]);
											}
										}
										catch (InterruptedException ex) { ex.printStackTrace(); }
										finally { readingDataInProgress = false; }
									}
								});
		readingDataInProgress = true;
		readerThread.start();
	}
	

	int tmp[] = new int[1];
	/**
	 * Coordinates outside the raster give -1, which never matches a colour index. tmp is a buffer
	 * shared by all calls.
	 */
	int pixel(int x, int y) { 
		try { 
			return map.getPixel(x, y, tmp)[0]; 
		}
		catch (ArrayIndexOutOfBoundsException e) { return -1; }
	}

	// flags to know whether pixel visited and hunter states.
	boolean[][] visited;
	int LR = 0, UD = 1, RL = 2, DU = 3;
	int movex(int x, int dir) { return x + (dir == LR? 1: dir == RL? -1: 0); };
	int movey(int y, int dir) { return y + (dir == UD? 1: dir == DU? -1: 0); };
	/**
	 * With y growing downwards, perp turns a quarter clockwise (LR to UD, UD to RL) and inv
	 * reverses, so inv(perp(dir)) turns a quarter anticlockwise.
	 */
	int perp(int dir) { return (dir+1)%4; };
	int inv(int dir) { return (dir+2)%4; };
	/**
	* Go round and round the pixel islands.
	* @param xi x index into map pixels
	* @param yi y index into map pixels
	* @param dir LR, RL etc.
	* @param traceColour colour index being traced.
	* @param p the GeneralPath being built up.
	*
	* This implements a simple "pen-box" algorithm that looks to either side
	* and then to the front as it traverses along the pixel edges.
	* The perp(dir) is the side that we are looking for new square corners on.
	* The inv(perp(dir)) is the side that we are looking at our island with.
	* At each block, we check to see what colour the island is on each side.
	*/
	void huntNextPixel(int xi, int yi, int dir, int traceColour, GeneralPath p) {
		int lx = xi, ly = yi;
		int stuck = 0, cx, cy;
		// Keep going until we are back on a visited pixel within a 5 pixel
		// radius of the start, or are stuck on all four sides.
		while (stuck < 4 && ((cx = lx - xi) * cx + (cy = ly - yi) * cy >= 25 
							 || stuck != 0 || !visited[lx][ly])) {
			visited[lx][ly] = true;
			// cp is the pixel on the perp side; c1 is the one beside it, one step back against
			// dir.
			cx = movex(lx,perp(dir)); cy = movey(ly,perp(dir));
			int cp = pixel(cx,cy);
			int c1x = movex(cx,inv(dir)); int c1y = movey(cy,inv(dir));
			int c1p = pixel(c1x,c1y);
			// Side pixel is in the island and the one behind it is not: step sideways and keep the
			// direction.
			if (cp == traceColour && c1p != traceColour) {
				// Trace in the new direction
				p.lineTo(cx, cy);
				stuck = 0; lx = cx; ly = cy;
			}
			else 
			if (c1p == traceColour && cp == traceColour) {
				p.lineTo(c1x, c1y);
				stuck = 0; lx = c1x; ly = c1y;
				dir = perp(dir);
			}
			else {
				// Neither case: turn anticlockwise and count; four of these is a full turn without
				// moving.
				stuck++;
				dir = inv(perp(dir));
			}
		}
		p.closePath();
	}
	
	// ImageObserver stuff.
	public boolean imageUpdate(java.awt.Image img, int infoflags, int x, int y, int width, int height) {
		// Returning false stops further updates once the image is fully loaded; a finished map
		// image is traced again.
		if ((infoflags & ALLBITS) > 0) {
			if (img == image) repaint();
			else if (img == mapimage) createMapImageDelayed();
		}
		if ((infoflags & ALLBITS) == 0) return true;
		else return false;
	}
	// Lesioning mode - click on region toggles.
	int MOVE = 0, LESION = 1, UNLESION = 2;
	// The way you click on the image means something !! Uh oh.
	int mode = MOVE;
	String  sMOVE = "Move/select", sLESION = "Create lesion", sUNLESION = "Remove lesion";
	boolean canSelect = true;

	public void mouseDragged(MouseEvent e) {
		if (image == null) return;
		// Drawing mode means use button 1 (without Ctrl) to draw
		if (mode != MOVE && (e.getModifiers() & InputEvent.CTRL_MASK) <= 0 
			&& (e.getModifiers() & InputEvent.BUTTON1_MASK) > 0) {
			if (mode == LESION) setCurrentDrawingBitsAt(e.getPoint(), true); 
			else if (mode == UNLESION) setCurrentDrawingBitsAt(e.getPoint(), false);
		}
		else if (om != null) {
			// om is the previous drag point, first set by mousePressed; each step moves by the
			// change since the last event.
			int dx = e.getPoint().x - om.x, dy = e.getPoint().y - om.y;
			om = e.getPoint();
			if ((e.getModifiers() & InputEvent.BUTTON1_MASK) > 0) {
				// Same as xp - dx*zoom, clamped at 0 and at the far edge. With zoom 2 and xp 100,
				// dragging 10 screen pixels right gives xp 80. An image narrower than the view
				// gives xp 0.
				xp = zoom * Math.max(0, Math.min(xp/zoom - dx, image.getWidth(this)/zoom - mainpanel.getWidth()));
				yp = zoom * Math.max(0, Math.min(yp/zoom - dy, image.getHeight(this)/zoom - mainpanel.getHeight()));
			}
			else {
				// Zoom is held between 0.3 and 3 divided by the larger view-to-image ratio. A
				// 400x400 view on an 800x600 image gives max(0.5, 0.667) = 0.667, so the upper
				// limit is 4.5.
				double minz = 3 / Math.max((double)getWidth() / image.getWidth(this), (double)getHeight() / image.getHeight(this));
				double maxz = 0.3;
				// Centre of the view in image pixels, kept fixed while zooming; getWidth()/2 is an
				// integer division.
				double ocx = xp + getWidth()/2*zoom, ocy = yp + getHeight()/2*zoom;
				// Inverted.
				zoom = Math.max(maxz, Math.min(minz, zoom - 0.005*(dy)));
				// Re-centre on the old centre, then clamp so the view stays inside the image.
				xp = Math.max(0, Math.min(ocx - getWidth()/2*zoom, image.getWidth(this) - getWidth()*zoom));
				yp = Math.max(0, Math.min(ocy - getHeight()/2*zoom, image.getHeight(this) - getHeight()*zoom));
			}
			mainpanel.repaint();
		}
	}

	public void setCurrentDrawingBitsAt(java.awt.Point p, boolean lesion) { 
	}
	
	boolean paintAllRegions = false;
	/** Whether to indicate different regions being hovered over in a different colour. */
	boolean paintHover = true;
	JPanel jPanel1 = new JPanel();
	BorderLayout borderLayout1 = new BorderLayout();
	BorderLayout borderLayout2 = new BorderLayout();
	JLabel leftlabel = new JLabel();
	JLabel rightlabel = new JLabel();
	JPanel mainpanel = new JPanel() {
		public void paint(Graphics g) {
			super.paint(g);
			if (image != null) {
				// The source rectangle starts at the pan and spans the view size times zoom: zoom
				// 2 on a 400 wide view draws 800 image pixels.
				g.drawImage(image, 0, 0, getWidth(), getHeight(), 
					(int)xp, (int)yp, (int)(xp + getWidth()*zoom),
					(int)(yp + getHeight()*zoom), this);
			}
			paintHighlights(g);
		}
	};
	void calculatePositions() {
		double minz = 3 / Math.max((double)getWidth() / image.getWidth(this), (double)getHeight() / image.getHeight(this));
		double maxz = 0.3;
		double ocx = xp + getWidth()/2*zoom, ocy = yp + getHeight()/2*zoom;
		// Same clamping as dragging, applied once the traces exist, so a remembered zoom is fitted
		// to a new image.
		zoom = Math.max(maxz, Math.min(minz, zoom));
		xp = Math.max(0, Math.min(ocx - getWidth()/2*zoom, image.getWidth(this) - getWidth()*zoom));
		yp = Math.max(0, Math.min(ocy - getHeight()/2*zoom, image.getHeight(this) - getHeight()*zoom));
	}
	
	public void mouseMoved(MouseEvent e) {
		int x = xs2i(e.getX()), y = ys2i(e.getY());
		int idx = getRegionIdxAt(x,y);
		hover = idx;
		if (paintHover) repaint(); 
		CNSData.Region r = getRegionAt(x,y);
		if (r != null) rightlabel.setText(r.toString()); else rightlabel.setText("");
	}
	public void mouseClicked(MouseEvent e) {
		if (e.isPopupTrigger()) popup.show(this, e.getX(), e.getY());
	}
	public void mouseEntered(MouseEvent e) { }
	public void mouseExited(MouseEvent e) {
		if (hover > 0) {
			hover = -1; if (paintHover) repaint();
		}
	}
	public void mousePressed(MouseEvent e) {
		md = om = e.getPoint();
		if (e.isPopupTrigger()) popup.show(this, e.getX(), e.getY());
	}
	Point om, md;
	public void mouseReleased(MouseEvent e) {
		if (e.isPopupTrigger()) popup.show(this, e.getX(), e.getY());
		else if (canSelect) {
			// Only select if have not moved.
			int dx = md.x - e.getX();
			int dy = md.y - e.getY();
			// A press and release more than 4 pixels apart is a drag, not a click: offsets of 3
			// and 3 give 18, over 16.
			if (dx*dx+dy*dy > 16) return;
			int x = xs2i(e.getX()), y = ys2i(e.getY());
			int i = getRegionIdxAt(x,y);
			setSelection(i);
		}
	}
	
	private void jbInit() throws Exception
	{
		this.setLayout(borderLayout1);
		jPanel1.setLayout(borderLayout2);
		leftlabel.setOpaque(true);
		leftlabel.setText("Select a slice");
		rightlabel.setOpaque(true);
		rightlabel.setText("region");
		showregionsCheckbox.setAction(showRegions);
		showlesionsCheckbox.setAction(showLesions);
		// The toggle actions flip their flags without reading the check box, so each box must
		// start equal to its flag.
		showlesionsCheckbox.setSelected(paintArray);
		lesionModeMenuItem1.addActionListener(lesionMode);
		lesionModeMenuItem2.addActionListener(lesionMode);
		lesionModeMenuItem3.addActionListener(lesionMode);
		lesionModeMenuItem1.setText(sMOVE);
		lesionModeMenuItem2.setText(sLESION);
		lesionModeMenuItem3.setText(sUNLESION);
		this.add(jPanel1, BorderLayout.NORTH);
		jPanel1.add(leftlabel, BorderLayout.WEST);
		jPanel1.add(rightlabel, BorderLayout.EAST);
		add(mainpanel, BorderLayout.CENTER);
		popup.add(showregionsCheckbox);
		popup.add(showlesionsCheckbox);
		popup.add(lesionModeMenuItem1);
		popup.add(lesionModeMenuItem2);
		popup.add(lesionModeMenuItem3);
		bg.add(lesionModeMenuItem1);
		bg.add(lesionModeMenuItem2);
		bg.add(lesionModeMenuItem3);
		popup.add(clearAllLesionsMenuItem);
		lesionModeMenuItem1.setSelected(true);
	}
	ButtonGroup bg = new ButtonGroup();
	JPopupMenu popup = new JPopupMenu();
	JCheckBoxMenuItem showregionsCheckbox = new JCheckBoxMenuItem();
	JCheckBoxMenuItem showlesionsCheckbox = new JCheckBoxMenuItem();
	JRadioButtonMenuItem lesionModeMenuItem1 = new JRadioButtonMenuItem();
	JRadioButtonMenuItem lesionModeMenuItem2 = new JRadioButtonMenuItem();
	JRadioButtonMenuItem lesionModeMenuItem3 = new JRadioButtonMenuItem();
	public Action lesionMode = new AbstractAction(sLESION) {
		public void actionPerformed(ActionEvent e) {
			// Take mode from radio button
			if (lesionModeMenuItem1.isSelected()) mode = MOVE;
			else if (lesionModeMenuItem2.isSelected()) mode = LESION;
			else mode = UNLESION;
			if (mode == MOVE) {
				mainpanel.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
				paintHover = true;
			}
			else if (mode == LESION) {
				mainpanel.setCursor(Cursor.getPredefinedCursor(Cursor.CROSSHAIR_CURSOR));
				paintHover = false;
			}
			else if (mode == UNLESION) {
				mainpanel.setCursor(Cursor.getPredefinedCursor(Cursor.CROSSHAIR_CURSOR));
				paintHover = false;
			}
		}
	};
	public Action showLesions = new AbstractAction("Show lesions") {
		public void actionPerformed(ActionEvent e) {
			paintArray = !paintArray;
			update();
			repaint();
		}
	};
	
	public Action showRegions = new AbstractAction("Show all regions") {
		public void actionPerformed(ActionEvent e) {
			paintAllRegions = !paintAllRegions;
			repaint();
		}
	};
	CNSData data;
	String sliceItemName;
	String[] im;
	double[] arrayItems;
	boolean paintArray = true;
	public void update() {
		if (!paintArray || reg == null) return;
		if (data == null) return;
		// Index 0, the empty region, stays 0 and paints nothing, since getRegion(0) gives null.
		if (arrayItems == null || arrayItems.length != reg.length) arrayItems = new double[reg.length];
		for (int i = 1; i < reg.length; i++) {
			// Stored as the intact fraction: lesion 0.25 gives 0.75, painted below in green at
			// alpha 0.25.
			if (reg[i] != null) arrayItems[i] = 1.0 - data.findRegion(reg[i]).getLesion();
		}
		repaint();
	}
	
	JMenuItem clearAllLesionsMenuItem = new JMenuItem();
	public void setData(CNSData d) { 
		data = d; 
		update(); 
		clearAllLesionsMenuItem.setAction(Selection.data.clearAllLesionsAction);
		readDataAsync();
	}
	/** Is this region part of this slice? */
	public boolean containsRegion(CNSData.Region r) {
		if (reg == null) return false;
		for (int i = 0; i < reg.length; i++) if (r.name.equals(reg[i])) return true;
		return false;
	}
	/** Get the correct slice to select for the given region. 
	 * Lots of duplicates means can wrong on finding the right one to jump to;
	 * just find the first one with properties <name>-region that contains the
	 * region.
	 */
	String getItemWithRegion(CNSData.Region r) {
		if (r == null) return null;
		// Properties enumerates in no defined order, so with several matching slices any one may
		// be returned.
		for (Enumeration keys = props.keys(); keys.hasMoreElements(); ) {
			String s = (String)keys.nextElement();
			String v = (String)props.get(s);
			if (v != null	&& v.indexOf(r.name) > 0 && s != null && s.endsWith("-regions")) {
				// Remove the last bit
				return s.substring(0, s.length() - 8);
			}
		}
		return null;
	}
	public void paintHighlights(Graphics g) {
		if (paintAllRegions) {
			// Paint all regions as transparent.
			if (mapRegions != null)
				for (int i = 0; i < mapRegions.size(); i++) {
					((MapRegion)mapRegions.get(i)).paint(g, Color.red, 0.3F, false, true);
				}
		}
		// Paint the regions belong to the selection.
		CNSData.Region selreg = selection.getSelectedRegion();
		if (selreg != null) {
			MapRegion s = getRegion(selreg);
			if (s != null) s.paint(g, Color.red, 0.4F, true, true);
			if (mapRegions != null)
				for (int i = 0; i < mapRegions.size(); i++) {
					MapRegion mr = (MapRegion)mapRegions.get(i);
					if (mr.region == null || mr.region == selreg) continue;
					if (mr.region.isIn(selreg)) mr.paint(g, Color.red, 0.3F, true, true);
					else if (selreg.isIn(mr.region)) mr.paint(g, Color.red, 0.2F, true, true);
				}
		}
		if (paintHover) {
			if (hover >= 0) {
				MapRegion h = getRegion(hover);
				if (h != null) h.paint(g, Color.red, 0.2F, true, true);
			}
		}
		if (paintArray) {
			// Arrayable items
			if (arrayItems == null || mapRegions == null) return;
			for (int i = 0; i < arrayItems.length; i++) {
				if (arrayItems[i] >= 1) continue; // it's entirely intact.
				MapRegion h = getRegion(i);
				if (h != null) h.paint(g, Color.green, (float)(1.0-arrayItems[i]), false, true);
			}
		}
	}
	// Wheel mouse capture.
	public void mouseWheelMoved(MouseWheelEvent e) {
		if (master != null) {
			// Positive rotation goes to the next slice, anything else, including 0, to the
			// previous one.
			if (e.getWheelRotation() > 0) master.gotoNextSlice();
			else master.gotoPreviousSlice(); 
		}
	}
	
}
