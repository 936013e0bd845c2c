package neurology;

import java.awt.BorderLayout;
import java.awt.Image;
import java.awt.event.ActionEvent;
import java.awt.image.BufferedImage;
import java.awt.image.WritableRaster;
import java.io.DataInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class TalairachReader {
    
    public String file = "e:\\Java\\Skin\\brain\\colin_1mm.img";
    public String niiFile = "e:\\Java\\Skin\\brain\\talairach.nii";
    
    int  W = 181, H = 217;
    int W1 = 141, H1 = 172;// keyimg
    
    int offX = 200, offY = 152;
    
    int startNII = 348;
    int textstart = 360;
    
    BufferedImage mriImage, mriKey;
    String [] labels;
    
    public Image getSliceImage(int s) {
        setSlice(s);
        return mriImage;
    }
    
    public Image getMriKey(int s) {
        setSlice(s);
        return mriKey;
    }
    
    
    
    void setSlice(int s) {
     
        if (sl != s) {
            sl = s;
            labels = null;
            readImages();
        }
    }
    
    void readImages() {
    
      if (labels == null) {
        InputStream fis1 = null;
        try {
            fis1 = new FileInputStream(niiFile);
            fis1.skip(textstart);
            readLabels(fis1);
 
          fis1.skip(offX + offY*W1*2);
          fis1.skip(W1 * H1 * 2 * sl);
          mriKey = new BufferedImage(W1, H1, BufferedImage.TYPE_BYTE_GRAY);
          WritableRaster r = mriKey.getRaster();
          for (int line=0; line<H1; line++){
              for (int x=0; x<W1; x++){
                  int b = fis1.read() + fis1.read();
                  r.setPixel(x, line, new int[] {b});
              }
          }
            
        } catch (IOException ex) {
            ex.printStackTrace();
        } finally {
            if (fis1 != null) {
              try { fis1.close(); } catch (Exception e) {}
            }            
        }        
      }
        
        mriImage = new BufferedImage(W, H, BufferedImage.TYPE_BYTE_GRAY);
        WritableRaster r = mriImage.getRaster();
        InputStream fis = null;
        try {
            fis = new FileInputStream(file);            
            fis.skip(W*H*sl);
            for (int line=0; line<H; line++){
                for (int x=0; x<W; x++){
                    int b = fis.read();
                    r.setPixel(x, line, new int[] {b});
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            if (fis != null) {
              try { fis.close(); } catch (Exception e) {}
            }            
        }
    }
    
    void readLabels(InputStream is) throws IOException {        
        Vector<String> v = new Vector<>();
        // reads no further than the labels, so the caller's skips start after them
        DataInputStream in = new DataInputStream(is);
        char c0;
        while ((c0 = (char)in.read()) != '\u0000') {
            String s = c0 + in.readLine();
            v.add(s);
        }
        labels = v.toArray(new String[v.size()]);
    }
        
    
    int sl = -1;
    
    public static void main(String [] s) {
 
        JFrame f = new JFrame();
        
        final TalairachReader tr = new TalairachReader();
        
        final JLabel l;
        f.getContentPane().add(l = new JLabel(new ImageIcon(tr.getSliceImage(0))));
        
        f.setVisible(true);
        JPanel p = new JPanel();
        
        f.getContentPane().add(p, BorderLayout.SOUTH);
        p.add(new JButton(new AbstractAction("+sl") {            
            public void actionPerformed(ActionEvent e) {
                tr.labels = null;
                tr.sli ++;
                l.setIcon(new ImageIcon(tr.getSliceImage(tr.sli)));
            }            
        }));
                p.add(new JButton(new AbstractAction("-sl") {            
            public void actionPerformed(ActionEvent e) {
                tr.labels = null;
                tr.sli --;
                l.setIcon(new ImageIcon(tr.getSliceImage(tr.sli)));
                System.out.println(tr.offY);
            }            
        }));
                
                
                f.setDefaultCloseOperation(f.EXIT_ON_CLOSE);
                f.pack();
    }
    int sli = 0;
}
