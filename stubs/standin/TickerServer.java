package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.Properties;
import java.util.zip.GZIPOutputStream;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Stand-in for the ticker server. It answers the MIDlet's POST requests from a feed file, read
 * anew on every request:
 * <pre>
 * &lt;feed tan="1234" pollInterval="10000"&gt;
 *   &lt;nack&gt;text sent with authorizeNack, may hold {SMS,number,text}&lt;/nack&gt;
 *   &lt;match type="top"&gt;1 - 2&lt;START&gt;18:00&lt;/START&gt;&lt;/match&gt;
 *   &lt;event class="tor"&gt;1 - 2&lt;id&gt;3&lt;/id&gt;&lt;extra&gt;...&lt;/extra&gt;...&lt;/event&gt;
 * &lt;/feed&gt;
 * </pre>
 * Usage: TickerServer FEED [JAD]; the descriptor (default ticker.jad) gives Port and ServletPath.
 */
public class TickerServer implements HttpHandler {

	private final File feed;

	public TickerServer(File feed) {
		this.feed = feed;
	}

	public static void main(String[] args) throws Exception {
		Properties jad = new Properties();
		InputStream in = new FileInputStream(args.length > 1 ? args[1] : "ticker.jad");
		jad.load(in);
		in.close();
		int port = Integer.parseInt(jad.getProperty("Port"));
		start(new File(args[0]), port, jad.getProperty("ServletPath"));
		System.out.println("Ticker server stand-in at http://127.0.0.1:" + port + jad.getProperty("ServletPath"));
	}

	public static HttpServer start(File feed, int port, String path) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext(path, new TickerServer(feed));
		server.start();
		return server;
	}

	public void handle(HttpExchange exchange) throws IOException {
		byte[] body;
		try {
			body = answer(parse(exchange.getRequestBody()), parse(new FileInputStream(feed))).getBytes("UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
			exchange.sendResponseHeaders(500, -1);
			exchange.close();
			return;
		}
		String accept = exchange.getRequestHeaders().getFirst("Accept-Encoding");
		if (accept != null && accept.indexOf("gzip") != -1) {
			ByteArrayOutputStream zipped = new ByteArrayOutputStream();
			GZIPOutputStream gzip = new GZIPOutputStream(zipped);
			gzip.write(body);
			gzip.close();
			body = zipped.toByteArray();
			exchange.getResponseHeaders().set("Content-Encoding", "gzip");
		}
		exchange.getResponseHeaders().set("Content-Type", "text/xml; charset=UTF-8");
		exchange.sendResponseHeaders(200, body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(body);
		out.close();
	}

	/** Reads a document without loading the DTD that the requests name. */
	private static Element parse(InputStream in) throws Exception {
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		try {
			return factory.newDocumentBuilder().parse(in).getDocumentElement();
		} finally {
			in.close();
		}
	}

	private static String answer(Element request, Element feed) {
		StringBuffer events = new StringBuffer();
		String root = request.getTagName();
		String pollInterval = "";
		if ("crcs".equals(root)) {
			events.append("<event class=\"response\">");
			NodeList matches = feed.getElementsByTagName("match");
			for (int i = 0; i < matches.getLength(); i++)
				write((Element) matches.item(i), events);
			events.append("</event>");
		} else {
			Element first = child(request, "event");
			if ("Authorize".equals(first.getAttribute("class"))) {
				pollInterval = "<pollInterval>" + feed.getAttribute("pollInterval") + "</pollInterval>";
				if (text(first).equals(feed.getAttribute("tan")))
					events.append("<event class=\"authorizeAck\"></event>");
				else
					events.append("<event class=\"authorizeNack\">").append(text(child(feed, "nack"))).append("</event>");
			} else {
				newEvents(request, feed, events);
			}
		}
		if (events.length() == 0)
			events.append("<event></event>");
		return "<?xml version=\"1.0\" encoding=\"UTF-8\"?><" + root + "><sessionId>" + newestId(feed) + "</sessionId>"
				+ pollInterval + events + "</" + root + ">\n";
	}

	/**
	 * Subscribe and Poll: each requested title asks for its match events from an id on, "all" for
	 * the other events; at most eventType events are sent.
	 */
	private static void newEvents(Element request, Element feed, StringBuffer events) {
		int max = Integer.parseInt(text(child(request, "eventType")));
		NodeList wanted = request.getElementsByTagName("event");
		NodeList all = feed.getElementsByTagName("event");
		for (int i = 0; i < all.getLength() && max > 0; i++) {
			Element event = (Element) all.item(i);
			int id = Integer.parseInt(text(child(event, "id")));
			// match events carry extra, as FeedParser.getEvent needs
			boolean match = child(event, "extra") != null;
			for (int j = 0; j < wanted.getLength(); j++) {
				Element w = (Element) wanted.item(j);
				if ((match ? text(event).equals(text(w)) : "all".equals(text(w)))
						&& id >= Integer.parseInt(text(child(w, "id")))) {
					write(event, events);
					max--;
					break;
				}
			}
		}
	}

	private static int newestId(Element feed) {
		int newest = 0;
		NodeList all = feed.getElementsByTagName("event");
		for (int i = 0; i < all.getLength(); i++)
			newest = Math.max(newest, Integer.parseInt(text(child((Element) all.item(i), "id"))));
		return newest;
	}

	private static Element child(Element parent, String name) {
		for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling())
			if (n instanceof Element && name.equals(n.getNodeName()))
				return (Element) n;
		return null;
	}

	/** The element's own text, without that of its children. */
	private static String text(Element element) {
		StringBuffer text = new StringBuffer();
		for (Node n = element.getFirstChild(); n != null; n = n.getNextSibling())
			if (n.getNodeType() == Node.TEXT_NODE)
				text.append(n.getNodeValue());
		return text.toString().trim();
	}

	/** Writes text before children, as the MIDlet's parser reads it, and escapes nothing. */
	private static void write(Element element, StringBuffer out) {
		out.append('<').append(element.getTagName());
		for (int i = 0; i < element.getAttributes().getLength(); i++) {
			Node a = element.getAttributes().item(i);
			out.append(' ').append(a.getNodeName()).append("=\"").append(a.getNodeValue()).append('"');
		}
		out.append('>').append(text(element));
		for (Node n = element.getFirstChild(); n != null; n = n.getNextSibling())
			if (n instanceof Element)
				write((Element) n, out);
		out.append("</").append(element.getTagName()).append('>');
	}
}
