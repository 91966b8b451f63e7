/*
 * Shows the favourited matches in a list and lets each row toggle its favourite state. The inner
 * adapter binds to the FavsApiAccess instance, registers itself as its listener and copies the
 * current result into a local list, which every onDataChanged replaces before the list is
 * refreshed. Whenever the pager makes this page primary, onResume clears the access object and
 * fetches again, so the list is rebuilt each time the tab is shown. Checking or unchecking a row
 * updates its MatchInfo at once and sends a fav or unfav request with the match id and session id.
 */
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
import com.zentafen.match.apiaccess.FavsApiAccess;
import com.zentafen.match.apiaccess.UnFavApiAccess;
import com.zentafen.matchapp.R;
import com.zentafen.matchapp.model.MatchInfo;
import com.zentafen.matchapp.ui.widget.BaseLazyLoadAdapter;
import com.mobile.networking.apiaccess.AbsApiAccess;

import java.util.ArrayList;
import java.util.List;

public class FavsMatchView extends ListView implements ManagableView {

    private Context mContext;
    private String mSessionId;
    /**
     * Assigned by the adapter constructor. onResume depends on it, and it is set before onResume
     * can run because the view constructor creates the adapter.
     */
    private FavsApiAccess favsList;
    /**
     * These hold the latest fav and unfav request objects. Each toggle replaces them with
     * instances obtained for that row's match id.
     */
    private FavApiAccess favList;
    private UnFavApiAccess unFavList;

    public FavsMatchView(Context ctx,String sessionId) {
        super(ctx);
        mContext = ctx;
        mSessionId = sessionId;
        setBackgroundColor(getResources().getColor(R.color.listview_back));
        setSelector(android.R.color.transparent);
       
        FavsMatchAdapter favsMatchAdapter = new FavsMatchAdapter(mContext);
        setAdapter(favsMatchAdapter);
    }

    class FavsMatchAdapter extends BaseLazyLoadAdapter implements AbsApiAccess.OnChangedListener {
        private Context mContext;
        private List<MatchInfo> favsMatchList = new ArrayList<MatchInfo>();
        public FavsMatchAdapter(Context ctx) {
            super(ctx);
            mContext = ctx;
            
            favsList = FavsApiAccess.getInstance();
            favsList.setId(mSessionId);
            favsList.addListener(this);
            
            // Copies rather than keeps the returned list, so new data reaches the adapter only
            // when onDataChanged runs.
            favsMatchList.addAll(favsList.getResult());
        }

        @Override
        public Object getItem(int position) {
            return favsMatchList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        protected int getDataCount() {
            return favsMatchList.size();
        }
        
        class checkBoxListener implements CompoundButton.OnCheckedChangeListener{

			@Override
			public void onCheckedChanged(CompoundButton view, boolean isChecked) {
				// The row index is read back from the tag that getDataView stored on the checkbox.
				int position = (Integer) view.getTag();
				if(isChecked){
					// Updating the model first keeps the checkbox state when the row is rebound,
					// without waiting for the request's outcome.
					favsMatchList.get(position).setIsFaved(1);
					favList = FavApiAccess.getInstance(favsMatchList.get(position).getId());
					favList.setId(mSessionId);
					favList.fetchResult();
				}else{
					favsMatchList.get(position).setIsFaved(0);
					unFavList = UnFavApiAccess.getInstance(favsMatchList.get(position).getId());
					unFavList.setId(mSessionId);
					unFavList.fetchResult();
				}
				
			}
        	
        }

        @Override
        protected View getDataView(int position, View convertView, ViewGroup parent) {
            View view = convertView;
            ViewHolder viewHolder;
            // A null convertView means a fresh row, so its child views are looked up once and kept
            // in a ViewHolder tag. Recycled rows reuse that holder.
            if (convertView == null) {
            	viewHolder = new ViewHolder();
                view = LayoutInflater.from(mContext).inflate(R.layout.match_list_item, null);
                viewHolder.league = (TextView)view.findViewById(R.id.league);
                viewHolder.host = (TextView)view.findViewById(R.id.host);
                viewHolder.guest = (TextView)view.findViewById(R.id.guest);
                viewHolder.time = (TextView)view.findViewById(R.id.match_time);
                viewHolder.attention = (CheckBox) view.findViewById(R.id.attention);
                view.setTag(viewHolder);
            }else{
            	viewHolder = (ViewHolder) view.getTag();
            }
            
            MatchInfo matchInfo = favsMatchList.get(position);
            viewHolder.league.setText(matchInfo.getLeague());
            viewHolder.host.setText(matchInfo.getHostName());
            viewHolder.guest.setText(matchInfo.getGuestName());
            CharSequence raceTime = DateFormat.format("HH:mm", matchInfo.getRaceTime() );
            viewHolder.time.setText(raceTime);
            viewHolder.attention.setTag(position);
            viewHolder.attention.setChecked(isChecked(matchInfo.getIsFaved()));
            viewHolder.attention.setOnCheckedChangeListener(new checkBoxListener());
            return view;
        }
        
		/**
		 * Maps the isFaved code to a checkbox state: 1 gives checked, while 0 or any other value
		 * (say 2) gives unchecked.
		 */
		private boolean isChecked(int isFaveId) {
			if(isFaveId == 0){
				return false;
			}else if(isFaveId == 1){
				return true;
			}
			return false;
		}
        
        class ViewHolder{
        	TextView league;
        	TextView host;
        	TextView guest;
        	TextView time;
        	CheckBox attention;
        }

        @Override
        protected boolean hasMoreData() {
            return favsList.hasMoreData();
        }

        @Override
        protected boolean isLoadFailed() {
            return favsList.isLoadedFailed();
        }

        @Override
        protected void loadMoreData() {
            favsList.fetchResult();
        }
//数据变化时刷新Adapter中的数据

        @Override
        public void onDataChanged() {
        	favsMatchList.clear();
        	favsMatchList.addAll(favsList.getResult());
            notifyDataSetChanged();
        }
    }
    
    @Override
    public void onResume() {
    	// Runs whenever BasePagerAdapter makes this page primary. The access object is cleared
    	// before fetchResult(true), so the favourites are reloaded on every visit to the tab.
    	favsList.clear();
    	favsList.fetchResult(true);
    }

    @Override
    public void onStop() {
    }
}
