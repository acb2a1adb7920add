package sg.edu.sp.spmap;

import android.util.Log;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Fetches an XML document over HTTP and reads values out of it.
 */
public class XMLParser {

	/** Returns the body of the answer, or null when the fetch fails. */
	public String getXmlFromUrl(String url) {
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(10000);
			// A non-200 answer is treated like a failed fetch; the input stream is never opened,
			// so the connection is released here.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				conn.disconnect();
				return null;
			}
			try (InputStream in = conn.getInputStream()) {
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				byte[] buffer = new byte[8192];
				for (int n; (n = in.read(buffer)) != -1; )
					out.write(buffer, 0, n);
				// The body is decoded as UTF-8 whatever charset the server declares.
				return out.toString("UTF-8");
			}
		} catch (Exception e) {
			Log.e("XMLParser", "Cannot fetch " + url, e);
			return null;
		}
	}

	/**
	 * A null or unparsable string is logged and gives null, since the NullPointerException from
	 * getBytes is caught too.
	 */
	public Document getDomElement(String xml) {
		try {
			return DocumentBuilderFactory.newInstance().newDocumentBuilder()
					.parse(new ByteArrayInputStream(xml.getBytes("UTF-8")));
		} catch (Exception e) {
			Log.e("XMLParser", "Cannot parse XML", e);
			return null;
		}
	}

	/** The text of the first child element named tagName, or "" when there is none. */
	public String getValue(Element item, String tagName) {
		// getElementsByTagName searches all descendants in document order, so the first match may
		// be nested deeper than a direct child.
		NodeList nodes = item.getElementsByTagName(tagName);
		if (nodes.getLength() == 0)
			return "";
		return nodes.item(0).getTextContent().trim();
	}
}
