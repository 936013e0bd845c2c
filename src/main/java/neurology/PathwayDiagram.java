/*
 * Builds and draws a diagram of the pathways around the selected region. It uses nested Box panels
 * on a GridBagLayout grid: inputs go in columns to the left, outputs to the right, and contents or
 * parents nest inside one another, following links a fixed number of levels out from the root. A
 * selection change starts a background rebuild through DiagramUpdater, which merges overlapping
 * requests. Each rebuild shares two pieces of state while it runs: boxes records every Box
 * created, and columnnums tracks the next free row of each column. After the layout is validated,
 * paint draws an arrow from each box to every box whose region lists it as an input. A popup menu
 * can hold the diagram, which leaves the boxes as they are and refreshes only the colours.
 */
package neurology;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Graphics;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.SystemColor;
import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.border.BevelBorder;

import neurology.CNSData.Region;

public class PathwayDiagram extends JPanel implements MouseListener {

	int NC = 25; // number of columns
	/**
	 * NL is the depth given to the root's create, so links are followed NL levels out from the
	 * selected region; a hidden region does not use up a level.
	 */
	int NL = 3;
	int SC = 6; // starting column

	/**
	 * Overriding setSelectedRegion makes every selection change start a diagram rebuild, including
	 * a click on a box label through Box.mouseClicked.
	 */
	Selection selection = new Selection() {
		public void setSelectedRegion(Region r) {
			super.setSelectedRegion(r);
			updateDiagram(r);
		}
	};

	/**
	 * When true, updateDiagramImpl keeps the current boxes and only refreshes the lesion colours;
	 * the "Hold diagram" popup item sets it.
	 */
	boolean holdDiagram = false;

	/**
	 * Each call stores the region in the one shared updater and starts a new thread. The updater's
	 * run lets only one rebuild loop proceed at a time, and the loop draws whichever region was
	 * stored last.
	 */
	public void updateDiagram(Region r) {
		diagramUpdater.region = r;
		new Thread(diagramUpdater).start();
	}

	DiagramUpdater diagramUpdater = new DiagramUpdater();

	class DiagramUpdater implements Runnable {

		// for sync
		boolean reinvoke = false;
		/**
		 * running is true while some thread is inside the rebuild loop; reinvoke records that
		 * another request arrived during a pass. Both flags are checked and set under the
		 * updater's monitor.
		 */
		boolean running = false;

		Region region;

		public void run() {
			// A thread that finds running already set only raises reinvoke and returns. For
			// example, three quick selections start three threads: the first one rebuilds, the
			// other two only set reinvoke, and the first thread then makes one more pass using the
			// newest region.
			synchronized (this) {
				reinvoke = true;
				if (running) {
					return;
				}
				running = true;
			}
			while (running) {
				// This is cleared before the pass, so a request that arrives during
				// updateDiagramImpl sets it back to true and forces another pass.
				reinvoke = false;

				// end sync stuff

				try {
					// Exceptions are printed and swallowed so the loop still reaches the reinvoke
					// check and clears running; otherwise running would stay true and every later
					// request would return at once.
					updateDiagramImpl(region);
				} catch (Exception e) {
					e.printStackTrace();
				}

				synchronized (this) {
					running = reinvoke;
				}
			}

			// Layout and repaint run once, after the last pass, so the constraints changed during
			// the build take effect before paint reads the new bounds for the arrows.
			invalidate();
			validate();
			repaint();
		}

	}

	/**
	 * columnnums[x] is the next free row in column x of the top-level grid. Content and parent
	 * placement add row spans to it, so it counts rows rather than boxes.
	 */
	int[] columnnums;

	/**
	 * boxes must be emptied first, because find and findOrCreate would otherwise reuse boxes left
	 * over from the previous region.
	 */
	private void updateDiagramImpl(Region r) {
		if (!holdDiagram) {
			removeAll();
			boxes = new Vector();

			if (r != null) {
				if (DEBUG) {
					System.out.println("----start");
				}

				columnnums = new int[NC];

				Box b = new Box(r);
				// The root is placed at (SC, 0) only when displaySelfFirst is set or it has no
				// links. Otherwise a neighbour's pass places it: for instance, an input's create
				// places its outputs, which include the root, back in column SC.
				if (displaySelfFirst || r.input.size() + r.output.size() == 0) {
					b.gbc.gridx = SC;
					b.gbc.gridy = 0;
					columnnums[b.gbc.gridx]++;
					if (DEBUG) {
						System.out.println("added root " + r + " at " + b.gbc.gridx + ", "
								+ b.gbc.gridy);
					}
					add(b, b.gbc);
					b.added = true;
				}

				// This runs whether or not the root was placed, so a root left unadded still has
				// its links expanded.
				b.create(NL, SC);
			}
		}

		// This also runs while the diagram is held, so lesion colours and the selection highlight
		// stay current.
		update();
	}

	public void updateDiagram() {
		updateDiagram(selection.getSelectedRegion());
	}

	/**
	 * The Box constructor adds each new box here, whether or not it is ever placed on screen.
	 */
	Vector boxes = new Vector();

	GridBagLayout gbl;

	/**
	 * Arrows are drawn after super.paint has painted the boxes, so the arrow lines appear on top
	 * of them.
	 */
	public void paint(Graphics g) {
		super.paint(g);
		for (int i = 0; i < boxes.size(); i++) {
			Box b = (Box) boxes.get(i);
			if (b == null)
				continue;
			Vector in = b.getExistingInputs();
			if (in == null)
				continue;
			for (int j = 0; j < in.size(); j++) {
				Box b2 = (Box) in.get(j);
				b2.arrowTo(g, b);
			}
		}
	}

	/**
	 * Top-level placements pass through here. A hidden box is skipped, and a box is refused and
	 * marked hidden when the panel height divided by its row is under 18 pixels. For example, a
	 * height of 300 and gridy 20 give 15, so that box is hidden. Before the first layout the
	 * height is 0, so every row above 0 is refused. Callers check getParent() after this call to
	 * learn whether the box was placed.
	 */
	public void add(Component b, Object constraints) {
		if ((b instanceof Box) && ((Box) b).hidden) {
			return;
		}

		int n = ((GridBagConstraints) constraints).gridy;
		if (n > 0 && (getHeight() / n) < 18) {
			if (DEBUG) {
				System.out.println(">" + n + " items in column "
						+ ((GridBagConstraints) constraints).gridx);
			}

			((Box) b).hidden = true;
			return;
		}

		super.add(b, constraints);
	}

	/**
	 * Display options: vias in their own columns, hidden regions, nested contents, enclosing
	 * parents, a forced root position, and thru regions.
	 */
	boolean showVia = false;
	boolean showHidden = false;
	boolean showContents = true;
	boolean showParents = true;
	boolean displaySelfFirst = false;

	boolean showCarries = false;

	/**
	 * While false, arrowTo skips bending its lines through via boxes.
	 */
	boolean test_wires = false;

	public static final boolean DEBUG = true;

	/**
	 * For a box whose region is hidden, returns the box of the first parent region that has a box,
	 * climbing further while that parent is also hidden. If no parent has a box, b itself is
	 * returned. Arrows therefore end on a visible enclosing box.
	 */
	Box displayed(Box b) {
		if (!b.region.hidden) {
			return b;
		}
		for (int i = 0; i < b.region.parents.size(); i++) {
			Box b2 = find((Region) b.region.parents.get(i));
			if (b2 == null)
				continue;
			else if (b2.region.hidden) {
				return displayed(b2);
			} else
				return b2;

		}
		return b;
	}

	Box find(Region r) {
		for (int i = 0; i < boxes.size(); i++) {
			Box b = (Box) boxes.get(i);
			if (b.region == r)
				return b;
		}
		return null;
	}

	/**
	 * A new Box registers itself in boxes, so a later lookup for the same region returns this same
	 * box while it stays in the list.
	 */
	Box findOrCreate(Region r) {
		Box b = find(r);
		if (b == null)
			b = new Box(r);
		return b;
	}

	/**
	 * The selected region is shown pink. Other boxes are coloured by lesion, clamped to [0, 1], so
	 * 1.7 is treated as 1. A lesion of 0 or less clears the background.
	 */
	public void updateLesions() {
		// this should happen whenever the update happens
		Region sel = selection.getSelectedRegion();

		for (int i = 0; i < boxes.size(); i++) {
			Box b = (Box) boxes.get(i);
			if (b.region == sel)
				b.setBackground(new Color(0xffc0c0));
			else {
				double lesion = Math.max(0, Math.min(1, b.region.getLesion()));
				if (lesion > 0) {
					b.setBackground(NeurologyMainPanel.getLesionColor(lesion));
				} else
					b.setBackground(null);
			}
		}
	}

	public void update() {
		updateLesions();
		repaint();
	}

	/**
	 * Shows one region as a bevelled panel with its own GridBagLayout, holding its label and any
	 * boxes nested inside it.
	 */
	class Box extends JPanel implements MouseListener {
		Region region;
		Vector in, out;
		boolean added = false;

		JLabel label = new JLabel();

		/**
		 * Used for nesting. It skips hidden-region boxes unless showHidden is set and, unlike the
		 * diagram's add, has no height check.
		 */
		public void add(Component b, Object obj) {
			if (b instanceof Box) {
				Box bb = (Box) b;
				if (bb.region.hidden && !showHidden)
					return;
			}

			super.add(b, obj);
		}

		Box(Region r) {
			boxes.add(this);
			region = r;
			// Set here from the region; the diagram's add may also set it later when rows run out.
			hidden = region.hidden && !showHidden;
			setLayout(new GridBagLayout());
			// This highlight can be replaced later by the colours that updateLesions applies.
			if (selection.getSelectedRegion() == region)
				setBackground(SystemColor.textHighlight);
			label.setText(r.getAbbreviatedName());
			label.setToolTipText(r.getFriendlyName());
			add(label);

			setBorder(BorderFactory.createBevelBorder(BevelBorder.RAISED));
			// The listener sits on the label, so a click on a region's name selects that region
			// even when its box is nested inside another box.
			label.addMouseListener(this);
			label.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
		}

		/**
		 * These getters return null for an empty list. getBoxes creates boxes for unseen regions,
		 * so calling one registers boxes in boxes even if they are never placed.
		 */
		Vector getInputs() {
			if (region.input.size() > 0)
				return getBoxes(region.input);
			else
				return null;
		}

		Vector getOutputs() {
			if (region.output.size() > 0)
				return getBoxes(region.output);
			else
				return null;
		}

		Vector getContents() {
			if (region.content.size() > 0)
				return getBoxes(region.content);
			else
				return null;
		}

		Vector getParents() {
			if (region.parents.size() > 0)
				return getBoxes(region.parents);
			else
				return null;
		}

		Vector getCarries() {
			if (region.thru.size() > 0)
				return getBoxes(region.thru);
			else
				return null;
		}

		/**
		 * Unlike getInputs, this creates no boxes: it collects only existing boxes whose region is
		 * an input, and returns an empty Vector rather than null.
		 */
		Vector getExistingInputs() {
			Vector v = new Vector();
			for (int i = 0; i < boxes.size(); i++) {
				Box b = (Box) boxes.get(i);
				Vector in = region.input;
				if (in.contains(b.region)) {
					v.add(b);
				}
			}
			return v;
		}

		Vector getVia() {
			if (region.via.size() > 0)
				return getBoxes(region.via);
			else
				return null;
		}

		Vector getBoxes(Vector regions) {
			Vector v = new Vector();
			for (int i = 0; i < regions.size(); i++) {
				Region r = (Region) regions.get(i);
				Box b = findOrCreate(r);
				v.add(b);
			}
			return v;
		}

		/**
		 * Half-size of the arrowhead in pixels.
		 */
		int d = 5;

		boolean hidden;

		void arrowTo(Graphics g, Box b) {
			Rectangle r = displayed(this).getAbsBounds();
			Rectangle r2 = displayed(b).getAbsBounds();

			Point from = new Point(r.x + r.width, r.y + r.height / 2);

			if (from.x == 0 && from.y == 0) {
				if (DEBUG) {
					System.out.println(region + " box (from) has invalid location");
				}
				return;
			}

			if (r2.x == 0 && r2.y == 0) {
				if (DEBUG) {
					System.out.println(b.region + " (displayed "
							+ displayed(b).region + ") (to) has invalid location");
				}
				return;
			}

			for (int i = b.region.via.size() - 1; i >= 0; i--) {
				Box bv = find((Region) b.region.via.get(i));
				if (bv == null)
					continue;
				Rectangle rv = displayed(bv).getAbsBounds();
				if (!test_wires)
					continue;
				if (bv.wiresTo == null) {
					if (DEBUG) {
						System.out.println("Error: via " + bv.region
								+ " (from " + region + ") has no wires");
					}
				} else {
					int wireidx = bv.wiresTo.indexOf(b);
					if (wireidx < 0) {
						if (DEBUG) {
							System.out.println("Error: via " + bv.region
									+ " (from " + region + ") was not added");
						}
					}
					Point to = new Point(rv.x + rv.width / 2, rv.y + 3 + 3
							* wireidx);

					if (rv.x != 0 || rv.y != 0) {
						g.drawLine(from.x, from.y, to.x, to.y);
						from = to;
					}
				}
			}

			g.drawLine(from.x, from.y, r2.x, r2.y + r2.height / 2);
			g.drawLine(r2.x - d, r2.y + r2.height / 2 - d, r2.x, r2.y
					+ r2.height / 2);
			g.drawLine(r2.x - d, r2.y + r2.height / 2 + d, r2.x, r2.y
					+ r2.height / 2);

		}

		/**
		 * Adds the offsets of enclosing boxes, because paint draws in the diagram's coordinates
		 * while getBounds is relative to the direct parent.
		 */
		Rectangle getAbsBounds() {
			if (getParent() instanceof Box) {
				Rectangle pb = ((Box) getParent()).getAbsBounds();
				Rectangle a = getBounds();
				a.translate(pb.x, pb.y);
				return a;
			} else {
				return getBounds();
			}
		}

		// column of the outermost box that contains this one
		public int getColumn() {
			// Climbs the nesting to the top-level box, whose gridx is the diagram column; it
			// throws if the box or one of its ancestors has no parent.
			if (getParent() == null)
				throw new IllegalStateException(
						"getColumn called on " + region + ", but not displayed");
			if (getParent() instanceof PathwayDiagram)
				return gbc.gridx;
			return ((Box) getParent()).getColumn();
		}

		/**
		 * Rows this box needs: 0 when hidden, the component count when below 2 (a lone label gives
		 * 1), otherwise 1 for itself plus the count of each nested box. A label with two leaf
		 * boxes gives 1 + 1 + 1 = 3.
		 */
		int countAllDisplayedChildren() {
			if (hidden)
				return 0;
			int cc = getComponentCount();
			if (cc < 2)
				return cc;
			else {
				// boxes display at least 1 for themselves
				int a = 1;
				for (int i = 0; i < cc; i++) {
					Component c = getComponent(i);
					if (c instanceof Box) {
						Box b = (Box) c;
						a += b.countAllDisplayedChildren();
					}
				}
				return a;
			}

		}

		/**
		 * A single cell that fills both ways, with 15-pixel left and right insets that leave a gap
		 * between columns for the arrows.
		 */
		GridBagConstraints gbc = new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0,
				GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(
						0, 15, 0, 15), 2, 0);

		/**
		 * The deepest depth create has run with; ensureCreatedToDepth compares against it to avoid
		 * expanding a box twice.
		 */
		int createdDepth = 0;

		void ensureCreatedToDepth(int depth, int startx) {
			if (createdDepth >= depth)
				return;
			create(depth, startx);
		}

		/**
		 * Expands links in this order: inputs, vias, outputs, contents, the first parent, then
		 * carries. An unplaced neighbour goes to the next free row of its column and is created
		 * with depth - 1. An already placed neighbour is only deepened through
		 * ensureCreatedToDepth.
		 */
		void create(int depth, int startx) {
			// A hidden region gives its depth back, so its neighbours are expanded as if it were
			// not there.
			if (region.hidden && !showHidden) {
				depth++;
			}
			createdDepth = depth;

			if (depth == 0)
				return;
			Vector v;

			// -----------------
			// add for input
			// -----------------
			// Column 0 has no column to its left for inputs.
			v = startx > 0 ? getInputs() : null;
			if (v != null) {
				if (gbc.gridheight < v.size())
					gbc.gridheight = v.size();
				for (int i = 0; i < v.size(); i++) {
					Box b = (Box) v.get(i);

					// An unplaced input goes to the bottom of column startx - 1, and the row
					// counter grows only if add accepted it. It is marked added even when refused,
					// so it is not tried again in this rebuild.
					if (!b.added) {
						b.gbc.gridx = startx - 1;
						b.gbc.gridy = columnnums[startx - 1];
						PathwayDiagram.this.add(b, b.gbc);
						if (b.getParent() != null) {
							columnnums[startx - 1]++;
							if (DEBUG) {
								System.out.println("added input " + b.region + " at " + b.gbc.gridx + ", "
										+ b.gbc.gridy);
							}
						}
						b.added = true;
						b.create(depth - 1, startx - 1);
					} else {
						b.ensureCreatedToDepth(depth - 1, startx - 1);
					}
				}
			}

			// nstartx is the column reached after any vias, so outputs land to the right of them.
			// For example, startx 6 with two new vias puts them in columns 7 and 8 and the outputs
			// in 9.
			int nstartx = startx;

			// -----------------
			// add for via
			// -----------------
			if (showVia) {
				v = getVia();
				if (v != null) {
					for (int i = 0; i < v.size(); i++) {
						Box b = (Box) v.get(i);
						// A via that is already placed, or one that has no column left, is only
						// expanded in the current column.
						if (b.added || nstartx >= NC) {
							b.ensureCreatedToDepth(depth - 1, nstartx);
						} else {
							nstartx++;
							b.gbc.gridx = nstartx;
							b.gbc.gridy = columnnums[nstartx];
							PathwayDiagram.this.add(b, b.gbc);
							if (b.getParent() != null) {
								columnnums[nstartx]++;
								if (DEBUG) {
									System.out.println("added via " + b.region + " at " + b.gbc.gridx + ", "
											+ b.gbc.gridy);
								}
							}
							b.added = true;
							b.create(depth - 1, nstartx);
						}
					}
				}
			}

			// -----------------
			// add for output
			// -----------------
			v = getOutputs();
			if (v != null) {
				for (int i = 0; i < v.size(); i++) {
					Box b = (Box) v.get(i);
					// Outputs go one column right of this box or of its last via.
					if (!b.added) {
						b.gbc.gridx = nstartx + 1;
						b.gbc.gridy = columnnums[nstartx + 1];
						PathwayDiagram.this.add(b, b.gbc);
						if (b.getParent() != null) {
							columnnums[nstartx + 1]++;
							if (DEBUG) {
								System.out.println("added output " + b.region + " at " + b.gbc.gridx + ", "
										+ b.gbc.gridy);
							}
						}
						b.added = true;
						b.create(depth - 1, nstartx + 1);
					} else {
						b.ensureCreatedToDepth(depth - 1, nstartx + 1);
					}
				}
			}

			// -----------------
			// add for contents
			// -----------------
			v = getContents();
			if (v != null && showContents) {
				for (int i = 0; i < v.size(); i++) {
					Box b = (Box) v.get(i);

					if (!b.added) {
						// The label is component 0, so the first content nests at row 1, and each
						// later one goes below the existing components.
						b.gbc.gridy = getComponentCount();
						add(b, b.gbc);

						if (b.getParent() != null) {
							if (DEBUG) {
								System.out.println("added content "
										+ b.region + " into " + region + " at " + b.gbc.gridx + ", "
										+ b.gbc.gridy);
							}

							// shift everything below me down

							if (columnnums[nstartx] >= gbc.gridy + gbc.gridheight && getParent() != null) {
								for (int j = 0; j < getParent().getComponentCount(); j++) {
									Component c2 = getParent()
											.getComponent(j);
									GridBagConstraints gbc1 = gbl.getConstraints(c2);
									if (gbc1.gridx == nstartx && gbc1.gridy >= gbc.gridy) {
										// not this item or below
										// -- ?? what if we will have siblings?

										if (this == c2)
											continue;
										gbc1.gridy++;
										gbl.setConstraints(c2, gbc1);
										if (DEBUG) {
											System.out.println("shifed "
													+ ((Box) c2).region
													+ " down to " + gbc1.gridx + ", "
													+ gbc1.gridy);
										}
									}
								}
							}

							// setConstraints is needed because GridBagLayout keeps its own copy of
							// the constraints; changing gbc alone would not resize the box.
							gbc.gridheight++;

							gbl.setConstraints(this, gbc);

							columnnums[startx] += (b.gbc.gridheight);
							if (DEBUG) {
								System.out.println("resized " + region + " up to "
										+ gbc.gridheight + " at " + gbc.gridx + ", " + gbc.gridy);
							}
						}

						b.added = true;
						b.create(depth - 1, startx);
					} else {
						// move a box already placed in the diagram into this one

						if (b.getParent() == PathwayDiagram.this) {
							Container op = b.getParent();
							if (op != null) {
								columnnums[b.getColumn()] -= b.gbc.gridheight;

								op.remove(b);
								b.gbc.gridx = 0;
								b.gbc.gridy = columnnums[getColumn()];
								add(b, b.gbc);
								if (b.getParent() != null) {
									columnnums[getColumn()] += b.gbc.gridheight;
									if (DEBUG) {
										System.out.println(
												"placed " + b.region + " into " + region + " sz " + gbc.gridheight
														+ " at " + gbc.gridx + ", " + gbc.gridy);
									}
								}
							}

							b.ensureCreatedToDepth(depth - 1, startx);
						}
					}
				}
			}

			// -----------------------
			// add for parents (!!)
			// -----------------------
			v = getParents();
			if (v != null && showParents) {
				// Only the first parent is used. Other parents that were not placed are dropped
				// from boxes, so paint and find ignore them.
				if (v.size() > 1) {
					if (DEBUG) {
						System.out.println("item "
								+ region + " has " + v.size() + " parents:");

						for (int i = 0; i < v.size(); i++) {
							System.out.println(" - " + ((Box) v.get(i)).region.name);
						}
					}

					for (int i = 1; i < v.size(); i++) {
						Box b = (Box) v.get(i);
						if (!b.added) {
							boxes.remove(b);
						}
					}
				}

				for (int i = 0; i < 1; i++) {
					Box b = (Box) v.get(i);
					if (getParent() == b)
						continue;

					// A new parent takes this box's column, at this box's row if it has a parent
					// and at the column's next row otherwise. Its span is the sum of both
					// displayed counts; a lone parent label plus this box gives 2, so the column
					// grows by 2 - 1 = 1. This box then moves inside the parent.
					if (!b.added) {
						if (getParent() != null) {
							b.gbc.gridx = startx;
							b.gbc.gridy = gbc.gridy;
							b.gbc.gridheight = b.countAllDisplayedChildren()
									+ countAllDisplayedChildren();
						} else {
							b.gbc.gridx = startx;
							b.gbc.gridy = columnnums[startx];
							b.gbc.gridheight = b.countAllDisplayedChildren()
									+ countAllDisplayedChildren();
						}

						PathwayDiagram.this.add(b, b.gbc);

						if (b.getParent() != null) {
							columnnums[startx] += b.gbc.gridheight
									- gbc.gridheight;
							if (DEBUG) {
								System.out.println("added parent "
										+ b.region + " of " + region + " at " + b.gbc.gridx + ", "
										+ b.gbc.gridy + ", h=" + b.gbc.gridheight);
							}
						}
						b.added = true;

						PathwayDiagram.this.remove(this);

						gbc.gridx = 0;
						gbc.gridy = b.countAllDisplayedChildren();
						b.add(this, gbc);

						if (getParent() != null) {
							if (DEBUG) {
								System.out.println(
										"put " + region + " into " + b.region + " at " + gbc.gridx + ", " + gbc.gridy
												+ ", h=" + gbc.gridheight);
							}
						}

						b.create(depth - 1, startx);
					} else {
						// If the parent is already placed, this box moves inside it, and the
						// parent grows one row with its constraints reapplied.
						PathwayDiagram.this.remove(this);

						gbc.gridx = 0;
						gbc.gridy = b.countAllDisplayedChildren();
						b.add(this, gbc);

						if (getParent() != null) {
							b.gbc.gridheight++;
							gbl.setConstraints(b, b.gbc);

							if (DEBUG) {
								System.out.println("added child " + region
										+ " into " + b.region + " at " + gbc.gridx + ", " + gbc.gridy);
							}
						}

						// If the parent's column has rows below the parent, the other components
						// in that column at or below it are shifted down one.
						if (columnnums[b.gbc.gridx] >= b.gbc.gridy
								+ b.gbc.gridheight
								&& b.getParent() != null) {
							// shift everything in b's column
							// below it down

							for (int j = 0; j < b.getParent().getComponentCount(); j++) {
								Component c2 = b.getParent()
										.getComponent(j);
								GridBagConstraints gbc1 = gbl.getConstraints(c2);
								if (gbc1.gridx == b.gbc.gridx && gbc1.gridy >= b.gbc.gridy) {
									// not this item or below
									// -- ?? what if we will have siblings?

									if (b == c2)
										continue;
									gbc1.gridy++;
									gbl.setConstraints(c2, gbc1);
									if (DEBUG) {
										System.out.println(
												"shifed "
														+ ((Box) c2).region + " down to " + gbc1.gridx + ", "
														+ gbc1.gridy);
									}
								}
							}

						}

						b.ensureCreatedToDepth(depth - 1, startx);
					}
				}
			}

			// -----------------
			// add for the carries
			// -----------------

			if (showCarries) {
				v = getCarries();
				if (v != null) {
					numCarries += v.size();

					wiresTo = new Vector();

					Vector toCreateLeft = new Vector(),
							toCreateRight = new Vector();

					for (int i = 0; i < v.size(); i++) {
						Box b1 = (Box) v.get(i);

						Vector v2 = startx > 0 ? b1.getInputs() : null;
						if (!b1.added) {
							b1.gbc.gridx = startx + 1;
							b1.gbc.gridy = columnnums[startx + 1];
							PathwayDiagram.this.add(b1, b1.gbc);
							if (b1.getParent() != null) {
								if (DEBUG) {
									System.out.println("added via dest " + b1.region + " of " + region + " at "
											+ b1.gbc.gridx + ", " + b1.gbc.gridy);
								}
								columnnums[startx + 1]++;
							}
							b1.added = true;
							b1.createdDepth = depth - 1;
							toCreateLeft.add(b1);
						}

						for (int j = 0; v2 != null && j < v2.size(); j++) {
							Box b2 = (Box) v2.get(j);
							if (!b2.added) {
								b2.gbc.gridx = startx - 1;
								b2.gbc.gridy = columnnums[startx - 1];
								PathwayDiagram.this.add(b2, b2.gbc);
								if (b2.getParent() != null) {
									if (DEBUG) {
										System.out.println("added via src " + b2.region + " of " + region + " at "
												+ b2.gbc.gridx + ", " + b2.gbc.gridy);
									}
									columnnums[startx - 1]++;
								}
								b2.added = true;
								b2.createdDepth = depth - 1;
								toCreateRight.add(b2);
							}
						}

						wiresTo.add(b1);
					}

					for (int i = 0; i < toCreateLeft.size(); i++) {
						Box b1 = (Box) toCreateLeft.get(i);
						b1.create(depth - 1, startx + 1);
					}

					for (int i = 0; i < toCreateRight.size(); i++) {
						Box b2 = (Box) toCreateRight.get(i);
						b2.create(depth - 1, startx - 1);
					}

					Container par = getParent();
					if (par != null) {
						// Removing and re-adding with gbc makes the parent take up this box's
						// changed constraints.
						par.remove(this);

						par.add(this, gbc);

						System.out.println("moved " + region + " to " + gbc.gridx + ", "
								+ gbc.gridy + ", ht " + gbc.gridheight);
					}

					return;
				}
			}

		}

		/**
		 * A running total of thru regions seen across create calls on this box.
		 */
		int numCarries = 0;

		Vector wiresTo;

		/**
		 * The guard avoids a rebuild when the clicked region is already selected.
		 */
		public void mouseClicked(MouseEvent e) {
			if (selection.getSelectedRegion() != region)
				selection.setSelectedRegion(region);
		}

		public void mousePressed(MouseEvent e) {
		}

		public void mouseReleased(MouseEvent e) {
		}

		public void mouseEntered(MouseEvent e) {
		}

		public void mouseExited(MouseEvent e) {
		}

	}

	/**
	 * holdDiagram takes the value that OptionsPanel.getBoolean reads from the event.
	 */
	Action holdDiagramAction = new AbstractAction("Hold diagram") {
		{
			putValue(Action.SHORT_DESCRIPTION,
					"Keep diagram despite changes in selection");
		}

		public void actionPerformed(ActionEvent e) {
			holdDiagram = OptionsPanel.getBoolean(e);
		}
	};

	/**
	 * The popup trigger is checked on press, release and click, because platforms differ in which
	 * of these mouse events is the trigger.
	 */
	public void mousePressed(MouseEvent e) {
		if (e.isPopupTrigger())
			popup(e.getPoint());
	}

	public void mouseReleased(MouseEvent e) {
		if (e.isPopupTrigger())
			popup(e.getPoint());

	}

	public void mouseClicked(MouseEvent e) {
		if (e.isPopupTrigger())
			popup(e.getPoint());
	}

	public void mouseEntered(MouseEvent e) {
	}

	public void mouseExited(MouseEvent e) {
	}

	JPopupMenu popupMenu = new JPopupMenu();

	JCheckBoxMenuItem option = new JCheckBoxMenuItem();

	public PathwayDiagram() {
		super();
		// gbl is kept in a field because create reads and rewrites constraints through it.
		gbl = new GridBagLayout();
		setLayout(gbl);
		option.setAction(holdDiagramAction);
		popupMenu.add(option);
		addMouseListener(this);
	}

	void popup(Point p) {
		// The checkbox is synced to holdDiagram before the menu is shown.
		option.setSelected(holdDiagram);
		popupMenu.show(this, p.x, p.y);
	}

}
