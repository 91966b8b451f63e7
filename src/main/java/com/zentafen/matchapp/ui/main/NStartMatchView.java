/*
 * Shows matches from NStartMatchApiAccess in a list where each row can be marked or unmarked as a
 * favourite. The inner adapter binds to the access object, listens for changes and keeps its own
 * copy of the result, rebuilt on each onDataChanged. Nothing is fetched at construction. The
 * pager's call to onResume clears the access object and fetches, and the listener then refills the
 * list. One shared checkbox listener reads the row index from the checkbox tag, updates that
 * MatchInfo, and sends a fav or unfav request with the match id and session id.
 */
package com.zentafen.matchapp.ui.main;

import android.content.Context;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;

import com.zentafen.match.apiaccess.FavApiAccess;
import com.zentafen.match.apiaccess.NStartMatchApiAccess;
import com.zentafen.match.apiaccess.UnFavApiAccess;
import com.zentafen.matchapp.R;
import com.zentafen.matchapp.model.MatchInfo;
import com.zentafen.matchapp.ui.widget.BaseLazyLoadAdapter;
import com.mobile.networking.apiaccess.AbsApiAccess;

import java.util.ArrayList;
import java.util.List;

public class NStartMatchView extends ListView implements ManagableView {

    private Context mContext;
    private String mSessionId;
    /**
     * Assigned by the adapter constructor and used by onResume. The pager can only call onResume
     * after this view, and so its adapter, exists.
     */
    private NStartMatchApiAccess nStartMatchList;
    private FavApiAccess favList;
    private UnFavApiAccess unFavList;

    public NStartMatchView(Context ctx, String sessionId) {
        super(ctx);
        mContext = ctx;
        mSessionId = sessionId;
        setBackgroundColor(getResources().getColor(R.color.listview_back));
        setSelector(android.R.color.transparent);

        NStartMatchAdapter mNStartMatchAdapter = new NStartMatchAdapter(mContext, this);
        setAdapter(mNStartMatchAdapter);
    }

    class NStartMatchAdapter extends BaseLazyLoadAdapter implements AbsApiAccess.OnChangedListener {
        private Context mContext;
        /**
         * A single instance serves every row. This works because the row index travels in the
         * checkbox tag rather than in the listener.
         */
        private CompoundButton.OnCheckedChangeListener mCheckBoxListener = new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton view,
					boolean isChecked) {
				int position = (Integer) view.getTag();
				if(isChecked){
					// Setting isFaved before the request lets a rebound row show the new state
					// straight away.
					nMatchLists.get(position).setIsFaved(1);
					favList = FavApiAccess.getInstance(nMatchLists.get(position).getId());
					favList.setId(mSessionId);
					favList.fetchResult();
				}else{
					nMatchLists.get(position).setIsFaved(0);
					unFavList = UnFavApiAccess.getInstance(nMatchLists.get(position).getId());
					unFavList.setId(mSessionId);
					unFavList.fetchResult();
				}
				
			}
		};
        /**
         * Filled by copying, so changes in the access object's list reach the adapter only through
         * onDataChanged.
         */
        private List<MatchInfo> nMatchLists = new ArrayList<MatchInfo>();

        public NStartMatchAdapter(Context ctx, ListView listView) {
            super(ctx);
            mContext = ctx;

            nStartMatchList = NStartMatchApiAccess.getInstance();
            nStartMatchList.setId(mSessionId);
            nStartMatchList.addListener(this);
            
            nMatchLists.addAll(nStartMatchList.getResult());
        }

        @Override
        public Object getItem(int position) {
            // Returns null for the loading row reported by isLoadingPosition, which has no
            // MatchInfo.
            return isLoadingPosition(position) ? null : nMatchLists.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        protected int getDataCount() {
        	// Logs the current item count under the tag matchApp on every call.
        	Log.d("matchApp", Integer.toString(nMatchLists.size()));
            return nMatchLists.size();
        }

        @Override
        protected View getDataView(int position, View convertView, ViewGroup parent) {
            View view = convertView;
            ViewHolder viewHolder;
            // New rows look up their children once into a ViewHolder stored as the row tag.
            // Recycled rows take the holder back from that tag.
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
            
            MatchInfo matchInfo = nMatchLists.get(position);
            viewHolder.league.setText(matchInfo.getLeague());
            viewHolder.host.setText(matchInfo.getHostName());
            viewHolder.guest.setText(matchInfo.getGuestName());
            CharSequence raceTime = DateFormat.format("HH:mm", matchInfo.getRaceTime() );
            viewHolder.time.setText(raceTime);
            // The tag is the index into nMatchLists that the shared listener reads. For example,
            // the row bound for position 3 toggles nMatchLists.get(3).
            viewHolder.attention.setTag(position);
            viewHolder.attention.setChecked(isChecked(matchInfo.getIsFaved()));
            viewHolder.attention.setOnCheckedChangeListener(mCheckBoxListener);
            return view;
        }
        
        /**
         * 1 maps to checked, while 0 and any other code, such as -1, map to unchecked.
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
            return nStartMatchList.hasMoreData();
        }

        @Override
        protected boolean isLoadFailed() {
            return nStartMatchList.isLoadedFailed();
        }

        @Override
        protected void loadMoreData() {
        	nStartMatchList.fetchResult();
        }
//数据变化时刷新Adapter中的数据
        @Override
        public void onDataChanged() {
            nMatchLists.clear();
            nMatchLists.addAll(nStartMatchList.getResult());
            notifyDataSetChanged();
        }
    }
    
    @Override
    public void onResume() {
    	// Runs each time the pager makes this page primary, so the list is reloaded on every visit
    	// to the tab.
    	nStartMatchList.clear();
    	nStartMatchList.fetchResult(true);

    }

    @Override
    public void onStop() {
    }
}
