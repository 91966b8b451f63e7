/*
 * Builds one request through the subclass, attaches the parser given by setParser and a retry
 * policy, and adds it to a Volley queue. setParser must be called before start, because start
 * copies the parser into the request. The default queue is static, so all visitors share it.
 */
package com.mobile.networking.visiter;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.RequestQueue;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.mobile.networking.request.JsonRequestWrapper;
import com.mobile.util.MatchContext;

public abstract class AbsApiVisitor<ResultType, RawResultType> {
    private static final int MAXIMUM_RETRY_COUNT = 3;

    protected int getRetryCount() {
        return MAXIMUM_RETRY_COUNT;
    }

    private static RequestQueue sDefaultRequestQueue;
    private JsonRequestWrapper.ResultParser mParser;

    public final void setParser(JsonRequestWrapper.ResultParser parser) {
        mParser = parser;
    }

    public void start() {
        JsonRequestWrapper<ResultType, RawResultType> request = buildJsonRequest();
        request.setParser(mParser);

        final int retryCount = getRetryCount();
        // With a count of zero or less, no policy is set and the request keeps its own default.
        if (retryCount > 0) {
            request.setRetryPolicy(new RetryPolicy() {
                // Counts attempts from 1. With retryCount 3, retries raise it to 2, then 3, then
                // 4. Because 4 > 3, the error is rethrown, so at most two retries follow the first
                // try.
                int mCurrentRetryCount = 1;

                @Override
                public int getCurrentTimeout() {
                    // Every attempt uses Volley's default timeout and no backoff.
                    return DefaultRetryPolicy.DEFAULT_TIMEOUT_MS;
                }

                @Override
                public int getCurrentRetryCount() {
                    return mCurrentRetryCount;
                }

                @Override
                public void retry(VolleyError error) throws VolleyError {
                    mCurrentRetryCount++;
                    if (mCurrentRetryCount > retryCount) {
                        throw error;
                    }
                }
            });
        }

        getRequestQueue().add(request);
    }

    protected RequestQueue getRequestQueue() {
        // Created on first use from MatchContext's instance and reused after that.
        if (sDefaultRequestQueue == null) {
            sDefaultRequestQueue = Volley.newRequestQueue(MatchContext.getInstance());
        }
        return sDefaultRequestQueue;
    }

    protected abstract String buildRequest();

    protected abstract JsonRequestWrapper<ResultType, RawResultType> buildJsonRequest();

}
