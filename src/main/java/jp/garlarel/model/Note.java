/*
 * Holds a note and its annotation as two read-only strings with no setters.
 */
package jp.garlarel.model;

import java.io.Serializable;

public class Note implements Serializable {

	private String note;
	private String annotation;

	public String getAnnotation() {
		return this.annotation;
	}

	public String getNote() {
		return this.note;
	}
}
