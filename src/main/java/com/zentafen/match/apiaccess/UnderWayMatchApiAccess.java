/*
 * Fetches the races listed directly under the race path for a session and keeps them as MatchInfo
 * objects in mResult. getInstance hands out one shared instance, and setId supplies the session
 * that the visitor's buildRequest appends to the URL. parseRawResponse builds the MatchInfo list
 * from the JSON body, and onResponse appends it, sets the loading status and notifies listeners.
 * Since responses add to the current list, clear should run before a reload.
 */
package com.zentafen.match.apiaccess;

import android.net.Uri;

import com.android.volley.Response;
import com.zentafen.matchapp.model.MatchInfo;
import com.mobile.networking.apiaccess.AbsApiAccess;
import com.mobile.networking.request.JsonRequestWrapper;
import com.mobile.networking.visiter.AbsApiVisitor;
import com.mobile.networking.visiter.JsonObjectApiVisitor;
import com.mobile.util.MatchContext;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UnderWayMatchApiAccess extends AbsApiAccess<ArrayList<MatchInfo>> implements JsonRequestWrapper.ResultParser<ArrayList<MatchInfo>,JSONObject> {

    private String API_RACE = "https://api.sports.example/race/";

    private String mSessionId;

    /**
     * Created lazily by getInstance and shared by every caller for the life of the process.
     */
    private static UnderWayMatchApiAccess access = null;

    public UnderWayMatchApiAccess(MatchContext context) {
        mResult = new ArrayList<>();
    }

    public static UnderWayMatchApiAccess getInstance(){
        if(access == null){
            access = new UnderWayMatchApiAccess(MatchContext.getInstance());
        }
        return access;
    }

    public void setId(String id){
        mSessionId = id;
    }
    /**
     * Needed before a reload, since onResponse appends and would otherwise repeat earlier entries.
     */
    public void clear() {
        mResult.clear();
    }
    @Override
    public void onResponse(ArrayList<MatchInfo> rs) {
        // A non-empty list is appended and an empty list still counts as fully loaded. Only null,
        // the parse-failure value, marks the load FAILED.
        if(rs != null && rs.size() != 0){
            mResult.addAll(rs);
            mCurrentStatus = LoadingStatus.ALL_LOADED;
        }else {
            mCurrentStatus = rs == null ? LoadingStatus.FAILED : LoadingStatus.ALL_LOADED;
        }
        notifyDataChanged();
    }

    @Override
    protected AbsApiVisitor createApiVisitor() {
        return new UnderWayMatchApiVisitor(this, this);
    }

    @Override
    protected JsonRequestWrapper.ResultParser<ArrayList<MatchInfo>, ?> getParser() {
        return this;
    }

    @Override
    public ArrayList<MatchInfo> parseRawResponse(JSONObject rawResponse) {
        String result = rawResponse.optString("result");
        ArrayList<MatchInfo> matchInfos = new ArrayList<MatchInfo>();
        // optString gives "" for a missing "result" key, so an absent or non-success result yields
        // an empty list rather than a failure.
        boolean success = result.equals("success");
        if(!success){
            return matchInfos;
        }
        try {
            JSONArray jsonArray = (JSONArray) rawResponse.get("races");
            int length = jsonArray.length();
            for (int i = 0; i < length; i++) {
                JSONObject object = jsonArray.getJSONObject(i);
                MatchInfo matchInfo = new MatchInfo(object);
                matchInfos.add(matchInfo);
            }
        }catch (JSONException e){
            // A missing "races" key, a non-object element or any other JSONException returns null,
            // which onResponse reports as FAILED.
            return null;
        }
        return matchInfos;
    }

    private class UnderWayMatchApiVisitor extends JsonObjectApiVisitor<ArrayList<MatchInfo>>{

        public UnderWayMatchApiVisitor(Response.Listener<ArrayList<MatchInfo>> listener, Response.ErrorListener errorListener) {
            super(listener, errorListener);
        }

        @Override
        protected String buildRequest() {
            Uri.Builder builder = Uri.parse(API_RACE).buildUpon();
            builder.appendPath("-")
                    .appendPath(mSessionId);
            return builder.toString();
        }
    }
}
