/*
 * Mutable record for one game, filled and read through plain setters and getters, whose equality
 * rests on gameId alone.
 */
package com.k7k7.model;

import java.util.ArrayList;

/**
 * Game record with a getter and setter for each field.
 */
public final class GameData {
	private int progress;
	private String gameId;
	private String thumbnailUrl;
	private String name;
	private String category;
	private String gameTag;
	private String size;
	private int recommendation;
	/**
	 * These raw lists are stored and returned by reference, so changes a caller makes to them
	 * after set or get show up in this object.
	 */
	private ArrayList previews;
	private String description;
	private String swfUrl;
	private ArrayList similarGames;
	/**
	 * This field has no setter or getter, so it stays 0 and appears only in toString.
	 */
	private int favorite;
	/**
	 * setLoaded writes this field, and only toString reads it.
	 */
	private int loaded;
	private int sortOrder;
	  
	public int getProgress(){
		return this.progress;
	}
	
	public void setProgress(int progress){
		this.progress=progress;
	}
	
	public void setGameId(String gameId) {
		this.gameId = gameId;
	}
	
	public void setPreviews(ArrayList previews){
		this.previews = previews;
	}
	
	public String getGameId() {
		return this.gameId;
	}
	
	public void setSortOrder(int sortOrder){
		this.sortOrder = sortOrder;
	}
	
	public void setThumbnailUrl(String thumbUrl){
		this.thumbnailUrl = thumbUrl;
	}
	
	public void setSimilarGames(ArrayList similars){
		this.similarGames = similars;
	}
	
	public String getThumbnailUrl() {
		return this.thumbnailUrl;
	}
	
	public void setRecommendation(int recommendation) {
	    this.recommendation = recommendation;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getSortOrder(){
		return this.sortOrder;
	}
	public void setLoaded(int loaded) {
	    this.loaded = loaded;
	}

	public void setCategory(String category) {
		this.category = category;
	}

	public String getName() {
		return this.name;
	}
	
	public void setGameTag(String gameTag) {
		this.gameTag  = gameTag;
	}
	
	public boolean equals(Object o) {
	    // Records with the same gameId are equal whatever their other fields hold. A null argument
	    // gives false. A null gameId on the argument throws NullPointerException, while a null
	    // gameId on this object alone gives false.
	    return ((o instanceof GameData)) && (((GameData)o).gameId.equals(this.gameId));
	}
	
	public String getCategory() {
		return this.category;
	}

	public void setSize(String size){
		this.size=size;
	}
	
	public String getGameTag() {
		return this.gameTag;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getSize(){
		return this.size;
	}
	
	public void setSwfUrl(String swfUrl) {
		this.swfUrl = swfUrl;
	}
	
	    public int getRecommendation() {
		return this.recommendation;
	}
	
	public ArrayList getPreviews(){
		return this.previews;
	}
	
	public String getDescription() {
		return this.description;
	}
	
    public String getSwfUrl()
    {
      return this.swfUrl;
    }

    public ArrayList getSimilarGames() {
      return this.similarGames;
    }

    /**
     * Prints gameId under the label "_id". Progress and sortOrder are left out.
     */
    public String toString() {
    	return "GameData [_id=" + this.gameId + ", thumbnailUrl=" + this.thumbnailUrl + ", name=" + this.name + ", category=" + this.category + ", gameTag=" + this.gameTag + ", size=" + this.size + ", recommendation=" + this.recommendation + ", previews=" + this.previews + ", description=" + this.description + ", swfUrl=" + this.swfUrl + ", similarGames=" + this.similarGames + ", favorite=" + this.favorite + ", loaded=" + this.loaded + "]";
    }
}
