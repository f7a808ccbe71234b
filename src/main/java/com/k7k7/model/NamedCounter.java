/*
 * Mutable label and integer count, which start as an empty label and 0.
 */
package com.k7k7.model;

public final class NamedCounter {
	private String label = "";
	private int count = 0;

	public int getCount() {
		return this.count;
	}

	public void setCount(int count) {
		this.count = count;
	}

	public String getLabel() {
		return this.label;
	}

	public void setLabel(String label) {
		this.label = label;
	}
}
