/*
 * Initializes MatchContext with the application once at app start, before any activity is created.
 */
package com.zentafen.matchapp;

import android.app.Application;

import com.mobile.util.MatchContext;

public class MatchStoreApp extends Application {
	
	@Override
	public void onCreate() {
		super.onCreate();
		
		MatchContext.init(this);
	}
}
