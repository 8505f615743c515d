/*
 * Holds a list of Railroad items that starts empty rather than null.
 */
package jp.garlarel.model;

import java.util.ArrayList;
import java.util.List;

public class Railroads {
	private List<Railroad> railroads = new ArrayList<Railroad>();

	public List<Railroad> getRailroads() {
		return railroads;
	}
}
