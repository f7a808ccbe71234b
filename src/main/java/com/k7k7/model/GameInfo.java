/*
 * Game summary holding an id, a name and an icon URL, each behind a plain getter and setter; all
 * three start null and serialize by default.
 */
package com.k7k7.model;

import java.io.Serializable;

/**
 * Serializable so it can be passed in Intent or Bundle extras.
 */
public final class GameInfo implements Serializable {
	private String gameId;
	private String name;
	private String iconUrl;

	public String getGameId() {
		return this.gameId;
	}
	public void setGameId(String gameId) {
		this.gameId = gameId;
	}
	public String getName() {
		return this.name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getIconUrl() {
		return this.iconUrl;
	}
	public void setIconUrl(String iconUrl) {
		this.iconUrl = iconUrl;
	}
}
