/*
 * Sends a "fav" request for one race on behalf of a session and discards whatever the server
 * returns. The instance is its own parser, success listener and error listener. createApiVisitor
 * hands it to a FavApiVisitor, whose buildRequest reads the race ID fixed at construction and the
 * session ID set through setId. For that reason setId has to be called before the request URL is
 * built.
 */
package com.zentafen.match.apiaccess;

import android.net.Uri;

import com.android.volley.Response;
import com.zentafen.matchapp.model.Fav;
import com.mobile.networking.apiaccess.AbsApiAccess;
import com.mobile.networking.request.JsonRequestWrapper;
import com.mobile.networking.visiter.AbsApiVisitor;
import com.mobile.networking.visiter.JsonObjectApiVisitor;
import com.mobile.util.MatchContext;

import org.json.JSONObject;

public class FavApiAccess extends AbsApiAccess<Fav> implements JsonRequestWrapper.ResultParser<Fav, JSONObject> {
    private String API_RACE = "https://api.sports.example/race/";

    private String mSessionId;
    private int mRaceId;

    public FavApiAccess(MatchContext context, int raceId) {
        mRaceId = raceId;
    }

    /**
     * Each call builds a new instance, so no race or session ID carries over from an earlier call.
     */
    public static FavApiAccess getInstance(int raceId) {
        return new FavApiAccess(MatchContext.getInstance(), raceId);
    }

    public void setId(String id){
        mSessionId = id;
    }

    @Override
    public void onResponse(Fav rs) {
        //Nothing to do
    }

    /**
     * Always yields null, so onResponse gets null and the response body is never read.
     */
    @Override
    public Fav parseRawResponse(JSONObject rawResponse) {
        return null;
    }

    @Override
    protected AbsApiVisitor createApiVisitor() {
        return new FavApiVisitor(this, this);
    }

    @Override
    protected JsonRequestWrapper.ResultParser<Fav, ?> getParser() {
        return this;
    }

    private class FavApiVisitor extends JsonObjectApiVisitor<Fav>{

        public FavApiVisitor(Response.Listener<Fav> listener, Response.ErrorListener errorListener) {
            super(listener, errorListener);
        }

        @Override
        protected String buildRequest() {
            Uri.Builder builder = Uri.parse(API_RACE).buildUpon();
            builder.appendPath(Integer.toString(mRaceId))
                    .appendPath("fav")
                    .appendPath("-")
                    .appendPath(mSessionId);
            return builder.toString();
        }

    }
}
