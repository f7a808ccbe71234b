package com.k7k7.model;

/**
 * The label starts as an empty string and the count at 0 until they are set.
 */
public final class NamedCounter {
	private String label = "";
	private int count = 0;

	public int b() {
		return this.count;
	}

	public void a(int count) {
		this.count = count;
	}

	public String a() {
		return this.label;
	}

	public void a(String label) {
		this.label = label;
	}
}
