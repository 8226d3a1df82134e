// Stand-in for the integration server's API (the host), not part of the package.
package com.wm.data;

/** A cursor over one document. */
public interface IDataCursor {
	void destroy();
}
