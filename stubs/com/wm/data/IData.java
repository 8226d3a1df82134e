// Stand-in for the integration server's API (the host), not part of the package.
package com.wm.data;

/** A pipeline document: the host passes one to every service. */
public interface IData {
	IDataCursor getCursor();
}
