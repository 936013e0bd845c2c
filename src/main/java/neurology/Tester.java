/*
 * Runs a lesion-localisation quiz on its own thread: each round it clears lesions, lesions one
 * random region, then waits until the user selects that region or one containing it, or gives up.
 * The constructor hides parts of the main panel and adds a strip with a message label and a Give
 * up button, and cleanup undoes this when run ends. The test thread sleeps in wait() on the Tester
 * and wakes when a region is selected, when giveUp is called or when stop is called. stop sets
 * stopping and shows a summary built from the counters.
 */
package neurology;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

public class Tester implements Runnable {        
    
    // fire up a test dialog in the sidebar
    
    Thread thread = new Thread(this, "NeurologyTester");    
    NeurologyMainPanel panel;
    
    
    /**
     * Set by each constructor so that the shared selection callback wakes the most recently
     * created Tester.
     */
    static Tester currentTest;

    public void start() {
        thread.start();
    }

    public synchronized void stop() {
        // Setting stopping and notifying wakes a waiting awaitResponse, which then counts the
        // current patient as given up and lets the loop in run end.
        stopping = true;
        notifyAll();
        
        String comment = "";
        
        // Integer division by one fewer than npatients: totalscore 12 over 4 patients gives 12/3 =
        // 4, above 2, so "Very good!"; a result above 5 replaces it with "Excellent!".
        if (npatients>1 && (totalscore/(npatients-1)) > 2)
            comment = "Very good!";
        if (npatients>1 && (totalscore/(npatients-1)) > 5)
            comment = "Excellent!";
        
        JOptionPane.showMessageDialog(null, "<HTML><H2>Test ended</H2>"
                + "You saw "+npatients+" patients.<BR>"
                + "You gave up on " + gaveup + ".<BR>"
                + "You got " + ncorrect + " right.<BR>"
                + "Your score was "+totalscore+". "+comment+"</HTML>");
    }
    
    
    Tester(NeurologyMainPanel p) {
        currentTest = this;
        panel = p;
        initGUI();
        initTest();
    }

    
    
    private void initTest() {
        panel.masterImage1.setVisible(false);
        panel.sliceView1.setVisible(false);        
        panel.regionProperties1.setVisible(false);
        // the lesiononly check must be disabled
        panel.regionList.lesiononlycheck.setSelected(false);
        panel.regionList.lesiononlycheck.setEnabled(false);
        panel.regionList.hiddencheck.setSelected(false);
        panel.regionList.sliceOnlyCheck.setSelected(false);
        panel.regionList.updateList();
                
        panel.lowerPane.add(testpane, BorderLayout.SOUTH);

        // The static selection is built only by the first Tester; its callback notifies whichever
        // Tester is currentTest at the time.
        if (selection == null)
        selection = new Selection() {
            public void setSelectedRegion(CNSData.Region r){
                super.setSelectedRegion(r);
                
                // wake the test thread waiting for a response
                synchronized (currentTest) {
                    currentTest.notifyAll();
                }
            };
        };
        
        panel.jTabbedPane1.setSelectedIndex(1);
    }
        
    
    private void cleanup() {
        panel.masterImage1.setVisible(true);
        panel.sliceView1.setVisible(true);
        
        panel.regionProperties1.setVisible(true);
        panel.regionList.lesiononlycheck.setEnabled(true);
        
        panel.lowerPane.remove(testpane);
        
    }
    
    boolean stopping = false;
    
    CNSData.Region answer = null;
    static int serial = 0;
    int npatients;
    int gaveup;
    int ncorrect;
    static Selection selection;
    
    public void run() {
        try {
        
        totalscore = 0;
        npatients = 0;
        gaveup = 0;
        ncorrect = 0;
        
        Vector regions = panel.data.regions;
        
        while (!stopping) {
            
            JOptionPane.showMessageDialog(null, 
            "<HTML><H2>Examine this patient</H2>"+
            "There is no history.<BR>"+
            " When you know the location of the lesion, enter it in the box on the left.</HTML>");
            
            messagelabel.setText("Patient "+(++serial));

            // pick a random visible, non-excluded region as the lesion
            CNSData.Region r;
            do {
                // Draws again until the region is non-null, not hidden and not excluded, so the
                // loop only ends once such a region is drawn.
                r = (CNSData.Region) regions.get((int)(Math.random()*regions.size()));
            } while (r == null || r.hidden || exclude(r));
            
            // Lesions are cleared before the new one is set at full strength 1.0, so a lesion from
            // the previous patient does not carry over.
            panel.data.clearAllLesionsAction.actionPerformed(new ActionEvent(this, 0, "Clear lesions"));
            r.setLesion(1.0);
            answer = r;
            npatients++;
            
            // await response and mark score accordingly
            try {
                awaitResponse();
            } catch (InterruptedException e) {
                stopping = true;
            }
            
            
            if (correct) {
                ncorrect++;
                // Each distinct wrong answer costs a point: three wrong regions then the right one
                // score 20-3 = 17, and 20 or more misses score 0.
                totalscore+=Math.max(0, 20-attempts);
            }

        }
        } catch (Exception e) {
            e.printStackTrace();
            JOptionPane.showMessageDialog(null, "An error occurred in the test: "+e+". The answer was "+answer+".");
        } finally {
            // Runs after a normal end and after an error, so the panels hidden by initTest are
            // always shown again.
            cleanup();
        }
    }
    
    
    
    int attempts;
    int totalscore;
    boolean correct;
    /**
     * Resets the per-patient state, then re-reads the panel's selected region on each wake-up. A
     * match is the answer itself or a region containing it. A wrong region raises attempts only
     * when it differs from the last response, so further wake-ups with the same selection are not
     * counted again.
     */
    void awaitResponse() throws InterruptedException {
        
        giveup = false;
        correct = false;
        attempts = 0;
        lastResponse = null;
        
        while (!correct & !giveup) {
            synchronized (this) {
                wait();
            }
            // A wake-up caused by stop ends this patient as a give-up.
            if (stopping) giveup = true;
            
            CNSData.Region r = panel.selection.getSelectedRegion();
            if (r != null) {
                if (r == answer || r.contains(answer)) {
                    JOptionPane
                            .showMessageDialog(panel, "Correct! The "
                            + "" + answer
                            +" was lesioned.");
                    correct = true;
                } else {
                    if (lastResponse != r)
                    messagelabel.setText("Patient "+serial+", Attempt "+(++attempts)+": There is no lesion in the "+r+".");
                    lastResponse = r;
                }
            }
        }
        if (giveup) {
            gaveup ++;
            JOptionPane
                    .showMessageDialog(panel, "The lesion was in the "
                    + "" + answer
                    +". Try another problem.");

        }
    }
    
    CNSData.Region lastResponse;
    
    JPanel testpane = new JPanel();
    JButton giveupButton = new JButton();
    JLabel messagelabel = new JLabel();

    void initGUI() {
        testpane.add(messagelabel);
        testpane.add(giveupButton);
        
        giveupButton.setText("Give up");
        giveupButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                giveUp();
            }
        });
        
    }
    
    
    boolean giveup;
    synchronized void giveUp() {
        giveup = true;
        notify();
    }
    
    
    /**
     * Regions whose names contain either substring are never chosen as the lesion.
     */
    boolean exclude(CNSData.Region r) {
        if (r.name.contains("touch-receptor"))
            return true;
        if (r.name.contains("pain-receptor"))
            return true;
        return false;
    }
    
    
}
