package com.ib.client;

/** Stand-in for the TWS API client library: its enumerations. */
public class Types {
	public enum Right {
		Put, Call;

		public String getApiString() { return name().substring(0, 1); }
	}
}
