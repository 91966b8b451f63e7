/*
 * An adapter that adds one loading row after the data rows while more data is expected. Subclasses
 * supply the data count, the data views and the load hooks. Binding the loading row calls
 * loadMoreData unless the last load failed. In that case it shows an error view, and tapping it
 * retries.
 */
package com.zentafen.matchapp.ui.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.zentafen.matchapp.R;

public abstract class BaseLazyLoadAdapter extends BaseAdapter {
    public static final int VIEW_TYPE_LOADING = 0;
    public static final int VIEW_TYPE_USER = 1;
    protected Context mContext;

    public BaseLazyLoadAdapter(Context context) {
        mContext = context;
    }

    @Override
    public int getCount() {
        int count = getDataCount();
        // With 5 data items and more expected, this returns 6. If no more is expected, it returns
        // 5 and no loading row appears.
        if (hasMoreData()) {
            count++;
        }
        return count;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        // Returns 0 for the loading row and 1 for data rows, which matches the two view types.
        return isLoadingPosition(position) ? VIEW_TYPE_LOADING : VIEW_TYPE_USER;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view;

        if (isLoadingPosition(position)) {
            view = convertView;
            // The retry listener is attached only when the view is inflated; recycled loading
            // views keep theirs.
            if (view == null) {
                view = LayoutInflater.from(mContext).inflate(R.layout.list_loading_view, null);
                view.findViewById(R.id.error).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        loadMoreData();
                        // Rebinds the loading row, so after a retry it shows the spinner instead
                        // of the error.
                        notifyDataSetChanged();

                    }
                });
            }
            bindLoadingView(view);
        } else {
            view = getDataView(position, convertView, parent);
        }
        return view;
    }

    private void bindLoadingView(View view) {
        if (isLoadFailed()) {
            view.findViewById(R.id.loading).setVisibility(View.GONE);
            view.findViewById(R.id.error).setVisibility(View.VISIBLE);
        } else {
            view.findViewById(R.id.loading).setVisibility(View.VISIBLE);
            view.findViewById(R.id.error).setVisibility(View.GONE);

            // Runs on every bind of a visible loading row, so loadMoreData must ignore calls while
            // a load is running.
            loadMoreData();
        }
    }

    /**
     * To judge this position is loading Item or normal Item in list view ;
     */
    public boolean isLoadingPosition(int position) {
        // Any position at or past the data count counts as loading, so getCount must add at most
        // one row.
        return position >= getDataCount();
    }

    /**
     * Get the One Kind Date's Item Counts, it is very important for this
     * implement the case Is size's value is 3 , when listView getCount() , it
     * return 4, and position = 3 set the position as Loading View
     */
    protected abstract int getDataCount();

    protected abstract View getDataView(int position, View convertView, ViewGroup parent);

    protected abstract boolean hasMoreData();

    protected abstract boolean isLoadFailed();

    protected abstract void loadMoreData();
}
