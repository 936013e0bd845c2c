/*
 * Runs a JDK HttpServer on a free localhost port that answers every path with one page holding a
 * quoted href and a bare URL. It answers a no-results page when the request ends in =nothing, and
 * status 404 under /missing. The tests drive InternetSearcher's blocking search, threaded search
 * and page fetch against it, and also check Vector3 arithmetic and TextEdit's binding to a TLeaf.
 * All tests share the server, and the last query string is kept statically so a test can see how
 * the search text was encoded.
 */
package sanjay;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.ArrayList;
import java.util.List;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.sun.net.httpserver.HttpServer;

/** The sanjay library against a search engine on this machine. */
public class LibraryTest {
  static HttpServer server;
  static String base;
  static String query;

  @BeforeClass
  public static void startServer() throws Exception {
    // Port 0 lets the system pick a free port, and base is built from the port actually bound.
    server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
    server.createContext("/", exchange -> {
      String q = exchange.getRequestURI().toString();
      // Kept raw, so the test sees the encoding the searcher sent rather than decoded text.
      query = exchange.getRequestURI().getRawQuery();
      int status = q.startsWith("/missing") ? 404 : 200;
      String body = q.endsWith("=nothing") ? "<html>No results</html>\n"
          : "<a href=\"http://localhost/brain-stem.html\">a</a> and http://example.test/b%20c.html\nline two\n";
      byte[] b = body.getBytes(StandardCharsets.UTF_8);
      exchange.sendResponseHeaders(status, b.length);
      try (OutputStream os = exchange.getResponseBody()) {
        os.write(b);
      }
    });
    server.start();
    base = "http://localhost:" + server.getAddress().getPort();
  }

  @AfterClass
  public static void stopServer() {
    server.stop(0);
  }

  @Test
  public void searchKeepsTheReplysUrls() throws Exception {
    InternetSearcher s = new InternetSearcher(base + "/search?p=");
    s.searchFor("brain");
    // Both the href target and the plain-text URL are expected, in page order, with %20 left
    // encoded.
    assertEquals(Arrays.asList("http://localhost/brain-stem.html", "http://example.test/b%20c.html"), s.results);
    s.searchFor("nothing");
    assertTrue(s.results.isEmpty());
    s.searchFor("brain stem & cord");
    // Spaces become + and & becomes %26, so the ampersand cannot split the parameter.
    assertEquals("p=brain+stem+%26+cord", query);
    // an error reply is still scanned
    InternetSearcher missing = new InternetSearcher(base + "/missing?p=");
    missing.searchFor("brain");
    assertEquals(2, missing.results.size());
  }

  @Test
  public void startSearchForTellsTheListenersWhenFinished() throws Exception {
    InternetSearcher s = new InternetSearcher(base + "/search?p=");
    final List<ActionEvent> told = new ArrayList<>();
    s.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        told.add(e);
      }
    });
    // join waits up to five seconds for the returned search thread, so the listener assertions run
    // after it finishes.
    s.startSearchFor("brain").join(5000);
    assertEquals(1, told.size());
    assertEquals(WebOperation.FINISH, told.get(0).getActionCommand());
    assertSame(s, told.get(0).getSource());
    assertEquals("brain", s.searchText);
    assertEquals(2, s.results.size());
  }

  @Test
  public void getPageAsStringReadsPagesAndErrorBodies() throws Exception {
    InternetSearcher w = new InternetSearcher();
    String page = w.getPageAsString(base + "/page");
    assertTrue(page.endsWith("line two\n"));
    // The 404 body is the same page as the 200 one, so equal strings show that the error body is
    // read.
    assertEquals(page, w.getPageAsString(base + "/missing"));
  }

  @Test
  public void vector3Arithmetic() {
    Vector3 x = new Vector3(1, 2, 3), y = new Vector3(4, 5, 6);
    assertArrayEquals(new double[] {5, 7, 9}, x.add(y).a, 0);
    assertArrayEquals(new double[] {-3, -3, -3}, x.subtract(y).a, 0);
    assertArrayEquals(new double[] {2, 4, 6}, x.scalarMultiply(2).a, 0);
    // 1*4 + 2*5 + 3*6 = 32.
    assertEquals(32, x.dot(y), 0);
    // (2*6-3*5, 3*4-1*6, 1*5-2*4) = (-3, 6, -3).
    assertArrayEquals(new double[] {-3, 6, -3}, x.cross(y).a, 0);
    assertEquals(5, new Vector3(3, 4, 0).magnitude(), 0);
    assertArrayEquals(new double[] {0.6, 0.8, 0}, new Vector3(3, 4, 0).unit().a, 1e-12);
    Vector3 c = (Vector3) x.clone();
    // The clone must get its own array, and the last assert shows that the arithmetic above left x
    // unchanged.
    assertNotSame(x.a, c.a);
    assertArrayEquals(x.a, c.a, 0);
    assertArrayEquals(new double[] {1, 2, 3}, x.a, 0);
  }

  @Test
  public void textEditShowsAndWritesBackItsLeaf() {
    TLeaf leaf = new TLeaf("old");
    TextEdit edit = new TextEdit();
    final List<ActionEvent> told = new ArrayList<>();
    edit.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        told.add(e);
      }
    });
    edit.setLeaf(leaf);
    assertEquals("old", edit.tf.getText());
    edit.tf.setText("new");
    // Fires the field's action as pressing Enter would; the asserts below expect the text copied
    // into the leaf and one event from the editor.
    edit.tf.postActionEvent();
    assertEquals("new", leaf.get());
    assertEquals(1, told.size());
    assertSame(edit, told.get(0).getSource());
  }
}
