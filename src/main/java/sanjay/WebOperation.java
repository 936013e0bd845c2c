/*
 * Base for a task run on its own thread: start sets running and launches a thread that calls the
 * subclass's operation, and when it returns, every registered listener gets an ActionEvent whose
 * source is the result and whose command is FINISH. Those listeners run on that worker thread, not
 * the Swing event thread. getPage and getPageAsString fetch a URL over HTTP for use inside
 * operation.
 */
package sanjay;

import java.awt.AWTEventMulticaster;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public abstract class WebOperation
    implements Runnable {
  protected ActionListener al = null;
  
  public void addActionListener(ActionListener l) {
    al = AWTEventMulticaster.add(al, l);
  }
  
  public void removeActionListener(ActionListener l) {
    al = AWTEventMulticaster.remove(al, l);
  }
  
  
  public Thread start() {
    running = true;
    Thread thread = new Thread(this);
    thread.start();
    return thread;
  }
  
  public void stop() {
    // The thread is not interrupted here; operation can check running to end early.
    running = false;
  }
  
  protected boolean running = false;
  
  public void run() {
    Object result = operation();
    // EventObject rejects a null source, so with a listener registered operation must return
    // non-null or this throws IllegalArgumentException.
    if (al != null)
      al.actionPerformed(new ActionEvent(result, 0, FINISH));
  }
  
  public abstract Object operation();
  
  public static String FINISH = "OperationFinished";
  
  public BufferedReader getPage(String url) throws IOException, MalformedURLException {
    URL search = new URL(url);
    HttpURLConnection c = (HttpURLConnection) search.openConnection();
    InputStream is;
    // On an HTTP error the error body is read instead, so callers still get the server's response;
    // with no body the original exception is rethrown.
    try {
      is = c.getInputStream();
    }
    catch (IOException ex) {
      is = c.getErrorStream();
      if (is == null)
        throw ex;
    }
    
    // Decodes with the platform default charset.
    BufferedReader in = new BufferedReader(
        new InputStreamReader(is));
    return in;
  }
  
  /**
   * get a page, returning as String
   *
   * @param url String
   * @throws IOException
   * @throws MalformedURLException
   * @return String
   */
  
  public String getPageAsString(String url) throws IOException,
      MalformedURLException {
    BufferedReader in = getPage(url);
    String s = "";
    String line;
    // Every line, the last one too, ends with '\n'; an empty body gives an empty string.
    while ( (line = in.readLine()) != null)
      s += line + '\n';
    
    in.close();
    return s;
  }
  
}
