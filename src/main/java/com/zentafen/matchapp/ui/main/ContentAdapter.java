package com.zentafen.matchapp.ui.main;

import android.content.Context;
import android.view.View;
import android.widget.ListView;

/**
 * 每个Tab对应的内容的Adapter
 */
public class ContentAdapter extends BasePagerAdapter {

    private Context mContext;
    private static final int COUNT = 4;
    public ContentAdapter(Context ctx,String msessionId) {
        super(ctx);
        mContext = ctx;
        mSessionId = msessionId;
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
            	NStartMatchView mNStartMatchView = new NStartMatchView(mContext,mSessionId);
            	view = mNStartMatchView;
                break;
            case 1:
            	UdeWayMatchView udeWayMatchView = new UdeWayMatchView(mContext,mSessionId);
                view = udeWayMatchView;
                break;
            case 2:
            	FinishMatchView finishMatchView = new FinishMatchView(mContext,mSessionId);
                view = finishMatchView;
                break;
            case 3:
            	FavsMatchView favsMatchView = new FavsMatchView(mContext,mSessionId);
                view = favsMatchView;
                break;
            default:
                throw new IllegalArgumentException();
        }
        return view;
    }
}
