/*
 * Fetches the races listed under the "fav" path for a session and keeps them as MatchInfo objects
 * in mResult. getInstance hands out one shared instance, and setId supplies the session that the
 * visitor's buildRequest puts in the URL. parseRawResponse turns the JSON body into MatchInfo
 * objects, which onResponse appends before notifying listeners. Because every response is added to
 * what is already held, clear should run before a reload, and reset drops the shared instance
 * altogether.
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

public class FavsApiAccess extends AbsApiAccess<ArrayList<MatchInfo>> implements JsonRequestWrapper.ResultParser<ArrayList<MatchInfo>,JSONObject> {
    private String API_RACE = "https://api.sports.example/race/";

    /**
     * Created lazily by getInstance and shared by every caller until reset clears it.
     */
    private static FavsApiAccess access = null;
    private String mSessionId;

    public FavsApiAccess(MatchContext context) {
        mResult = new ArrayList<>();
    }

    public static FavsApiAccess getInstance(){
        if(access == null){
            access = new FavsApiAccess(MatchContext.getInstance());
        }
        return access;
    }

    /**
     * After this, the next getInstance builds a fresh instance with an empty list and no session
     * ID.
     */
    public static void reset() {
        if(access != null) {
            access = null;
        }
    }
    public void clear() {
        mResult.clear();
    }
    public void setId(String id){
        mSessionId = id;
    }

    @Override
    public void onResponse(ArrayList<MatchInfo> rs) {
        // A non-empty list is appended and an empty list still counts as fully loaded. Only null,
        // which parseRawResponse returns on a JSON error, marks the load FAILED.
        if(rs != null && rs.size() != 0){
            mResult.addAll(rs);
            mCurrentStatus = LoadingStatus.ALL_LOADED;
        }else {
            mCurrentStatus = rs == null ? LoadingStatus.FAILED : LoadingStatus.ALL_LOADED;
        }
        notifyDataChanged();
    }

    @Override
    public ArrayList<MatchInfo> parseRawResponse(JSONObject rawResponse) {
        String result = rawResponse.optString("result");
        ArrayList<MatchInfo> matchInfos = new ArrayList<MatchInfo>();
        // optString gives an empty string when "result" is absent, so a missing or non-success
        // result yields an empty list, which onResponse treats as loaded with nothing added.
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
            // A missing "races" key, a non-object element or any other JSONException ends here,
            // and the null makes onResponse report FAILED.
            return null;
        }
        return matchInfos;
    }

    @Override
    protected AbsApiVisitor createApiVisitor() {
        return new FavsApiVisitor(this, this);
    }

    @Override
    protected JsonRequestWrapper.ResultParser<ArrayList<MatchInfo>, ?> getParser() {
        return this;
    }

    private class FavsApiVisitor extends JsonObjectApiVisitor<ArrayList<MatchInfo>>{

        public FavsApiVisitor(Response.Listener<ArrayList<MatchInfo>> listener, Response.ErrorListener errorListener) {
            super(listener, errorListener);
        }

        @Override
        protected String buildRequest() {
            Uri.Builder builder = Uri.parse(API_RACE).buildUpon();
            builder.appendPath("fav")
                    .appendPath("-")
                    .appendPath(mSessionId);
            return builder.toString();
        }

    }
}
