/*
 * Holds a network of named regions loaded from a properties file, in which each key is a region
 * and its value lists linked regions after mode flags, and models how lesions lower activity
 * through that network. The constructor loads the file and readFrom builds regions through
 * findRegion, which creates any name it has not seen. connectTo records each link together with
 * its reverse link. setLesion and the clear-all action call recalculate, which runs
 * recalculateImpl on a background thread to reset cached activities and notify listeners. store
 * writes the links back into the same Properties object after a confirmation dialog.
 */
package neurology;

import java.awt.AWTEventMulticaster;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Properties;
import java.util.Vector;
import java.util.regex.Pattern;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JOptionPane;

public class CNSData {

	public CNSData(URL propFile) {

		Properties r = new Properties();
		// A read failure is only printed; readFrom still runs on whatever was loaded, possibly
		// nothing.
		try { 
			try (InputStream in = propFile.openStream()) { r.load(in); }
		} catch (IOException ex) {
			ex.printStackTrace();
		}
		readFrom(r);
	}
	
	/**
	 * Static, so it is shared by every instance; it switches setLesion and getAverageChildLesion
	 * between averaging and independent-probability combination.
	 */
	public static boolean AVERAGE = false;

	/**
	 * Kept so that store can update and save the same object the data came from.
	 */
	Properties originalProperties;
	
	/**
	 * Reads the database into memory
	 */
	void readFrom(Properties r) {
		originalProperties = r;
		
		Enumeration e = r.keys();
		while (e.hasMoreElements()) {
			String k = e.nextElement().toString();
			// Items may be separated by any run of whitespace or commas, so "a, b c" yields a, b
			// and c.
			String[] v = r.getProperty(k).split("[\\s,]+");
			
			Region rg = findRegion(k);
			// Items listed before any flag are treated as via links.
			char mode = 'v';
			boolean mirror = false;
			
// Each "-x" flag sets the mode for the items that follow it
for (int i=0; i<v.length; i++) {
	if (v[i].length() == 0) continue;
	if (v[i].startsWith("-")) {
		char flag = v[i].charAt(1);
		if (flag=='h') {
			// "-h" marks the region as hidden
			rg.hidden = true; continue;
		} else if (flag=='m') {
			mirror = true; continue;
		} else {
			mode = flag;
		}
		// The rest of a flag token is itself an item, so "-iretina" sets mode i and links retina;
		// a bare "-c" only changes mode.
		v[i] = v[i].substring(2).trim();
		if (possibleModes.indexOf(mode)<0)
			throw new IllegalArgumentException("No such mode '"+mode+"' at item "+k);
		if (v[i].length()==0) continue;
	}
	// Synonyms are stored as plain strings and never become regions.
	if (mode == 's') rg.synonyms.add(v[i]); 
	else {
		try {
			Region r2 = findRegion(v[i]);
			rg.connectTo(r2, mode);
		} catch (IllegalArgumentException ex) {
			// Wraps the illegal-name error from findRegion so the message names the key whose
			// value failed.
			throw new IllegalArgumentException("Error parsing Neurology.txt at item "+k, ex);
		}
	}
				
}
// Runs after the whole value is parsed, so the mirror copies every link and synonym given on that
// line.
if (mirror) {
	createMirror(rg);
}
		}
		
	}
	
	/** Stores the current network configuration in the specified
	 *  output stream
	 *  
	 * @param   os the stream to send to
	 * @throws IOException if a file error occurs
	 */
	void store(OutputStream os) throws IOException {
		String removedlist = "";
		for (int i=0; i<regions.size(); i++) {
			Region r = (Region) regions.get(i);
			// Synonyms are not counted, so a region with only synonyms is treated as empty and
			// removed.
			int c = r.content.size() + r.input.size() + r.via.size();
			if (c>0) {
				// Flags are written in the order -h, -i, -v, -c, -s; a hidden region with input
				// retina and contents a and b becomes "-h -i retina -c a b ".
				StringBuilder str = new StringBuilder();
				if (r.hidden) str.append("-h ");
				if (r.input.size()>0) {
					str.append("-i ");
					for (int j=0; j<r.input.size(); j++) {
						str.append(((Region)r.input.get(j)).name+" ");
					}
				}
				if (r.via.size()>0) {
					str.append("-v ");
					for (int j=0; j<r.via.size(); j++) {
						str.append(((Region)r.via.get(j)).name+" ");
					}
				}
				if (r.content.size()>0) {
					str.append("-c ");
					for (int j=0; j<r.content.size(); j++) {
						str.append(((Region)r.content.get(j)).name+" ");
					}
				}
				if (r.synonyms.size()>0) {
					str.append("-s ");
					for (int j=0; j<r.synonyms.size(); j++) {
						str.append(r.synonyms.get(j)+" ");
					}
				}
				// The -m flag is never written back, because the mirrored region is saved under
				// its own key with its own links.
				originalProperties.put(r.name, str.toString());
			} else {
				originalProperties.remove(r.name);
				removedlist += r.name+",";
			}
		}
		
		// The dialog appears even when nothing was removed; on cancel nothing is written, but
		// originalProperties has already been changed.
		int choice = JOptionPane.showConfirmDialog(null, "Removing items "+removedlist+". OK?", "Warning", JOptionPane.OK_CANCEL_OPTION);
	    if (choice == JOptionPane.OK_OPTION) {	
			originalProperties.store(os, "Neurology pathways properties file - Neurology application (c) Alex Placeholder");
	    }
	}
	
	/**
	 * Gets the mirrored (left/right swapped) region, creating it if
	 * necessary, and copies this region's connections to it.
	 */
	Region createMirror(Region r) {
		// findRegion matches case-insensitively, so a name without a left or right word maps back
		// to r itself.
		Region m = findRegion(mirrorName(r.name));
		if (m==r) 
			throw new IllegalStateException("Cannot mirror "+r.name+": no 'left' or 'right'.");
		// Each linked region is mirrored too, so "optic-left" with input "retina-left" gives
		// "optic-right" with input "retina-right"; a link with no side word points both copies to
		// the same region.
		for (int i=0; i<r.input.size(); i++) 
			m.connectTo(findRegion(mirrorName(((Region)r.input.get(i)).name)),'i');
		for (int i=0; i<r.via.size(); i++) 
			m.connectTo(findRegion(mirrorName(((Region)r.via.get(i)).name)),'v');
		for (int i=0; i<r.content.size(); i++) 
			m.connectTo(findRegion(mirrorName(((Region)r.content.get(i)).name)), 'c');
		for (int i=0; i<r.synonyms.size(); i++) 
			m.synonyms.add(mirrorName((String)r.synonyms.get(i)));
		m.hidden = r.hidden;
		return m;
	}
	
	/** Converts a name to a mirror name */
	String mirrorName(String name) {
		StringBuffer m = new StringBuffer();
		// Only whole lowercase hyphen-separated words are swapped, so "left-eye" becomes
		// "right-eye" while "Left-eye" is unchanged.
		String[] t = name.split("-");
		for (int i=0; i<t.length; i++) {
			if (i>0) m.append('-');
			if (t[i].equals("right")) t[i]="left";
			else if (t[i].equals("left")) t[i]="right";
			m.append(t[i]);
		}
		return m.toString();
	}
	
	/**
	 * Fired when the lesion profile changes, but not when a region's
	 * activity is changed.
	 */
	ActionListener listener = null;

	
	
	/** The modes allowed after a "-" flag:
	 *  <ul>
	 *  <li> v -- via
	 *  <li> c -- content
	 *  <li> i -- input
	 *  <li> h -- hidden
	 *  <li> s -- synonyms
	 *  </ul>
	 */
	static final String possibleModes = "vcihs";
	
	public void addActionListener(ActionListener l) {
		// The multicaster chains listeners into one object, and listener stays null while none are
		// registered.
		listener = AWTEventMulticaster.add(listener, l);
	}
	
	public void removeActionListener(ActionListener l) {
		listener = AWTEventMulticaster.remove(listener, l);
	}
	
	/**
	 * The list of regions
	 */
	Vector regions = new Vector();
	
	/** 
	 * Find a region of that name, or create one.
	 * null or empty string is legal and accepted and will return null.
	 */
	public Region findRegion(String name) {
		if (name == null || name.length()<1) return null;
		// Names may contain only letters, digits and hyphens, which matches the "-" split used by
		// mirrorName and getAbbreviatedName.
		if (!name.matches("[a-zA-Z0-9\\-]*")) 
			throw new IllegalArgumentException("Illegal region name "+name); 
		for (int i=0; i<regions.size(); i++) {
			Region r = (Region) regions.get(i);
			// A linear, case-insensitive search, so "Retina" and "retina" are the same region.
			if (r.name.equalsIgnoreCase(name)) return r;
		}
		// Unknown names are created and appended, so a misspelt item silently becomes a new region
		// with no links.
		Region r = new Region();
		r.setName(name);
		regions.add(r);
		return r;
	}
	
	/**
	 * Clears the activity levels of all regions.
	 */
	public void clearActivity(double val) {
		// Also clears each cached flag, so the next getActivity recomputes from the links.
		for (int i=0; i<regions.size(); i++) {
			Region r = (Region) regions.get(i);
			r.clear(val);
		}
	}

	boolean needsRecalculating = false;
	Runnable recalc = new Runnable() {

		public void run() {
			// Requests that arrive during a pass set the flag again and are served by one more
			// pass, so a burst of setLesion calls costs few recalculations.
			while (needsRecalculating) {
				synchronized (this) {
					needsRecalculating = false;
				}
				recalculateImpl();
			}
			// A request made after the loop's last check starts a new thread here.
			synchronized (this) {
				// Inside the anonymous class, this is recalc, the same monitor that recalculate
				// locks, so a request cannot slip between the loop's exit and the thread being
				// cleared.
				recalcThread = null;
				if (needsRecalculating) recalculate();
			}
		}
		
	};
	Thread recalcThread;
	
	public void recalculate() {
		// Recalculation runs in a background thread
		synchronized(recalc) {
			// recalcThread is non-null while a pass is running, so at most one recalculation
			// thread starts at a time.
			needsRecalculating = true;
			if (recalcThread == null) {
				recalcThread = new Thread(recalc);
				recalcThread.start();
			}
		}
	}
	
	void recalculateImpl() {
		// Listeners are invoked on the recalculation thread, not on the Swing event thread.
		clearActivity(1.0);
		if (listener != null) {
			listener.actionPerformed(new ActionEvent(this, 0, "Lesion change"));
		}
	}
	
	/**
	 * Represents a region in the CNS system.
	 */
	public class Region implements Comparable {
		
		public String name;
		public CNSData data;
		public String friendlyName;
		private double activity;
		private double lesion;
		public boolean hidden;

		/**
		 * Indexes into the six-element allow array used by getActivityFrom.
		 */
		public static final int direction_OUTPUT = 0;
		public static final int direction_INPUT = 1;
		public static final int direction_VIA = 2;
		public static final int direction_THRU = 3;
		public static final int direction_CONTENTS = 4;
		public static final int direction_PARENTS = 5;
		
		/**
		 * Set once getActivity has computed activity, so later calls return the cached value until
		 * clear.
		 */
		private boolean calculated;

		Vector via;
		Vector thru;
		Vector content;
		Vector parents;
		Vector input;
		Vector output;
		Vector synonyms;
		
		public Region() {
			data = CNSData.this;
			friendlyName = null;
			// Starts fully active and unlesioned.
			activity = 1;
			lesion = 0;
			via = new Vector();
			thru = new Vector();
			input = new Vector();
			output = new Vector();
			content = new Vector();
			parents = new Vector();
			synonyms = new Vector();
		}
		
		public void setName(String name) {
			this.name = name;
			// The display name comes from NeurologyMainPanel.friendlyName and is fixed when the
			// name is set.
			this.friendlyName = NeurologyMainPanel.friendlyName(name);
		}
		
		public String getFriendlyName() { 
			return friendlyName; 
		}
		
		public String toString() {
			return getFriendlyName();
		}

		public double getActivity() {
			if (calculated) return activity;
			// Set before recursing, so a cycle of inputs or contents reads the current partial
			// value instead of recursing forever.
			calculated = true;
			// No inputs: activity is the average of the contents
			if (input.size() == 0) {
				if (content.size()>0) {
					double total = 0;
					for (int i=0; i<content.size(); i++) {
						total += ((Region)content.get(i)).getActivity();
					}
					activity = total/content.size();
				}
				// With no inputs and no contents, activity keeps its cleared value (1.0 after
				// recalculateImpl) scaled by the lesion.
				activity *= (1-getLesion());
				return activity;
			}
			double total = 0;
			double cond = 1;
			for (int i = 0; i<via.size(); i++) {
				cond *= 1-((Region)via.get(i)).getLesion();
			}
			for (int i = 0; i<input.size(); i++) {
				total += ((Region)input.get(i)).getActivity();
			}
			// Inputs at 1 and 0.5 with one via lesioned 0.2 and no own lesion give 1.5 × 0.8 × 1 =
			// 1.2; the sum is not capped.
			activity = total * cond * (1-getLesion());
			return activity;
		}

		public int oppositeDirection(int f) {
			switch(f) {
				case direction_CONTENTS: return direction_PARENTS;
				case direction_OUTPUT: return direction_INPUT;
				case direction_PARENTS: return direction_CONTENTS;
				case direction_INPUT: return direction_OUTPUT;
				case direction_THRU: return direction_VIA;
				case direction_VIA: return direction_THRU;
				default: throw new IllegalArgumentException("No sucb direction "+f);
			}
		}
		
		/**
		 * Maps a direction constant to one of the region's link vectors; any value outside 0..5
		 * throws.
		 */
		public Vector getListOf(int f) {
			switch(f) {
				case direction_CONTENTS: return content;
				case direction_OUTPUT: return output;
				case direction_PARENTS: return parents;
				case direction_INPUT: return input;
				case direction_THRU: return via;
				case direction_VIA: return thru;
				default: throw new IllegalArgumentException("No such direction "+f);
			}
		}
		
		/**
		 * Returns region activation.
		 */
		public double getActivityFrom(Region f, Vector done) {
			boolean[] allow = new boolean[6];
			// All six directions are allowed at the start of a traversal.
			for (int i=0; i<6; i++) allow[i] = true;
			return getActivityFrom(f, done, allow);
		}
			
		/**
		 * Returns region activation.
		 * @param	allow 6 booleans, one for each direction. Use direction constants
		 */
		public double getActivityFrom(Region f, Vector done, boolean[] allow) {
			if (this == f) {
				// The region always has full activity to itself
				return 1-getLesion();
			}
			if (done==null) done = new Vector();
			// done is shared across every branch, so a region reached by two paths contributes
			// only on its first visit, and cycles end with 0.
			if (done.contains(this)) return 0;
			done.add(this);
			double tmpActivity = 0;
			if (allow[direction_CONTENTS]) if (content.size()>0) {
				boolean[] allow2 = allow.clone();
				// Going down into contents forbids climbing back up to parents, which would only
				// return to this region.
				allow2[direction_PARENTS] = false;
				double total = 0;
				for (int i=0; i<content.size(); i++) {
					total += ((Region)content.get(i)).getActivityFrom(f, done, allow2);
				}
				tmpActivity += total;
			}
			if (allow[direction_PARENTS]) if (parents.size()>0) {
				boolean[] allow2 = allow.clone();
				// Likewise, climbing to parents forbids descending into their contents.
				allow2[direction_CONTENTS] = false;
				double total = 0;
				for (int i=0; i<parents.size(); i++) {
					total += ((Region)parents.get(i)).getActivityFrom(f, done, allow2);
				}
				tmpActivity += total;
			}
			tmpActivity *= (1-getLesion());
			double total = 0;
			double cond = 1;
			for (int i = 0; i<via.size(); i++) {
				cond *= 1-((Region)via.get(i)).getLesion();
			}
			if (allow[direction_INPUT]) {
				for (int i = 0; i<input.size(); i++) {
					// The two-argument call resets allow to all true, so a traversal continuing
					// through an input may climb and descend again.
					total += ((Region)input.get(i)).getActivityFrom(f, done);
				}
			}
			// With no containment, one input giving 0.8, a via lesioned 0.5 and an own lesion of
			// 0.1, the result is 0.8 × 0.5 × 0.9 = 0.36; the total is capped at 1.
			tmpActivity = Math.min(1, tmpActivity + total * cond * (1-getLesion()));
			return tmpActivity;
		}
		
		public double getActivityFrom(Region f) {
			return getActivityFrom(f, null);
		}
		
		public void setActivity(double a) {
			activity = a;
			// No recalculation
			calculated = true;
		}
		
		protected void clear(double val) {
			activity = val;
			calculated = false;
		}

		public double getLesion() {
			// Probability that no upstream neurones would survive, PLUS lesion.
			double child = getAverageChildLesion();
			double parent = getCumulativeParentLesion();
			// parent already includes this region's own lesion, so dividing 1-parent by 1-lesion
			// strips it out and leaves only the ancestors' share.
			double parentOnly = (1-parent)/(1-lesion);
			parentOnly = 1-parentOnly;
			// With lesion 1 both factors are 0 and the division gives NaN; the full cumulative
			// value is used instead.
			if (Double.isNaN(parentOnly)) parentOnly = parent;
			// Combines the two as independent events, 1-(1-child)(1-parentOnly); own lesion 0 with
			// one unlesioned parent at 0.5 gives 0.5.
			double q = child + parentOnly*(1-child);
			if (Double.isNaN(q)) throw new IllegalStateException("Bad lesion value in "+this.friendlyName);
			return q;
		}
		
		/**
		 * Applies a lesion, recalculating the overall lesion
		 */
		public void setLesion(double qq) {
			this.lesion = qq;
			for (int i=0; i<content.size(); i++) {
				Region r = (Region) content.get(i);
				// In averaging mode the same value is pushed down through all descendants;
				// otherwise only the direct contents are reset to 0.
				if (AVERAGE) r.setLesion(qq);
				else r.lesion = 0; 
			}
			for (int i=0; i<parents.size(); i++) {
				Region r = (Region) parents.get(i);
				// Direct parents are reset only outside averaging mode, so their values are not
				// compounded with this region's in getLesion.
				if (!AVERAGE) r.lesion = 0; 
			}
			
			// Schedule a recalculation of all regions.
			data.recalculate();
		}
		
		/**
		 * Lesion of the contents, either averaged or combined as
		 * independent probabilities depending on AVERAGE.
		 */
		protected double getAverageChildLesion() {
			// A leaf reports its own lesion.
			if (content.size() == 0) return lesion;
			double t = 0; 
			double p = 1;
			for (int i=0; i<content.size(); i++) {
				double cl = ((Region)content.get(i)).getAverageChildLesion();
				t += cl; 
				p *= 1-cl;
			}
			t /= content.size(); 
			t = Math.min(1, t);
			t += (1-t)*lesion;
			p *= (1-lesion);
			// Children lesioned 0.5 and 0 under an unlesioned region give 0.25 when averaging, and
			// 1-(0.5 × 1) = 0.5 otherwise.
			if (AVERAGE) return t;
			else return 1-p;
			
		}
		
		protected double getCumulativeParentLesion() {
			// Result is 1-(1-lesion)×∏(1-ancestor value); own 0.2 under a parent at 0.5 gives
			// 1-0.8 × 0.5 = 0.6.
			double t = 1-lesion;
			for (int i=0; i<parents.size(); i++) {
				t *= 1-((Region)parents.get(i)).getCumulativeParentLesion();
			}
			t = Math.max(0, Math.min(1, t));
			return 1-t;
		}
		
		/**
		 * Connect this to another region
		 * @param l 'c' content, 'i' input, 'v' via/relay
		 */
		public void connectTo(Region r, char l) {
			// Each link is stored on both ends: content pairs with parents, input with output, via
			// with thru. Other characters are ignored, and repeated calls add duplicates.
			switch (l) {
				case 'c': {
					content.add(r);
					r.parents.add(this);
				} break;
				case 'i': {
					input.add(r);
					r.output.add(this);
				} break;
				case 'v': {
					via.add(r);
					r.thru.add(this);
				} break;
			}
		}
		
		public int compareTo(Object o) {
			// Case-sensitive ordering by raw name.
			return name.compareTo(((Region)o).name);
		}
		
		public String getHypertextDescription() {
			String s = "";
			if (synonyms.size()>0) {
				s += "<b>Synonyms: </b>";
				for (int i=0; i<synonyms.size(); i++) {
					if (i>0) s += ", ";
					s += NeurologyMainPanel.friendlyName((String)synonyms.get(i));
				}
				s += "\n<BR>";
			}
			// Each list that has entries ends with "\n<BR>", so the final strip leaves a trailing
			// newline.
			s += listOfRegionLinks("Consists of: ", content);
			s += listOfRegionLinks("Is part of: ", parents);
			s += listOfRegionLinks("Receives input from: ", input);
			s += listOfRegionLinks("Input comes via: ", via);
			s += listOfRegionLinks("Sends output to: ", output);
			s += listOfRegionLinks("Conveys information to: ", thru);
			// Remove last newline
			if (s.endsWith("<BR>")) s = s.substring(0, s.length()-4);
			return s;
		}
		
		String listOfRegionLinks(String title, Vector items) {
			String s = "";
			if (items.size()>0) {
				s += "<B>"+title+"</B>";
				for (int i=0; i<items.size(); i++) {
					if (i>0) s +=", ";
					Region r = ((Region)items.get(i));
					// Uses the region's own lesion rather than getLesion; 0.5 gives digit 7 and
					// "#007700", 1 gives "#00ff00", 0 gives black.
					int lescol = (int)Math.min(15,Math.max(0, 15*r.lesion));
					String lescolstr = Integer.toHexString(lescol);
					String colstr = "#00"+lescolstr+lescolstr+"00";
					// The link target is the raw region name, which findRegion can resolve.
					s += "<A HREF="+r.name+"><font color='"+colstr+"'>"+r.friendlyName+"</font></A>";
				}
				s += "\n<BR>";
			}
			return s;
		}

		public String getAbbreviatedName() {
			// Whole hyphen-separated words are looked up in abbreviations, so "optic-nerve-left"
			// becomes "Optic n. L".
			String[] parts = name.split("-");
			StringBuffer sb = new StringBuffer();
			for (int i=0; i<parts.length; i++) {
				for (int j=0; j<abbreviations.length; j++) {
					if (parts[i].equals(abbreviations[j][0])) {
						parts[i] = abbreviations[j][1];
					}
				}
				// Only the first word is capitalised, after any abbreviation is applied.
				if (i==0) parts[i] = Character.toUpperCase(parts[i].charAt(0))
					+parts[i].substring(1);
				if (i>0) sb.append(' ');
				sb.append(parts[i]);
					
			}
			return sb.toString();
				
		}
		
		public boolean isIn(Region region) {
			// True when region is this or any ancestor reached through parents.
			if (region == this) return true;
			for (int i=0; i<parents.size(); i++) {
				if (((Region)parents.get(i)).isIn(region)) return true;
			}
			return false;
		}
		public boolean contains(Region region) {
			// True when region is this or any descendant reached through contents.
			if (region == this) return true;
			for (int i=0; i<content.size(); i++) {
				if (((Region)content.get(i)).contains(region)) return true;
			}
			return false;
		}

	} // region
	
	public Action clearAllLesionsAction = new AbstractAction("Clear all lesions") {
		public void actionPerformed(ActionEvent e) {
			for (int i=0; i<regions.size(); i++) {
				Region r = (Region) regions.get(i);
				// Sets the fields directly rather than through setLesion, so only one
				// recalculation is requested.
				r.lesion=0;
			}
			recalculate();
		}
	};
	
	/**
	 * Matched case-sensitively against whole words only.
	 */
	String abbreviations[][] = new String[][] {
		{"nucleus", "nuc."},
		{"nuclei", "nn."},
		{"nerve", "n."},
		{"third", "3rd"},
		{"fourth", "4th"},
		{"artery", "a."},
		{"left", "L"},
		{"right", "R"},
		{"muscle", "m"},
		{"anterior", "ant."}, 
		{"posterior", "post."}, 
		{"abductor", "abd."},
		{"adductor", "add."},
		{"pollicis", "poll."},
		{"opponens", "opp."},
		{"receptor", "r."},
		{"superior", "sup."},
		{"inferior", "inf."},
		{"corticospinal", "corticosp."},
	};

	public Region[] getMatchingRegions(String text) {
		// A set, so a region matched by more than one of its names appears once; the array order
		// is unspecified.
		HashSet found = new HashSet();
		// The text is used as a regular-expression fragment inside ".*….*", so a match anywhere in
		// a name counts, and special characters act as pattern syntax.
		Pattern pattern = Pattern.compile(".*"+text+".*", Pattern.CASE_INSENSITIVE);
		for (int i=0; i<regions.size(); i++) {
			Region region = (Region) regions.get(i);
			if (pattern.matcher(region.name).matches()) found.add(region);
			if (pattern.matcher(region.friendlyName).matches()) found.add(region);
			if (pattern.matcher(region.getAbbreviatedName()).matches()) found.add(region);
		}
		Region[] regionArray = new Region[found.size()];
		regionArray = (Region[])found.toArray(regionArray);
		return regionArray;
	}
	
}
