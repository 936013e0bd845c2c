/*
 * Edits one CNSData region: six lists show and change its links in each direction, while a
 * MasterImage and a PaintableSlice let the user draw the region's outline. setSelection swaps in
 * another region and refreshes the lists, asking first if links or painting have changed. Each
 * RList edits the region's vector for its direction together with the reverse link on the other
 * region, and sets editedConnections. When the panel leaves its ancestor hierarchy, the slice
 * saves the painted region, passing on whether links changed.
 */
package neurology;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.Toolkit;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.StringSelection;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.net.URL;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.DefaultComboBoxModel;
import javax.swing.DefaultListModel;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.border.EtchedBorder;
import javax.swing.event.AncestorEvent;
import javax.swing.event.AncestorListener;

public class RegionEditor extends JPanel {
  CNSData.Region region;

  public void setSelection(CNSData.Region r) {
    // The user is asked only when there are unsaved link edits or painting; choosing Cancel keeps
    // the current region.
    if (editedConnections | slice.hasPainted) {
      int choice= JOptionPane.showConfirmDialog(this,
	"Changes will be lost if selecting "+r+" instead of "+region,"Warning",
	JOptionPane.OK_CANCEL_OPTION);
      if (choice==JOptionPane.CANCEL_OPTION) return;
    }

    region= r;
    update();
    // Cleared after the lists are reloaded, so the new region starts with no pending link edits.
    editedConnections= false;
  }

  /**
   * MasterImage events go to the slice, and the slice starts on the main panel's selected region,
   * with hover painting and click selection turned off.
   */
  public RegionEditor(NeurologyMainPanel mainpanel, URL resource) {
    mi= new MasterImage(mainpanel);
    slice= new PaintableSlice(mainpanel,resource,mi);
    slice.setData(mainpanel.data);
    mi.addActionListener(slice);
    mi.setPreferredSize(new Dimension(100,400));
    slice.setPreferredSize(new Dimension(450,400));
    slice.paintHover= false;
    slice.canSelect= false;
    slice.selection.setSelectedRegion(mainpanel.selection.selection);

    // The lesion painting modes are relabelled so the same tools draw and erase the region's
    // outline.
    slice.sMOVE= "Move";
    slice.sLESION= "Draw region";
    slice.sUNLESION= "Erase region";

    slice.lesionModeMenuItem1.setText(slice.sMOVE);
    slice.lesionModeMenuItem2.setText(slice.sLESION);
    slice.lesionModeMenuItem3.setText(slice.sUNLESION);
    slice.popup.remove(slice.showlesionsCheckbox);

    // Detaches the shared clear-all-lesions action so this menu item no longer clears lesions in
    // the data.
    slice.clearAllLesionsMenuItem.removeActionListener(slice.data.clearAllLesionsAction);
    // Set after the action is gone, since removing it clears the text.
    slice.clearAllLesionsMenuItem.setText("Clear slice");
    slice.popup.add(revertAction);

    mi.findAndSelectRegion(mainpanel.selection.selection);
    
    this.setLayout(new BorderLayout());
    this.add(mainPanel,BorderLayout.WEST);
    this.add(lowerpanel,BorderLayout.CENTER);
    mainPanel.setPreferredSize(new Dimension(480,500));
    lowerpanel.add(mi);
    lowerpanel.add(slice);
    mainPanel.add(inputList);
    mainPanel.add(thruList);
    mainPanel.add(outputList);
    mainPanel.add(parentList);
    mainPanel.add(contentList);
    mainPanel.add(viaList);
    // When the slice's paintable image is created it is filled with the region's current outline.
    slice.addInitialisePaintableImageListener(initialisePaintableImage);
    this.addAncestorListener(closeListener);
  }

  Action revertAction= new AbstractAction("Revert slice") {
    public void actionPerformed(ActionEvent e) {
      drawOriginal();
    }
  };

  /**
   * Clears the slice, then fills the selected region's shape in white so the existing outline
   * starts out painted; with no matching map region the slice stays blank.
   */
  void drawOriginal() {
    SliceView.MapRegion r= slice.getRegion(slice.selection.getSelectedRegion());
    slice.clearBits();
    if (r!=null) {
      Graphics2D g= (Graphics2D)slice.paintableImage.getGraphics();
      g.setColor(Color.white);
      g.fill(r.p);
    }
    // Reset so that redrawing the original does not count as a user edit.
    slice.hasPainted= false;
  }

  ActionListener initialisePaintableImage= new ActionListener() {
    public void actionPerformed(ActionEvent e) {
      drawOriginal();
    }
  };

  // components
  JPanel mainPanel= new JPanel();
  JPanel lowerpanel= new JPanel();
  MasterImage mi;
  JPanel leftPanel= new JPanel();
  RList inputList= new RList(CNSData.Region.direction_INPUT,"Inputs from");
  RList outputList= new RList(CNSData.Region.direction_OUTPUT,"Outputs to");
  RList parentList= new RList(CNSData.Region.direction_PARENTS,"Parents");
  RList contentList= new RList(CNSData.Region.direction_CONTENTS,"Contents");
  RList viaList= new RList(CNSData.Region.direction_VIA,"Fibres via here, to");
  RList thruList= new RList(CNSData.Region.direction_THRU,"Inputs come via");
  PaintableSlice slice;
  /**
   * Set by any add, delete or reorder in the lists, then passed to savePaintedRegion on close.
   */
  boolean editedConnections= false;

  // editable list of the regions connected in one direction
  class RList extends JPanel implements MouseListener {
    /**
     * direction picks which of the region's link vectors this list shows and edits.
     */
    RList(int direction, String title) {
      this.setBorder(new EtchedBorder(EtchedBorder.LOWERED));
      this.setLayout(new BorderLayout());
      this.add(toppanel,BorderLayout.NORTH);
      toppanel.setLayout(new BorderLayout());
      toppanel.add(combo,BorderLayout.CENTER);
      toppanel.add(label,BorderLayout.NORTH);
      label.setText(title);
      this.add(scroll,BorderLayout.CENTER);
      scroll.getViewport().setView(list);
      combo.addActionListener(comboAL);
      combo.setEditable(true);
      list.setModel(model);
      this.setPreferredSize(new Dimension(210,140));
      this.direction= direction;
      list.addMouseListener(this);
      popup.add(copyAction);
      popup.add(deleteAction);
      popup.add(pasteAction);
      popup.addSeparator();
      popup.add(moveUpAction);
      popup.add(moveDownAction);
    }

    JComboBox combo= new JComboBox();
    JList list= new JList();
    JLabel label= new JLabel();
    DefaultListModel model= new DefaultListModel();
    JScrollPane scroll= new JScrollPane();
    int direction;
    JPanel toppanel= new JPanel();
    /**
     * True while the combo model is being replaced, so events fired by that replacement cannot add
     * a link.
     */
    boolean changing= false;

    ActionListener comboAL= new ActionListener() {
      public void actionPerformed(ActionEvent e) {
	// Enter on a changed text also fires "comboBoxChanged", which adds the link once.
	if ("comboBoxEdited".equals(e.getActionCommand())) return;
	// Typed text is matched against region names: with several matches the combo is reloaded with
	// them and the popup opens so one can be picked, which fires again with a single match; with
	// none, nothing is added.
	Object o= combo.getSelectedItem();
	if (o==null) return;
	// exact match?
	String s= combo.getSelectedItem().toString();
	// get list of possible matches
	CNSData.Region ex= null;
	if (region!=null) {
	  CNSData.Region[] rs= region.data.getMatchingRegions(s);
	  // show in popup, preferring an avaiable exact match?
	  if (rs.length>1) {
	    changing= true;
	    DefaultComboBoxModel cbm= new DefaultComboBoxModel(rs);
	    cbm.setSelectedItem(s);
	    combo.setModel(cbm);
	    combo.showPopup();
	    changing= false;
	  } else ex=  rs.length==1&!changing?rs[0]:null;
	}
	// select right item
        if (ex!=null) {
	  model.addElement(ex);
	  // The link is stored on both sides, the other region getting the opposite direction, so the
	  // two regions stay consistent.
	  region.getListOf(direction).add(ex);
	  ex.getListOf(region.oppositeDirection(direction)).add(region);
	  editedConnections= true;
	}
      }
    };

    /**
     * Rebuilds the shown list from the region's vector; a region must be selected.
     */
    public void updateFromSourceList() {
      // update list
      model.removeAllElements();
      Vector v= region.getListOf(direction);
      for (int i=0; i<v.size(); i++) {
	model.addElement(v.get(i));
      }
    }

    JPopupMenu popup= new JPopupMenu();

    /**
     * Platforms raise the popup trigger on different mouse events, so press, click and release
     * are all checked.
     */
    public void mouseClicked(MouseEvent e) {
      // Platforms raise the popup trigger on different events, so each handler checks it.
      if (e.isPopupTrigger()) {
	popup.show(list,e.getX(),e.getY());
      }
    }
    public void mouseEntered(MouseEvent e) {}
    public void mouseExited(MouseEvent e) {}
    public void mousePressed(MouseEvent e) {
      if (e.isPopupTrigger()) {
	popup.show(list,e.getX(),e.getY());
      }
    }
    public void mouseReleased(MouseEvent e) {
      if (e.isPopupTrigger()) {
	popup.show(list,e.getX(),e.getY());
      }
    }

    Action copyAction= new AbstractAction("Copy") {
      public void actionPerformed(ActionEvent e) {
	StringSelection selection= 
	  new StringSelection(list.getSelectedValue().toString());
	Toolkit.getDefaultToolkit().getSystemClipboard().setContents(selection,selection);
      }
    };

    Action pasteAction= new AbstractAction("Paste") {
      public void actionPerformed(ActionEvent e) {
	try {
	  // Fails into the catch when the clipboard holds no text.
	  String s= Toolkit.getDefaultToolkit().getSystemClipboard().getContents(null).getTransferData(DataFlavor.stringFlavor).toString();
	  combo.setSelectedItem(s);
	  // Calling the combo's own actionPerformed makes comboAL run the same name lookup as typed
	  // input.
	  combo.actionPerformed(new ActionEvent(combo,0,s));
	} catch (Exception x) {
	  x.printStackTrace();
	}
      }
    };

    Action deleteAction= new AbstractAction("Delete") {
      public void actionPerformed(ActionEvent e) {
	CNSData.Region r= (CNSData.Region)list.getSelectedValue();
	if (r!=null) {
	  // Both sides of the link are removed, matching how comboAL added them.
	  region.getListOf(direction).remove(r);
	  r.getListOf(r.oppositeDirection(direction)).remove(region);
	  editedConnections= true;
	  updateFromSourceList();
	}
      }
    };

    Action moveUpAction= new AbstractAction("Move up") {
      public void actionPerformed(ActionEvent e) {
	CNSData.Region r= (CNSData.Region)list.getSelectedValue();
	if (r!=null) {
	  Vector v= region.getListOf(direction);
	  int i= v.indexOf(r);
	  // The first entry cannot move up; the list is reloaded either way.
	  if (i>0) {
	    Object tmp= v.get(i-1);
	    v.setElementAt(r,i-1);
	    v.setElementAt(tmp,i);
	    editedConnections= true;
	  }
	  updateFromSourceList();
	}
      }
    };

    Action moveDownAction= new AbstractAction("Move down") {
      public void actionPerformed(ActionEvent e) {
	CNSData.Region r= (CNSData.Region)list.getSelectedValue();
	if (r!=null) {
	  Vector v= region.getListOf(direction);
	  int i= v.indexOf(r);
	  // The last entry cannot move down.
	  if (i<v.size()-1) {
	    Object tmp= v.get(i+1);
	    v.setElementAt(r,i+1);
	    v.setElementAt(tmp,i);
	    editedConnections= true;
	  }
	  updateFromSourceList();
	}
      }
    };


  }

  /**
   * Reloads all six lists from the current region.
   */
  void update() {
    inputList.updateFromSourceList();
    outputList.updateFromSourceList();
    viaList.updateFromSourceList();
    thruList.updateFromSourceList();
    contentList.updateFromSourceList();
    parentList.updateFromSourceList();
  }

  boolean alreadySavedAndExited= false;
  AncestorListener closeListener= new AncestorListener() {
    // Runs when this panel or one of its ancestors is removed from the component hierarchy.
    public void ancestorRemoved(AncestorEvent e) {
      // In debug mode, warns when the region has no contents, inputs or via links, since then it
      // is not written as its own line.
      if (NeurologyMainPanel.DEBUG)
      if (region.content.size()+region.input.size()+region.via.size()==0)
	JOptionPane.showMessageDialog(RegionEditor.this,
	  "This region "+region+" will not be stored as a separate"+
	  " line in the file, only referenced by other items.");
      slice.savePaintedRegion(editedConnections);
      alreadySavedAndExited= true;
    }
    public void ancestorMoved(AncestorEvent event) {
    }
    public void ancestorAdded(AncestorEvent event) {
    }
  };
}
