/*
 * Plain holder pairing an integer fav value with a result string, exposed through getters and
 * setters.
 */
package com.zentafen.matchapp.model;

public class Fav {
	private int fav;
	private String result;
	public int getFav() {
		return fav;
	}
	public void setFav(int fav) {
		this.fav = fav;
	}
	public String getResult() {
		return result;
	}
	public void setResult(String result) {
		this.result = result;
	}
}
