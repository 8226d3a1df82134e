// Stand-in for the process model library of the host, not part of the package.
package com.webmethods.bpo.common.process.model;

/** The kind of a process model; only IPE models exist here. */
public enum ProcessModelType {
	IPE(1);

	private final Integer ordinalValue;

	ProcessModelType(int ordinalValue) {
		this.ordinalValue = Integer.valueOf(ordinalValue);
	}

	public Integer getOrdinalValue() {
		return ordinalValue;
	}

	/** The type of a stored TYPE code, or null for a code of no known type. */
	public static ProcessModelType of(int code) {
		for (ProcessModelType t : values())
			if (t.ordinalValue.intValue() == code)
				return t;
		return null;
	}
}
