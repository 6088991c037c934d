/*
 * Holds a rendered image as its width, height and a flat int pixel array, plus an optional string
 * tag; the fields are public and also reachable through getters and setters.
 */
package com.cytara.glassbreaker;

public class ImageInfo {

	public ImageInfo() {
		width = 0;
		height = 0;
		imageBuffers = null;
		tag = null;
	}
	
	public ImageInfo(int w, int h, int[] pixels) {
		width = w; height = h;
		imageBuffers = pixels;
	}
	
	public int getWidth() {
		return width;
	}
	public void setWidth(int width) {
		this.width = width;
	}
	public int getHeight() {
		return height;
	}
	public void setHeight(int height) {
		this.height = height;
	}
	public int[] getImageBuffers() {
		return imageBuffers;
	}
	public void setImageBuffers(int[] imageBuffers) {
		this.imageBuffers = imageBuffers;
	}

	public void setTag(String tag) {
		this.tag = tag;
	}
	
	public String getTag() {
		return this.tag;
	}

	public int width; 
	public int height;
	/**
	 * Row-major pixels with width times height entries; the constructor and setter store the given
	 * array reference itself.
	 */
	public int[] imageBuffers;
	public String tag;
	
	
}
