/*
 * Holds base URLs for the user API, its login query prefix, and the race info endpoints.
 */
package com.zentafen.matchapp;

public class Configuration {
	public static final String SERVER_HOST = "https://api.scoreboard.example/user/";
	public static final String LOGIN= SERVER_HOST + "login?";
	
	public static final String MATCHINFO_HOST = "https://api.scoreboard.example/race/";	
}
