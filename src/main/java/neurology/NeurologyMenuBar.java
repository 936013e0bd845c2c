/*
 * Builds the application's menu bar over a shared NeurologyMainPanel, whose region data and slice
 * view the file actions reload or refresh. Each menu item is a MenuAction that turns a Swing
 * action event into a call to its own perform method. Test yourself and Basic view switch each
 * other's enabled state around one Tester run. The three open actions share the chooser field fc,
 * rebuilt on each use, and each stores its chosen path in a static field of NeurologyMainPanel.
 */
package neurology;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Properties;

import javax.swing.AbstractAction;
import javax.swing.JEditorPane;
import javax.swing.JFileChooser;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;

public
class NeurologyMenuBar extends JMenuBar 
{
  NeurologyMainPanel panel;
  JMenu help = new JMenu ("Help");
  JMenu file = new JMenu("File");
  JMenu regions = new JMenu("Regions");
  JMenu view = new JMenu("View");

  public
  NeurologyMenuBar (NeurologyMainPanel mainPanel)
  {
    panel = mainPanel;

    // The action fields are declared below this constructor, but field initializers run before its
    // body, so every action is already built here. The bar's menus appear in the order they are
    // added: File, View, Regions, Help.
    file.add (quit);
    file.add (openImages);
    file.add (openNeurology);
    file.add (openImageFolder);
    add (file);
    add (view);
    view.add (basicview);
    view.add (testview);
    view.add (imagingview);
    help.add(about);
    add(regions);
    regions.add(clearLesions);
    add(help);
  }
  // Menu action that forwards actionPerformed to a single abstract method
  abstract class MenuAction extends AbstractAction
  {
    MenuAction (String name)
    {
      super (name);
    }
    public void actionPerformed (ActionEvent e)
    {
      perform ();
    }
    abstract void perform ();
  }
  MenuAction quit = new MenuAction ("Quit")
    {
      void perform ()
      {
        System.exit (0);
      }
    };
  MenuAction clearLesions = new MenuAction ("Clear all lesions")
    {
      void perform ()
      {
	// Passes the request on to the data's own clear action, with a placeholder event whose source
	// is this menu action.
	panel.data.clearAllLesionsAction.actionPerformed (new ActionEvent 
          (this,0,""));
      }
    };

  /**
   * Holds the latest Tester; it stays null until Test yourself is first chosen.
   */
  Tester tester;
  MenuAction testview = new MenuAction ("Test yourself")
    {
      void perform()
      {
	// Test yourself stays disabled until Basic view stops a tester whose thread is still alive.
	setEnabled(false);
	basicview.setEnabled(true);
	tester = new Tester (panel);
	tester.start();
      }
    };
  MenuAction basicview = new MenuAction ("Basic view")
    {
      void perform()
      {
	// Only a live tester thread is stopped; otherwise both items keep their current enabled state.
	if (tester != null && tester.thread.isAlive()) {
	  tester.stop(); testview.setEnabled(true); setEnabled(false);
	}
      }
    };

  MenuAction imagingview = new MenuAction ("Imaging")
    {
      void perform()
      {
      }
    };

  /**
   * Each open action replaces this chooser with a new one, so the filters or directory mode set by
   * one action don't carry over into another.
   */
  JFileChooser fc;

  MenuAction openNeurology = new MenuAction ("Load pathways file...")
    {
      void perform()
      {
	fc = new JFileChooser();
	fc.addChoosableFileFilter (NeurologyMainPanel.textFilter);
	fc.setAcceptAllFileFilterUsed(true);
	int result = fc.showOpenDialog (NeurologyMenuBar.this);
	if (result == JFileChooser.APPROVE_OPTION) {
	  loadPathways(fc.getSelectedFile());
	}
      }
    };

  /**
   * The body of Load pathways file...: reads the chosen file into the regions, and hands them on
   * to the views.
   */
  void loadPathways(File chosen)
  {
	  // If the read fails, the stack trace is printed and the method returns before the regions
	  // are touched, so the current data stays as it was.
	  Properties props = new Properties();
	  try (FileInputStream in = new FileInputStream(chosen)) {
	    props.load(in);
	  } catch (IOException e) {
	    e.printStackTrace ();
	    return;
	  }
	  panel.data.regions.removeAllElements();
	  panel.data.readFrom(props);
	  NeurologyMainPanel.neurologyExternalResourcePath = chosen.getAbsolutePath();
	  // The views looked their regions up in the old list: they look them up again.
	  panel.examinationPanel1.setData(panel.data);
	  panel.sliceView1.setData(panel.data);
	  // Recalculation runs only after both views have been given the reloaded data.
	  panel.data.recalculate();
  }

  MenuAction openImages = new MenuAction ("Load image description file...")
    {
      void perform()
      {
	fc = new JFileChooser();
	fc.addChoosableFileFilter(NeurologyMainPanel.textFilter);
	fc.setAcceptAllFileFilterUsed (true);
	int result = fc.showOpenDialog (NeurologyMenuBar.this);
	if (result == JFileChooser.APPROVE_OPTION) {
	  File chosen = fc.getSelectedFile();
	  // The slice view's own Properties object is cleared and refilled in place, rather than being
	  // swapped for a new one.
	  Properties props = panel.sliceView1.props;
	  props.clear();
	  try (FileInputStream in = new FileInputStream (chosen)) {
	    props.load (in);
          } catch (IOException e) {
	    e.printStackTrace ();
	  }
	  // Sets the slice view's current item again, so it is looked up once more against the new
	  // descriptions.
	  panel.sliceView1.setItem (panel.sliceView1.sliceItemName);
	  NeurologyMainPanel.imagesExternalResourcePath = chosen.getAbsolutePath();
	}
      }
    };

  MenuAction openImageFolder = new MenuAction ("Set image source folder...")
    {
      void perform()
      {
	fc = new JFileChooser();
	fc.setAcceptAllFileFilterUsed(true);
        // Only folders can be picked, so the selected file is always a directory.
        fc.setFileSelectionMode (JFileChooser.DIRECTORIES_ONLY);
	int result = fc.showOpenDialog (NeurologyMenuBar.this);
	if (result == JFileChooser.APPROVE_OPTION) {
	  File chosen = fc.getSelectedFile();
	  NeurologyMainPanel.imageFolderExternalResourcePath 
            = chosen.getAbsolutePath();
	  // The new folder path is stored before the current item is set again.
	  panel.sliceView1.setItem (panel.sliceView1.sliceItemName);
	}
      }
    };

  MenuAction about = new MenuAction ("About")
    {
      void perform()
      {
	try {
	  // A failure to load the help page is only printed, and no dialog is shown.
	  JEditorPane editor = new JEditorPane 
            (NeurologyMainPanel.getResource("NeurologyHelp.html"));
	  editor.setPreferredSize(new Dimension(640,480));
	  JOptionPane.showMessageDialog
            (NeurologyMenuBar.this, new JScrollPane(editor), "Neurology Help",
             JOptionPane.INFORMATION_MESSAGE);
        } 
        catch (IOException e)
        {
	  e.printStackTrace();
        }
      }
    };
  
}
