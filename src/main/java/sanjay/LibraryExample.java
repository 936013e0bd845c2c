/*
 * Runs three demonstrations in turn. First it searches the web for args[1] with a searcher built
 * from args[0]. Then it prints two Vector3 results through their arrays. Last it opens a TextEdit
 * window bound to a TLeaf. Joining what startSearchFor returns makes the search end before the
 * vector lines print.
 */
package sanjay;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Arrays;

import javax.swing.JFrame;

/**
 * Runs the library: java sanjay.LibraryExample ENGINE-URL-PREFIX WORD
 */
public class LibraryExample {
  public static void main(String[] args) throws Exception {
    final InternetSearcher searcher = new InternetSearcher(args[0]);
    // The listener sees every event the searcher fires, so it acts only on FINISH and only when a
    // result list exists.
    searcher.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        // a failed search has shown its error and found nothing
        if (!WebOperation.FINISH.equals(e.getActionCommand()) || searcher.results == null) return;
        System.out.println("Found " + searcher.results.size() + " URLs for " + searcher.searchText + ":");
        for (int i = 0; i < searcher.results.size(); i++)
          System.out.println("  " + searcher.results.get(i));
      }
    });
    searcher.startSearchFor(args[1]).join();

    Vector3 x = new Vector3(1, 0, 0), y = new Vector3(0, 2, 0);
    System.out.println("(1,0,0) x (0,2,0) = " + Arrays.toString(x.cross(y).a));
    System.out.println("unit of (3,4,0) = " + Arrays.toString(new Vector3(3, 4, 0).unit().a));

    // The leaf holds the edited value; the listener below reads it back through get each time the
    // editor fires an action.
    final TLeaf leaf = new TLeaf("edit me");
    TextEdit edit = new TextEdit();
    edit.tf.setColumns(20);
    edit.setLeaf(leaf);
    edit.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        System.out.println("Leaf is now: " + leaf.get());
      }
    });
    JFrame f = new JFrame("TextEdit");
    f.getContentPane().add(edit);
    // Closing the window ends the program, since nothing else keeps it running once the search has
    // been joined.
    f.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
    f.pack();
    f.setVisible(true);
  }
}
