/*
 * Builds the application's main view and loads its data: field initializers and jbInit nest split
 * panes around the master image, a Slice/List/Options tab pane, the examination panel and region
 * properties. The constructor routes events between these views, then starts a thread that builds
 * CNSData from the Neurology.txt resource and hands it to each view. Static helpers resolve
 * resources and images, optionally from external paths kept in static fields, and supply lesion
 * colours, display names and file filters; mainpanel holds the last constructed panel.
 */
package neurology;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;

import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.SwingUtilities;
import javax.swing.filechooser.FileFilter;

public class NeurologyMainPanel extends JPanel {	
	static String imagesExternalResourcePath, neurologyExternalResourcePath, imageFolderExternalResourcePath;
	static NeurologyMainPanel mainpanel;
	
	public NeurologyMainPanel() {
		// Created before jbInit because jbInit places it in the examination scroll pane.
		examinationPanel1 = new ExaminationPanel(this);
		mainpanel = this;
		try {
			jbInit();
		}
		catch(Exception e) {
			e.printStackTrace();
		}

		// Master image events go to the slice view and region list; clicks from examinationPanel1
		// and its motor and reflex members go to selection.
		masterImage1.addActionListener(sliceView1);
		masterImage1.addActionListener(regionList);		
		examinationPanel1.addActionListener(selection);
		examinationPanel1.motor.addActionListener(selection);
		examinationPanel1.reflex.addActionListener(selection);
		
		loaderThread = new Thread(dataLoader);
		loaderThread.start();
	}

	Thread loaderThread = null;
	Runnable dataLoader = new Runnable() {
		public void run() {
			// Runs on loaderThread, not the event thread, as do the setData and updateList calls
			// below; getResource returns null if Neurology.txt is missing.
			data = new CNSData(getResource("Neurology.txt"));
			Selection.data = data;
			
			examinationPanel1.setData(data);
			sliceView1.setData(data);
			regionList.updateList();
			
			// The change listener is registered on the event thread; each change refreshes the
			// examination, slice and pathway views, and the region list when its lesion-only box
			// is ticked. The first recalculation follows it there, so that it reaches the listener.
			SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					data.addActionListener(new ActionListener() {
						public void actionPerformed(ActionEvent e) {
							examinationPanel1.update();
							sliceView1.update();
							if (regionList.lesiononlycheck.isSelected()) regionList.updateList();
							regionProperties1.pathwayDiagram1.update();
						}
					});
					data.recalculate();
				}
			});

			// These run on the loader thread right after the block is queued, so they may run
			// before or after the listener registration and first recalculate.
			regionList.setData(data);

			masterImage1.getCurrentSubimage().selectSlice(0);

			regionList.setSliceView(sliceView1);
			regionList.setMasterImage(masterImage1);
		}
	};
	
	/**
	 * Maps lesion 0 to grey 192,192,192 and lesion 1 to 192,255,192; a lesion large enough to push
	 * green past 255 makes the Color constructor throw IllegalArgumentException.
	 */
	public static Color getLesionColor(double lesion) {
		return new Color(192, 192 + (int)(63*lesion), 192);
	}
	public static Color getLesionPrimary() {
		return Color.green;
	}
	
	RegionList regionList = new RegionList();
	Selection selection = new Selection() {};
	
	CNSData data;

	static boolean DEBUG = false;
	/**
	 * Images.txt comes from imagesExternalResourcePath when that is set, falling back to the class
	 * path if no URL can be formed; other names resolve relative to this class's package. A
	 * missing resource throws when DEBUG is set, and otherwise shows an error dialog and returns
	 * null.
	 */
	public static URL getResource(String name) {
		// this is a bit of a hack really
		if ("Images.txt".equals(name) && imagesExternalResourcePath != null) {
			try {
				return new File(imagesExternalResourcePath).toURI().toURL();
			} catch (MalformedURLException e) {
				e.printStackTrace();
				JOptionPane.showMessageDialog(null, 
						"Unable to load image properties " + imagesExternalResourcePath, "Warning", JOptionPane.WARNING_MESSAGE);
			}
		}
		
		URL x = NeurologyMainPanel.class.getResource(name);
		if (x == null) {
			String txt = "Can't open resource " + name;
			if (DEBUG) {
				throw new RuntimeException(txt);
			} else {
				JOptionPane.showMessageDialog(null, txt, "Error reading file", JOptionPane.ERROR_MESSAGE);
			}
		}
		return x;
	}
	/**
	 * With an external folder set, the image is created from that folder's path without checking
	 * the file exists; otherwise it comes from getResource and is null when that resource is
	 * missing.
	 */
	public static Image getImage(String name) {
		if (imageFolderExternalResourcePath != null) {
			return Toolkit.getDefaultToolkit().createImage(new File(imageFolderExternalResourcePath, name).getAbsolutePath());
		} else {
			URL res = getResource(name);
			if (res == null) return null;
			return Toolkit.getDefaultToolkit().createImage(res);
		}
	}

	BorderLayout borderLayout1 = new BorderLayout();
	JPanel leftPanel = new JPanel();
	JSplitPane jSplitUD1 = new JSplitPane();
	JSplitPane jSplitLR2 = new JSplitPane();
	JPanel lowerPane = new JPanel();
	JTabbedPane jTabbedPane1 = new JTabbedPane();
	JScrollPane examinationScrollPanel = new JScrollPane();
	ExaminationPanel examinationPanel1;
	JPanel rightPanel = new JPanel();
	BorderLayout borderLayout2 = new BorderLayout();
	JPanel jPanel4 = new JPanel();
	BorderLayout borderLayout3 = new BorderLayout();
	JLabel onexaminationLabel = new JLabel();
	BorderLayout borderLayout4 = new BorderLayout();
	RegionProperties regionProperties1 = new RegionProperties();
	JPanel jPanel8 = new JPanel();
	BorderLayout borderLayout6 = new BorderLayout();
	BorderLayout borderLayout7 = new BorderLayout();
	MasterImage masterImage1 = new MasterImage(this);
	/**
	 * Built during field initialization, so imagesExternalResourcePath must be set before the
	 * panel is constructed for it to take effect here.
	 */
	PaintableSlice sliceView1 =
		new PaintableSlice(this, getResource("Images.txt"), masterImage1);

	/**
	 * jSplitLR0 holds the master image left and jSplitUD1 right; jSplitUD1 holds jSplitLR2 above
	 * the region properties; jSplitLR2 holds the tabs left and the examination panel right. On
	 * horizontal splits the "top" and "bottom" keys place the left and right sides.
	 */
	private void jbInit() throws Exception {
		regionProperties1.neurologyMainPanel = this;
		this.setLayout(borderLayout1);
		jSplitUD1.setOrientation(JSplitPane.VERTICAL_SPLIT);
		jSplitUD1.setLastDividerLocation(315);
		jSplitUD1.setResizeWeight(0.5);
		jSplitLR2.setOrientation(JSplitPane.HORIZONTAL_SPLIT);
		jSplitLR2.setLastDividerLocation(250);
		jSplitLR2.setResizeWeight(0.5);
		rightPanel.setLayout(borderLayout2);
		jPanel4.setLayout(borderLayout3);
		onexaminationLabel.setText("On examination:");
		jTabbedPane1.setTabPlacement(JTabbedPane.BOTTOM);
		jPanel8.setLayout(borderLayout6);
		leftPanel.setLayout(borderLayout7);
		jSplitLR0.setOrientation(JSplitPane.HORIZONTAL_SPLIT);
		lowerPane.setLayout(borderLayout8);
		rightPanel.add(examinationScrollPanel, BorderLayout.CENTER);
		examinationScrollPanel.getVerticalScrollBar().setBlockIncrement(200);
		rightPanel.add(jPanel4, BorderLayout.NORTH);
		jPanel4.add(onexaminationLabel, BorderLayout.WEST);
		Font oefont = onexaminationLabel.getFont();
		onexaminationLabel.setFont(new Font(oefont.getName(), Font.BOLD|Font.ITALIC, oefont.getSize()+4));
		jSplitLR2.add(jTabbedPane1, "top");
		examinationScrollPanel.getViewport().add(examinationPanel1, null);
		jSplitLR2.add(rightPanel, "bottom");
		jTabbedPane1.add(jPanel8, "Slice");
		jPanel8.add(sliceView1, BorderLayout.CENTER);
		jSplitUD1.add(lowerPane, "bottom");
		lowerPane.add(regionProperties1, BorderLayout.CENTER);
		jTabbedPane1.add(regionList, "List"); 
		jTabbedPane1.add(optionsPanel1, "Options");
		jSplitUD1.add(jSplitLR2, "top");
		this.add(jSplitLR0, BorderLayout.CENTER);
		jSplitLR0.add(leftPanel, "top");
		leftPanel.add(masterImage1, BorderLayout.CENTER);
		jSplitLR0.add(jSplitUD1, "bottom");
		jSplitUD1.setDividerLocation(0.8);
		jSplitUD1.setResizeWeight(0.8);
		jSplitLR2.setDividerLocation(0.26);
		jSplitLR2.setResizeWeight(0.3);
		jSplitLR0.setDividerLocation(0.14);
		jSplitLR0.setResizeWeight(0.14);
		optionsPanel1.setMainPanel(this);
		sliceView1.paintListener = paintListener;
	}

	JSplitPane jSplitLR0 = new JSplitPane();
	BorderLayout borderLayout8 = new BorderLayout();
	OptionsPanel optionsPanel1 = new OptionsPanel();

	/**
	 * Upper-cases the first character and turns hyphens into spaces, so "flexor-carpi-radialis"
	 * becomes "Flexor carpi radialis"; empty input gives empty output.
	 */
	public static String friendlyName(String name) {
		if (name.length() == 0) return "";
		return (Character.toUpperCase(name.charAt(0)) + name.substring(1))
			.replace('-', ' ');
	}
	
	/**
	 * Blends linearly from the primary green at lesion 0 to c at lesion 1; for c = 192,192,192 and
	 * lesion 0.5, red is 0 + 96 = 96 and green is 255 + (int)-31.5 = 224, giving 96,224,96.
	 */
	public static Color lesionGreyscale(Color c, double lesion) {
		Color pri = getLesionPrimary();										// full
		Color l = c;																					// zero
		return new Color(pri.getRed() +  (int)(lesion * (l.getRed() -  pri.getRed())),
						 pri.getGreen() +(int)(lesion * (l.getGreen() -pri.getGreen())),
						 pri.getBlue() + (int)(lesion * (l.getBlue() - pri.getBlue())));
	}
	
	public static FileFilter gifFilter = new FileFilter() {
		public boolean accept(File f) {
			// Matches folders, so the chooser can open them, and any name ending in "gif", dotted or
			// not, ignoring case.
			return f.isDirectory() || f.getName().toLowerCase().endsWith("gif");
		}
		
		public String getDescription() {
			return "GIF image files";
		}
	};

	public static FileFilter textFilter = new FileFilter() {
		public boolean accept(File f) {
			return f.isDirectory() || f.getName().toLowerCase().endsWith("txt");
		}
		
		public String getDescription() {
			return "Text files";
		}
	};

	/**
	 * Handed to the slice view in jbInit: each region on the slice gets the painted share of its
	 * area as its lesion.
	 */
	ActionListener paintListener = new ActionListener() {
		public void actionPerformed(ActionEvent e) {
			// Does nothing until the slice view has map regions; entries with no region are
			// skipped.
			if (sliceView1.mapRegions == null) return;
			for (int i = 0; i < sliceView1.mapRegions.size(); i++) {
				SliceView.MapRegion r = (SliceView.MapRegion) sliceView1.mapRegions.get(i);
				if (r.region != null) r.region.setLesion(sliceView1.getPaintOverlap(r));
			}
		}
	};
}
