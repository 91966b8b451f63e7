/*
 * Shows finished matches in a plain list with no row interaction. The inner adapter binds to the
 * FinishMatchApiAccess instance, registers as its listener and starts a fetch in its constructor,
 * so loading begins as soon as the pager creates this page. onResume and onStop do nothing.
 * Instead of copying, the adapter keeps the list object returned by getResult and swaps in the
 * newest one on each onDataChanged before refreshing.
 */
package com.zentafen.matchapp.ui.main;

import android.content.Context;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.zentafen.match.apiaccess.FinishMatchApiAccess;
import com.zentafen.matchapp.R;
import com.zentafen.matchapp.model.MatchInfo;
import com.zentafen.matchapp.ui.widget.BaseLazyLoadAdapter;
import com.mobile.networking.apiaccess.AbsApiAccess;

import java.util.List;

public class FinishMatchView extends ListView implements ManagableView {

    private Context mContext;
    private String mSessionId;
    private FinishMatchApiAccess finishMatchList;

    public FinishMatchView(Context ctx, String sessionId) {
        super(ctx);
        mContext = ctx;
        mSessionId = sessionId;
        setBackgroundColor(getResources().getColor(R.color.listview_back));
        setSelector(android.R.color.transparent);
       
        FinishMatchAdapter finishMatchAdapter = new FinishMatchAdapter(mContext);
        setAdapter(finishMatchAdapter);
    }

    class FinishMatchAdapter extends BaseLazyLoadAdapter implements AbsApiAccess.OnChangedListener {
        private Context mContext;
        private List<MatchInfo> matchLists;
        
        public FinishMatchAdapter(Context ctx) {
            super(ctx);
            mContext = ctx;
            
            finishMatchList = FinishMatchApiAccess.getInstance();
            finishMatchList.setId(mSessionId);
            finishMatchList.addListener(this);
            finishMatchList.fetchResult();
            // Holds whatever list getResult returns at this moment. On every onDataChanged it is
            // replaced, not merged.
            matchLists = finishMatchList.getResult();
        }

        @Override
        public Object getItem(int position) {
            // Returns null where isLoadingPosition reports the loading row, since no MatchInfo
            // stands behind it.
            return isLoadingPosition(position) ? null : matchLists.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        protected int getDataCount() {
            return matchLists.size();
        }
        
        @Override
        public int getViewTypeCount() {
            return 2;
        }

        @Override
        protected View getDataView(int position, View convertView, ViewGroup parent) {
            View view = convertView;
            // Without a ViewHolder, each bind looks up all four TextViews again with findViewById,
            // on new and recycled rows alike.
            if (view == null) {
                view = LayoutInflater.from(mContext).inflate(R.layout.match_finish_list_item, null);
            }
            
            
            MatchInfo matchInfo = matchLists.get(position);
            TextView league = (TextView)view.findViewById(R.id.league);
            league.setText(matchInfo.getLeague());
            TextView host = (TextView)view.findViewById(R.id.host);
            host.setText(matchInfo.getHostName());
            TextView guest = (TextView)view.findViewById(R.id.guest);
            guest.setText(matchInfo.getGuestName());
            TextView time = (TextView)view.findViewById(R.id.match_time);
            // Shows only 24-hour hours and minutes, so 7:05 pm on any day appears as 19:05.
            CharSequence raceTime = DateFormat.format("HH:mm", matchInfo.getRaceTime() );
            time.setText(raceTime);
            return view;
        }

        @Override
        protected boolean hasMoreData() {
            // These three hooks let BaseLazyLoadAdapter query and trigger paging through the
            // shared access object.
            return finishMatchList.hasMoreData();
        }

        @Override
        protected boolean isLoadFailed() {
            return finishMatchList.isLoadedFailed();
        }

        @Override
        protected void loadMoreData() {
            finishMatchList.fetchResult();
        }

//数据变化时刷新Adapter中的数据
        @Override
        public void onDataChanged() {
            matchLists = finishMatchList.getResult();
            notifyDataSetChanged();
        }
    }
    
    @Override
    public void onResume() {
    }

    @Override
    public void onStop() {
    }
}
