/*
 * Image name and URL held in public fields; toString labels the URL "imgurl".
 */
package com.k7k7.model;

public final class ImageInfo {
	public String imageUrl;
	public String name;

	public String toString() {

		return "Image [name=" + this.name + ", imgurl=" + this.imageUrl + "]";
	}
}
