/*
 * Both fields have setters, so items can be built in code; the id stays a string even when it
 * holds a number.
 */
package com.rentebex.model.property;

/**
 * A picker item: an id kept as text and the text shown for it.
 */
public class StringIdModel {

	private String id;
	private String displayText;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getDisplayText() {
		return displayText;
	}

	public void setDisplayText(String displayText) {
		this.displayText = displayText;
	}
}
