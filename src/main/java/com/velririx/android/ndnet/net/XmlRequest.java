/*
 * parseXML(handler) runs doRequest and parses its stream; the two-argument form parses any given
 * stream and always closes it.
 */
package com.velririx.android.ndnet.net;

import java.io.InputStream;
import java.util.HashMap;

import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.helpers.DefaultHandler;

import com.velririx.android.util.FileUtil;

/**
 * A NetRequest whose answer is XML, handed to a SAX handler. The handlers match on localName, so
 * the parser is namespace-aware. A failed request or a malformed answer leaves the handler with
 * what it had parsed so far.
 */
public class XmlRequest extends NetRequest {

	public XmlRequest(String url, HashMap<String, String> namePars) {
		super(url, namePars);
	}

	public void parseXML(DefaultHandler handler) {
		parseXML(handler, doRequest());
	}

	public void parseXML(DefaultHandler handler, InputStream stream) {
		// A null stream, as from a failed request, leaves the handler untouched.
		if (stream == null) {
			return;
		}
		try {
			SAXParserFactory factory = SAXParserFactory.newInstance();
			factory.setNamespaceAware(true);
			factory.newSAXParser().parse(stream, handler);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// Closed whether parsing ended or failed, so the caller must not read the stream
			// again.
			FileUtil.close(stream);
		}
	}
}
