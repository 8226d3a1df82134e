// Stand-in for the integration server's API (the host), not part of the package.
package com.wm.data;

import com.wm.util.Values;

public class IDataFactory {
	public static IData create() {
		return new Values();
	}
}
