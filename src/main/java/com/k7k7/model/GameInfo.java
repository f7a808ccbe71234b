package com.k7k7.model;

import java.io.Serializable;

/**
 * Serializable so it can be passed in Intent or Bundle extras.
 */
public final class GameInfo implements Serializable {
	private String title;
	private String url;
	private String iconUrl;

	public String getTitle() {
		return this.title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public String getUrl() {
		return this.url;
	}
	public void setUrl(String url) {
		this.url = url;
	}
	public String getIconUrl() {
		return this.iconUrl;
	}
	public void setIconUrl(String iconUrl) {
		this.iconUrl = iconUrl;
	}
}
