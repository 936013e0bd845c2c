// Stand-in for the public web search engine that sanjay.InternetSearcher asks by default, which
// these machines cannot reach. Run: java stubs/SearchServer.java PORT FOLDER
// GET /search?p=WORDS answers an HTML page linking, as http://localhost:PORT/NAME, each file of
// FOLDER whose text holds all the words; GET /NAME serves that file.
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * Matches each query word as a lowercase substring of a file's whole text, reading every file
 * again on each request; a missing or empty p= query gives one empty word, which every text
 * contains, so every file is listed.
 */
public class SearchServer {
  public static void main(String[] args) throws IOException {
    int port = Integer.parseInt(args[0]);
    File folder = new File(args[1]);
    HttpServer server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
    server.createContext("/", exchange -> {
      String path = exchange.getRequestURI().getPath();
      if (path.equals("/search")) {
        String query = exchange.getRequestURI().getRawQuery();
        String words = query != null && query.startsWith("p=")
            ? URLDecoder.decode(query.substring(2), StandardCharsets.UTF_8).toLowerCase() : "";
        StringBuilder page = new StringBuilder("<html><body><h1>Results for " + words + "</h1>\n");
        File[] files = folder.listFiles();
        if (files != null) {
          for (File f : files) {
            if (!f.isFile()) continue;
            String text = new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8).toLowerCase();
            boolean all = true;
            for (String w : words.split("\\s+")) all &= text.contains(w);
            if (all) page.append("<a href=\"http://localhost:" + port + "/" + f.getName() + "\">" + f.getName() + "</a><br>\n");
          }
        }
        send(exchange, 200, page.append("</body></html>\n").toString());
      } else {
        File f = new File(folder, path.substring(1));
        if (path.length() > 1 && f.isFile() && f.getParentFile().equals(folder))
          send(exchange, 200, new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8));
        else
          send(exchange, 404, "<html><body>Not found: " + path + "</body></html>\n");
      }
    });
    server.start();
    System.out.println("Search stand-in on http://localhost:" + port + "/search?p=");
  }

  static void send(HttpExchange exchange, int status, String body) throws IOException {
    byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
    exchange.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
    exchange.sendResponseHeaders(status, bytes.length);
    try (OutputStream os = exchange.getResponseBody()) {
      os.write(bytes);
    }
  }
}
