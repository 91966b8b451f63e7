package com.zentafen.matchapp.model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One race of a match list; racetime is in milliseconds since the epoch.
 */
public class MatchInfo {
	private int id;
	private String league;
	private String hostName;
	private String guestName;
	private long raceTime;
	private int isFaved;

	public MatchInfo(JSONObject json) throws JSONException {
		id = json.getInt("id");
		league = json.getString("league");
		hostName = json.getString("hostname");
		guestName = json.getString("guestname");
		raceTime = json.getLong("racetime");
		isFaved = json.optInt("isfaved", 0);
	}

	public int getId() {
		return id;
	}

	public String getLeague() {
		return league;
	}

	public String getHostName() {
		return hostName;
	}

	public String getGuestName() {
		return guestName;
	}

	public long getRaceTime() {
		return raceTime;
	}

	public int getIsFaved() {
		return isFaved;
	}

	public void setIsFaved(int isFaved) {
		this.isFaved = isFaved;
	}
}
