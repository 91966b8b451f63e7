/*
 * Logs a user in with a name and password and keeps the parsed LoginInfo as the result. setUser
 * stores the credentials and puts the access back to IDLE. The visitor's buildRequest then adds
 * them as query parameters to the login URL. parseRawResponse builds a LoginInfo from the body,
 * and onResponse either stores it or marks the load FAILED, then notifies listeners.
 */
package com.zentafen.match.apiaccess;

import android.net.Uri;
import android.text.TextUtils;
import android.widget.EditText;

import com.android.volley.Response;
import com.zentafen.matchapp.model.LoginInfo;
import com.mobile.networking.apiaccess.AbsApiAccess;
import com.mobile.networking.request.JsonRequestWrapper;
import com.mobile.networking.visiter.AbsApiVisitor;
import com.mobile.networking.visiter.JsonObjectApiVisitor;
import com.mobile.util.MatchContext;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginApiAccess extends AbsApiAccess<LoginInfo> implements JsonRequestWrapper.ResultParser<LoginInfo,JSONObject> {

    private static final String API_LOGIN = "https://api.sports.example/user/login?";
    private EditText user;
    private EditText psw;


    private String mName;
    private String mPassword;

    /**
     * Each call returns a new instance, so credentials set on one instance are not seen by
     * another.
     */
    public static LoginApiAccess getInstance(){
        return new LoginApiAccess(MatchContext.getInstance());
    }


    @Override
    public void onResponse(LoginInfo rs) {
        // Null arrives when parsing failed; in that case mResult keeps whatever it held before.
        if(rs == null){
            mCurrentStatus = LoadingStatus.FAILED;
        }else {
            mResult = rs;
            mCurrentStatus = LoadingStatus.ALL_LOADED;
        }
        notifyDataChanged();
    }

    @Override
    public LoginInfo parseRawResponse(JSONObject rawResponse) {
        LoginInfo object = null;
        // A JSONException from the LoginInfo constructor is swallowed here, leaving null for
        // onResponse to report as FAILED.
        try {
            object = new LoginInfo(rawResponse);

        }catch (JSONException e){

        }
        return object;
    }

    @Override
    protected AbsApiVisitor createApiVisitor() {
        return new LoginApiVisitor(this, this);
    }

    @Override
    protected JsonRequestWrapper.ResultParser<LoginInfo, ?> getParser() {
        return this;
    }

    private class LoginApiVisitor extends JsonObjectApiVisitor<LoginInfo>{

        public LoginApiVisitor(Response.Listener<LoginInfo> listener, Response.ErrorListener errorListener) {
            super(listener, errorListener);
        }

        @Override
        protected String buildRequest() {
            Uri.Builder builder = Uri.parse(API_LOGIN).buildUpon();
            // appendQueryParameter encodes each value, so for user "u1" and password "p w" the URL
            // ends in login?username=u1&password=p%20w.
            builder.appendQueryParameter("username",mName)
                    .appendQueryParameter("password",mPassword);
            return builder.toString();
        }
    }


    public void setUser(String user,String psw){
        // TextUtils.isEmpty is true for null or "". In that case the call returns without changing
        // the stored credentials or the status.
        if(TextUtils.isEmpty(user) || TextUtils.isEmpty(psw))
            return;
        mName = user;
        mPassword = psw;
        mCurrentStatus = LoadingStatus.IDLE;
    }

    public LoginApiAccess(MatchContext context){

    }
}
