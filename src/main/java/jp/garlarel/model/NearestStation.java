/*
 * Holds read-only access details for a station or bus stop; every field is a string with no
 * setter, including the minute count.
 */
package jp.garlarel.model;

import java.io.Serializable;

public class NearestStation implements Serializable {
	private String station_name;
	private String line_name;
	private String to_station_by;
	private String busstop_name;
	private String busstop_minutes;
	private String only_bus_access;

	public String getBusstop_minutes() {
		return busstop_minutes;
	}

	public String getBusstop_name() {
		return busstop_name;
	}
	
	public String getLine_name() {
		return line_name;
	}
	
	public String getOnly_bus_access() {
		return only_bus_access;
	}
	
	public String getStation_name() {
		return station_name;
	}

	/**
	 * Exposes to_station_by under a different getter name.
	 */
	public String getTo_nearest_station_by() {
		return to_station_by;
	}
}
