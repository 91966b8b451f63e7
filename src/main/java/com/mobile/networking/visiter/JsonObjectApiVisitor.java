package com.mobile.networking.visiter;

import com.android.volley.Request;
import com.android.volley.Response;
import com.mobile.networking.request.JsonRequestWrapper;

import org.json.JSONObject;

/**
 * Visitor for APIs that answer a JSON object: a GET of the URL that buildRequest gives.
 */
public abstract class JsonObjectApiVisitor<ResultType> extends AbsApiVisitor<ResultType, JSONObject> {
    private final Response.Listener<ResultType> mListener;
    private final Response.ErrorListener mErrorListener;

    public JsonObjectApiVisitor(Response.Listener<ResultType> listener, Response.ErrorListener errorListener) {
        mListener = listener;
        mErrorListener = errorListener;
    }

    @Override
    protected JsonRequestWrapper<ResultType, JSONObject> buildJsonRequest() {
        return new JsonRequestWrapper<ResultType, JSONObject>(Request.Method.GET, buildRequest(), mListener, mErrorListener);
    }
}
