/*
 * Fixes the pager at four list pages and builds each one on demand, giving every page the same
 * context and session id.
 */
package com.zentafen.matchapp.ui.main;

import android.content.Context;
import android.view.View;
import android.widget.ListView;

/**
 * 每个Tab对应的内容的Adapter
 */
public class ContentAdapter extends BasePagerAdapter {

    /**
     * Shadows the base class's mContext with the same context value.
     */
    private Context mContext;
    /**
     * Must match the cases in createView. A position outside 0 to 3 throws
     * IllegalArgumentException.
     */
    private static final int COUNT = 4;
    public ContentAdapter(Context ctx,String sessionId) {
        super(ctx);
        mContext = ctx;
        mSessionId = sessionId;
    }
    
    @Override
    public int getCount() {
        return COUNT;
    }
    
    private String mSessionId;

    @Override
    protected View createView(int position) {
        ListView view;
        switch (position) {
            case 0:
            	view = new NStartMatchView(mContext,mSessionId);
                break;
            case 1:
            	view = new UdeWayMatchView(mContext,mSessionId);
                break;
            case 2:
            	view = new FinishMatchView(mContext,mSessionId);
                break;
            case 3:
            	view = new FavsMatchView(mContext,mSessionId);
                break;
            default:
                throw new IllegalArgumentException();
        }
        return view;
    }
}
