/*
 * Holds one API call's result and loading status, and tells registered listeners when either
 * changes. fetchResult starts a request only from a startable status, or when forced: it sets
 * LOADING, asks the subclass for a visitor and a parser, gives the parser to the visitor and
 * starts it. Failures arrive in onErrorResponse, which sets FAILED and notifies. Success handling
 * is left to subclasses, since onResponse is not implemented here.
 */
package com.mobile.networking.apiaccess;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.mobile.networking.request.JsonRequestWrapper;
import com.mobile.networking.visiter.AbsApiVisitor;

import java.util.Set;
import java.util.WeakHashMap;

public abstract class AbsApiAccess<ResultType> implements Response.Listener<ResultType>, Response.ErrorListener {
    public interface OnChangedListener {
        public void onDataChanged();
    }

    public static enum LoadingStatus {
        UNKNOWN, IDLE, LOADING, WAITING, FAILED, ALL_LOADED
    }

    protected final String TAG = getClass().getSimpleName();
    protected ResultType mResult;

    protected LoadingStatus mCurrentStatus = LoadingStatus.IDLE;

    /**
     * Used as a weak set: the Boolean value is never read, and a listener with no other strong
     * reference can drop out of the map.
     */
    private final WeakHashMap<OnChangedListener, Boolean> mListeners = new WeakHashMap<OnChangedListener, Boolean>();

    /**
     * IDLE, FAILED, WAITING and null allow a start. LOADING and ALL_LOADED do not, so an unforced
     * call never doubles a running request or refetches a finished list.
     */
    public static boolean canStartWithStatus(LoadingStatus status) {
        return status == null || status == LoadingStatus.IDLE || status == LoadingStatus.FAILED || status == LoadingStatus.WAITING;
    }

    public final boolean hasMoreData() {
        return mCurrentStatus != LoadingStatus.ALL_LOADED;
    }

    public final boolean isLoadedFailed() {
        return mCurrentStatus == LoadingStatus.FAILED;
    }

    public final ResultType getResult() {
        return mResult;
    }

    public final void addListener(OnChangedListener listener) {
        mListeners.put(listener, true);
    }

    public final void removeListener(OnChangedListener listener) {
        mListeners.remove(listener);
    }

    public final void fetchResult() {
        fetchResult(false);
    }

    public final void fetchResult(boolean forceRequest) {
        // A forced call skips the status check and starts a second request even while LOADING.
        if (canStartWithStatus(mCurrentStatus) || forceRequest) {
            mCurrentStatus = LoadingStatus.LOADING;

            AbsApiVisitor apiVisitor = createApiVisitor();
            JsonRequestWrapper.ResultParser<ResultType, ?> parser = getParser();
            if(parser != null){
                apiVisitor.setParser(parser);
                apiVisitor.start();
            }else{
                // Thrown before the visitor starts, so no request is queued.
                throw new IllegalStateException("parser should never be null");
            }
        }
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        mCurrentStatus = LoadingStatus.FAILED;
        notifyDataChanged();
    }

    protected final void notifyDataChanged() {
        // Calls every listener still in the map, in no set order.
        Set<OnChangedListener> keys = mListeners.keySet();
        if (keys != null) {
            for (OnChangedListener listener : keys) {
                listener.onDataChanged();
            }
        }
    }

    protected abstract JsonRequestWrapper.ResultParser<ResultType, ?> getParser();

    protected abstract AbsApiVisitor createApiVisitor();
}
