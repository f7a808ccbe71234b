package com.k7k7.model;

import java.io.Serializable;

/**
 * Serializable so it can be passed in Intent or Bundle extras. a, b and c map to title, url and
 * iconUrl.
 */
public final class GameInfo implements Serializable {
	private String title;
	private String url;
	private String iconUrl;

	public String a() {
		return this.title;
	}
	public void a(String title) {
		this.title = title;
	}
	public String b() {
		return this.url;
	}
	public void b(String url) {
		this.url = url;
	}
	public String c() {
		return this.iconUrl;
	}
	public void c(String iconUrl) {
		this.iconUrl = iconUrl;
	}
}
