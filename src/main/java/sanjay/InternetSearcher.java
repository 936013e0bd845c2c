package sanjay;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A simple Internet searcher.  Extracts URLs from the resulting page.
 */



public class InternetSearcher extends WebOperation implements Runnable {
	
	public InternetSearcher() { }
	public InternetSearcher(String engineURL) {
		engine = engineURL;
	}
	/**
	 * Search on a given string
	 */
	public void searchFor(String search) throws IOException, MalformedURLException {
		searchText = search;
		// The URL is the engine prefix followed directly by the URL-encoded search text, so engine
		// must end where the query value starts.
		URL gate =new URL( engine+URLEncoder.encode(search, "UTF-8"));
		
		HttpURLConnection c = (HttpURLConnection)gate.openConnection();

		InputStream is;
		try {
		   is = c.getInputStream();
		} catch (IOException ex) {
			// an error reply may still carry a page to scan
			is = c.getErrorStream();
			// Rethrows the original failure only when the server sent no error body to scan.
			if (is == null) throw ex;
		}

		BufferedReader in
		  = new BufferedReader(new InputStreamReader(is));

		String s = "",line;
		while ((line=in.readLine()) != null) {
			s = (s + line + '\n');
		}

		in.close();
		// The page is fully read and closed before scanning; results are replaced on every search.
		scanForURLs(s);
		c.disconnect();
	}
	String engine =  "http://search.yahoo.com/bin/search?p=";
		
/**
 * Begin a search in a thread.
 */
	public Thread startSearchFor(String search) {
		// operation() reads this field rather than taking an argument, so it is stored before
		// starting.
		this.searchText = search;
		return super.start();
	}
	public String searchText ="";
	public Object operation() {
		try {
			searchFor(searchText);
		} catch (Exception e) {
			// Failures are reported to the user and still return this, so callers get no
			// exception.
			e.printStackTrace();
			javax.swing.JOptionPane.showMessageDialog(null,
						    "Error searching for "+searchText+": "+e, "Error",
						    javax.swing.JOptionPane.ERROR_MESSAGE);
		}
		return this;
	}
/**
 * The found search results.
 */		
	public Vector results;
	
	Pattern urlPattern
	    = Pattern.compile("http:[\\w\\./:%-]*");
	
	public void scanForURLs(String s) {
		Matcher m = urlPattern.matcher(s);
		 // A fresh Vector each scan; it stays empty when nothing matches.
		 results = new Vector();
		 while (m.find()) {
		     String found = m.group();
		     results.add(found);
		  }
	}
				
			 
}
