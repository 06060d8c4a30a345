/*
 * Stand-in routing for the app's remote servers, which can't be had here: when the system
 * property superseller.stub names the stub (e.g. http://127.0.0.1:PORT), every http/https URL
 * the JVM opens goes to the stub instead, keeping only path + query (externals.md A.9).
 * No call site or URL constant changes; no TLS is involved.
 */
package stubserver;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;
import java.net.URLStreamHandlerFactory;

public class StubRouting {

	public static final String PROPERTY = "superseller.stub";
	/** JVM-wide flag: Robolectric sandboxes load this class more than once but share the JVM. */
	static final String INSTALLED = "superseller.stub.installed";

	/** Installs the rewrite once per JVM; does nothing while superseller.stub is unset. */
	public static synchronized void install() {
		String stub = System.getProperty(PROPERTY);
		if (stub == null || stub.length() == 0 || System.getProperty(INSTALLED) != null)
			return;
		final URL anchor;
		try {
			// Made before the factory is set, so it keeps the JDK's own http handler; URLs
			// built on it with an http spec inherit that handler (no recursion).
			anchor = new URL(stub);
		} catch (MalformedURLException e) {
			throw new RuntimeException(e);
		}
		final URLStreamHandler handler = new URLStreamHandler() {
			protected URLConnection openConnection(URL u) throws IOException {
				// The address is read at each call, so a stub restarted on another port is followed.
				String base = System.getProperty(PROPERTY, anchor.toString());
				if (base.endsWith("/"))
					base = base.substring(0, base.length() - 1);
				URLConnection c = new URL(anchor, base + u.getFile()).openConnection();
				c.setRequestProperty("X-Original-Host", u.getHost());
				return c;
			}
		};
		try {
			URL.setURLStreamHandlerFactory(new URLStreamHandlerFactory() {
				public URLStreamHandler createURLStreamHandler(String protocol) {
					return "http".equals(protocol) || "https".equals(protocol) ? handler : null;
				}
			});
		} catch (Error e) {
			// Another factory is already set in this JVM; leave it.
		}
		System.setProperty(INSTALLED, "true");
	}
}
