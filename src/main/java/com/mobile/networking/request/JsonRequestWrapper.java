package com.mobile.networking.request;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

import org.json.JSONException;
import org.json.JSONTokener;

import java.io.UnsupportedEncodingException;

/**
 * A Volley request whose JSON body is handed, as RawResultType, to a ResultParser; the parser's
 * result goes to the success listener, and a body that does not parse to the error listener.
 */
public class JsonRequestWrapper<ResultType, RawResultType> extends Request<ResultType> {
    public interface ResultParser<ResultType, RawResultType> {
        ResultType parseRawResponse(RawResultType rawResponse);
    }

    private final Response.Listener<ResultType> mListener;
    private ResultParser<ResultType, RawResultType> mParser;

    public JsonRequestWrapper(int method, String url, Response.Listener<ResultType> listener,
                              Response.ErrorListener errorListener) {
        super(method, url, errorListener);
        mListener = listener;
    }

    public void setParser(ResultParser<ResultType, RawResultType> parser) {
        mParser = parser;
    }

    @Override
    @SuppressWarnings("unchecked")
    protected Response<ResultType> parseNetworkResponse(NetworkResponse response) {
        try {
            String body = new String(response.data, HttpHeaderParser.parseCharset(response.headers, "utf-8"));
            // A body of the wrong JSON kind fails with ClassCastException in the parser's bridge.
            RawResultType raw = (RawResultType) new JSONTokener(body).nextValue();
            return Response.success(mParser.parseRawResponse(raw), HttpHeaderParser.parseCacheHeaders(response));
        } catch (UnsupportedEncodingException | JSONException | ClassCastException e) {
            return Response.error(new ParseError(e));
        }
    }

    @Override
    protected void deliverResponse(ResultType response) {
        mListener.onResponse(response);
    }
}
