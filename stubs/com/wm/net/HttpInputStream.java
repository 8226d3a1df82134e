// Stand-in for the integration server's API (the host), not part of the package.
package com.wm.net;

import java.io.FilterInputStream;
import java.io.InputStream;

/** The body of an HTTP request, as the host hands it to a REST service. */
public class HttpInputStream extends FilterInputStream {
	public HttpInputStream(InputStream in) {
		super(in);
	}
}
