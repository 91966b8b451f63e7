package com.zentafen.matchapp.ui.main;

import android.content.Context;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;

import com.zentafen.match.apiaccess.FavApiAccess;
import com.zentafen.match.apiaccess.UnFavApiAccess;
import com.zentafen.match.apiaccess.UnderWayMatchApiAccess;
import com.zentafen.matchapp.R;
import com.zentafen.matchapp.model.MatchInfo;
import com.zentafen.matchapp.ui.widget.BaseLazyLoadAdapter;
import com.mobile.networking.apiaccess.AbsApiAccess;

import java.util.ArrayList;

/**
 * A list of under-way matches backed by the shared UnderWayMatchApiAccess. The inner adapter
 * registers as that access's listener and copies its result; each notification replaces the rows
 * and redraws them. onResume clears the access and forces a new fetch. Reaching the loading row
 * calls loadMoreData, which fetches unless the status forbids it. Toggling a row's check box
 * changes that match's fav flag locally and sends a fav or unfav request with the session id.
 */
public class UdeWayMatchView extends ListView implements ManagableView {
    private Context mContext; 
    private String mSessionId;
    private UnderWayMatchApiAccess underWayList;
   
    public UdeWayMatchView(Context context, String sessionId) {
        super(context);
        mContext = context;
        // Must be set before the adapter is built, because the adapter's constructor passes
        // mSessionId to the access.
        mSessionId = sessionId;
        
        setBackgroundColor(getResources().getColor(R.color.listview_back));
        setSelector(android.R.color.transparent);
        
        // Building the adapter also assigns underWayList, which onResume relies on.
        UnderWayMatchAdapter uWMatchAdapter = new UnderWayMatchAdapter(mContext);
        setAdapter(uWMatchAdapter);
    }
    
    @Override
    public void onResume() {
        underWayList.clear();
        // Forced, so it starts even if an earlier load is still LOADING.
        underWayList.fetchResult(true);
    }

    @Override
    public void onStop() {
        
    }
    
    class UnderWayMatchAdapter extends BaseLazyLoadAdapter implements AbsApiAccess.OnChangedListener {
        private Context mContext;
        private ArrayList<MatchInfo> matchLists = new ArrayList<MatchInfo>();
        private FavApiAccess favList;
        private UnFavApiAccess unFavList;
        
        private CompoundButton.OnCheckedChangeListener mCheckBoxListener = new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton view, boolean isChecked) {
                // The tag is the row position stored in getDataView; it picks the MatchInfo to
                // change.
                int position = (Integer) view.getTag();
                if (isChecked) {
                	// The flag is changed locally before the request is sent, so rows redrawn
                	// before onDataChanged show the new state.
                	matchLists.get(position).setIsFaved(1);
                    favList = FavApiAccess.getInstance(matchLists.get(position).getId());
                    favList.setId(mSessionId);
                    favList.fetchResult();
                } else {
                	matchLists.get(position).setIsFaved(0);
                    unFavList = UnFavApiAccess.getInstance(matchLists.get(position).getId());
                    unFavList.setId(mSessionId);
                    unFavList.fetchResult();
                }
            }
        };
    
        public UnderWayMatchAdapter(Context context) {
            super(context);
            mContext = context;
            
            // One shared access for the list; setting the session id and adding this adapter as
            // listener must happen before any fetch.
            underWayList = UnderWayMatchApiAccess.getInstance();
            underWayList.setId(mSessionId);
            underWayList.addListener(this);

            // Shows whatever the shared access already holds before the first notification.
            matchLists.addAll(underWayList.getResult());
        }

        @Override
        public Object getItem(int position) {
            // The loading row has no item and returns null.
            return isLoadingPosition(position) ? null : matchLists.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Ids are positions, so they change whenever the list is replaced.
            return position;
        }
 
        @Override
        protected int getDataCount() {
            return matchLists.size();
        }
        
        @Override
        public int getViewTypeCount() {
            // Two types, matching the base class: the loading row and the match row.
            return 2;
        }
        
        @Override
        protected View getDataView(int position, View convertView, ViewGroup parent) {
            View v = convertView;
            ViewHolder holder;
            if (v == null) {
                holder = new ViewHolder();
                v = LayoutInflater.from(mContext).inflate(R.layout.match_list_item, null);
                holder.league = (TextView) v.findViewById(R.id.league);
                holder.host = (TextView) v.findViewById(R.id.host);
                holder.guest = (TextView) v.findViewById(R.id.guest);
                holder.time = (TextView) v.findViewById(R.id.match_time);
                holder.attention = (CheckBox) v.findViewById(R.id.attention);
                v.setTag(holder);
            } else {
                holder = (ViewHolder) v.getTag();
            }

            MatchInfo matchInfo = matchLists.get(position);
            holder.league.setText(matchInfo.getLeague());
            holder.host.setText(matchInfo.getHostName());
            holder.guest.setText(matchInfo.getGuestName());
            
            // "HH" is the 24-hour clock, so a race at 15:30 shows as 15:30.
            CharSequence raceTime = DateFormat.format("HH:mm", matchInfo.getRaceTime());
            holder.time.setText(raceTime);
            
            // One listener serves every row, so the position tag is what ties a box to its match.
            holder.attention.setTag(position);
            holder.attention.setChecked(isChecked(matchInfo.getIsFaved()));
            holder.attention.setOnCheckedChangeListener(mCheckBoxListener);

            return v;
        }
        
        class ViewHolder {
            TextView league;
            TextView host;
            TextView guest;
            TextView time;
            CheckBox attention;
        }
        
        private boolean isChecked(int isFaveId) {
            // 1 means checked; 0 and any other value mean unchecked.
            if (isFaveId == 0) {
                return false;
            } else if (isFaveId == 1) {
                return true;
            }
            return false;
        }
        
        @Override
        protected boolean hasMoreData() {
            // Once the access reaches ALL_LOADED, the base adapter drops the loading row.
            return underWayList.hasMoreData();
        }

        @Override
        protected boolean isLoadFailed() {
            return underWayList.isLoadedFailed();
        }

        @Override
        protected void loadMoreData() {
        	// Unforced, so it does nothing while a load is running or after everything has loaded.
        	underWayList.fetchResult();
        }

        @Override
        public void onDataChanged() {
        	// Called by AbsApiAccess after each load, whether it succeeded or failed. The whole
        	// list is replaced from its result and then redrawn.
        	matchLists.clear();
            matchLists.addAll(underWayList.getResult());
            notifyDataSetChanged();
        }
    }
}
