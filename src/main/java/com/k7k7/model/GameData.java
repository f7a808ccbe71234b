package com.k7k7.model;

import java.util.ArrayList;

/**
 * Game record. Accessors are overloaded by parameter type: a(int) sets position, a(String) sets
 * the game id, a(ArrayList) sets previews.
 */
public final class GameData {
	private int position;
	private String gameId;
	private String thumbnailUrl;
	private String name;
	private String category;
	private String gameTag;
	private String size;
	private int recommendation;
	private ArrayList previews;
	private String description;
	private String swfUrl;
	private ArrayList similarGames;
	private int favorite;
	private int loaded;
	private int sortOrder;
	  
	/**
	 * Letter names pair with fields by getter order: a position, b gameId, c thumbnailUrl, d
	 * sortOrder, e name, and so on.
	 */
	public int a(){
		return this.position;
	}
	
	public void a(int position){
		this.position=position;
	}
	
	public void a(String gameId) {
		this.gameId = gameId;
	}
	
	public void a(ArrayList previews){
		this.previews = previews;
	}
	
	public String b() {
		return this.gameId;
	}
	
	public void b(int sortOrder){
		this.sortOrder = sortOrder;
	}
	
	public void b(String thumbUrl){
		this.thumbnailUrl = thumbUrl;
	}
	
	public void b(ArrayList similars){
		this.similarGames = similars;
	}
	
	public String c() {
		return this.thumbnailUrl;
	}
	
	public void c(int recommendation) {
	    this.recommendation = recommendation;
	}

	public void c(String name) {
		this.name = name;
	}

	public int d(){
		return this.sortOrder;
	}
	public void d(int loaded) {
	    this.loaded = loaded;
	}

	public void d(String category) {
		this.category = category;
	}

	public String e() {
		return this.name;
	}
	
	public void e(String gameTag) {
		this.gameTag  = gameTag;
	}
	
	/**
	 * Equality uses gameId only. The argument's gameId must be non-null, or this throws.
	 */
	public boolean equals(Object o) {
	    return ((o instanceof GameData)) && (((GameData)o).gameId.equals(this.gameId));
	}
	
	public String f() {
		return this.category;
	}

	public void f(String size){
		this.size=size;
	}
	
	public String g() {
		return this.gameTag;
	}

	public void g(String description) {
		this.description = description;
	}

	public String h(){
		return this.size;
	}
	
	public void h(String swfUrl) {
		this.swfUrl = swfUrl;
	}
	
	    public int i() {
		return this.recommendation;
	}
	
	public ArrayList j(){
		return this.previews;
	}
	
	public String k() {
		return this.description;
	}
	
    public String l()
    {
      return this.swfUrl;
    }

    public ArrayList m() {
      return this.similarGames;
    }

    /**
     * Prints gameId under the label "_id". Position and sortOrder are left out.
     */
    public String toString() {
    	return "GameData [_id=" + this.gameId + ", thumbnailUrl=" + this.thumbnailUrl + ", name=" + this.name + ", category=" + this.category + ", gameTag=" + this.gameTag + ", size=" + this.size + ", recommendation=" + this.recommendation + ", previews=" + this.previews + ", description=" + this.description + ", swfUrl=" + this.swfUrl + ", similarGames=" + this.similarGames + ", favorite=" + this.favorite + ", loaded=" + this.loaded + "]";
    }
}
