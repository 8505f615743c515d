/*
 * Pairs a railroad name with its lines; the list starts empty, and setLines accepts only an
 * ArrayList while getLines returns it as a List.
 */
package jp.garlarel.model;

import java.util.ArrayList;
import java.util.List;

public class Railroad {
	private String railroad_name;
	private List<Line> lines = new ArrayList<Line>();

	public List<Line> getLines() {
		return lines;
	}

	public String getRailroad_name() {
		return railroad_name;
	}

	public void setLines(ArrayList<Line> lines) {
		this.lines = lines;
	}

	public void setRailroad_name(String railroad_name) {
		this.railroad_name = railroad_name;
	}
}
