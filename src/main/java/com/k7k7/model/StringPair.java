package com.k7k7.model;

/**
 * Key/value string pair. The no-argument methods read and the String overloads write. Both start
 * null.
 */
public final class StringPair {
	private String key;
	private String value;

	public String a() {
		return this.key;
	}

	public void a(String key) {
		this.key = key;
	}

	public String b() {
		return this.value;
	}

	public void b(String value) {
		this.value = value;
	}
}
