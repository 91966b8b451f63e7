/*
 * Hosts a four-tab screen whose tab strip and ViewPager stay in step: changing tabs moves the
 * pager to the matching page, and swiping selects the matching tab, so tab order and page order
 * must agree. The tabs carry empty content views, and the visible pages come from ContentAdapter,
 * which is built with a session id read from the launching intent. A popup "more" menu opens from
 * a button or the menu key. It closes on back, on touches elsewhere, when the system menu opens,
 * or when one of its items is chosen.
 */
package com.zentafen.matchapp;

import android.app.LocalActivityManager;
import android.app.TabActivity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import com.zentafen.matchapp.ui.main.ContentAdapter;
import com.zentafen.matchapp.ui.main.SettingActivity;

import java.util.HashMap;

public class MainActivity extends TabActivity {

	/**
	 * Same object as this; passed to the toasts as their Context.
	 */
	private final Context context = this;

	private TabHost mTabHost;
	private LocalActivityManager manager;

	private static final String TAG_NOTSTART = "not_start";
	private static final String TAG_UNDER = "under_way";
	private static final String TAG_FINISH = "finish";
	private static final String TAG_ATTENTION = "my_attention";
	
	private ViewPager mViewPager;
	private PopupWindow mMoreMenu;
	/**
	 * True while the more button is pressed (set on ACTION_DOWN, cleared on ACTION_UP);
	 * dispatchTouchEvent reads it to decide whether to close the popup.
	 */
	private boolean mIsBtnMoreClicked = false;

	private HashMap<String,String> session;
	private String sessionId;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);

		mTabHost = getTabHost();
		manager = new LocalActivityManager(this, true);
		manager.dispatchCreate(savedInstanceState);
		
		mViewPager = (ViewPager) findViewById(R.id.view_pager);
		mViewPager.setOnPageChangeListener(new PageChangeListener());
		
		// The launching intent must carry a bundle extra "session" holding a serializable map
		// under "sessionid"; if either is missing, this line or the next throws a
		// NullPointerException.
		session = (HashMap<String, String>) getIntent().getBundleExtra("session").getSerializable("sessionid");
		sessionId = session.get("sessionid");

		initSpec();
		initViewPager();
	}

	private void initViewPager() {
		ContentAdapter contentAdapter = new ContentAdapter(this, sessionId);
		mViewPager.setAdapter(contentAdapter);
		mViewPager.setCurrentItem(0);
		mViewPager.setOnPageChangeListener(new PageChangeListener());
	}

	private void initSpec() {
		mTabHost.addTab(mTabHost.newTabSpec(TAG_NOTSTART)
				.setIndicator(createView(TAG_NOTSTART))
				.setContent(new DummyTabFactory(this)));
		mTabHost.addTab(mTabHost.newTabSpec(TAG_UNDER)
				.setIndicator(createView(TAG_UNDER))
				.setContent(new DummyTabFactory(this)));
		mTabHost.addTab(mTabHost.newTabSpec(TAG_FINISH)
				.setIndicator(createView(TAG_FINISH))
				.setContent(new DummyTabFactory(this)));
		mTabHost.addTab(mTabHost.newTabSpec(TAG_ATTENTION)
				.setIndicator(createView(TAG_ATTENTION))
				.setContent(new DummyTabFactory(this)));
		
		// This selection is made before the listener is registered, so it does not call into the
		// pager, which has no adapter until initViewPager runs.
		mTabHost.setCurrentTab(0);
		mTabHost.setOnTabChangedListener(new TabChangedListener());		
	}

	private class TabChangedListener implements TabHost.OnTabChangeListener {

		@Override
		public void onTabChanged(String tabId) {
			// Maps each tag to a page by the order the tabs were added in initSpec: for example,
			// "finish" is the third tab and goes to page 2. An unknown id leaves the pager
			// unchanged.
			if (TAG_NOTSTART.equals(tabId)) {
				mViewPager.setCurrentItem(0);
			} else if (TAG_UNDER.equals(tabId)) {
				mViewPager.setCurrentItem(1);
			} else if (TAG_FINISH.equals(tabId)) {
				mViewPager.setCurrentItem(2);
			} else if (TAG_ATTENTION.equals(tabId)) {
				mViewPager.setCurrentItem(3);
			}
		}
		
	}
	
	private View createView(String tag) {
		View v;
		LayoutInflater inflater = LayoutInflater.from(this);

		// Every tab inflates the same item layout and differs only in its title string; a tag
		// other than the four constants throws IllegalArgumentException.
		if (TAG_NOTSTART.equals(tag)) {
			v = inflater.inflate(R.layout.content_tab_item, null);
			((TextView) v.findViewById(R.id.title))
					.setText(R.string.not_start);
		} else if (TAG_UNDER.equals(tag)) {
			v = inflater.inflate(R.layout.content_tab_item, null);
			((TextView) v.findViewById(R.id.title)).setText(R.string.under_way);
		} else if (TAG_FINISH.equals(tag)) {
			v = inflater.inflate(R.layout.content_tab_item, null);
			((TextView) v.findViewById(R.id.title)).setText(R.string.finish);
		} else if (TAG_ATTENTION.equals(tag)) {
			v = inflater.inflate(R.layout.content_tab_item, null);
			((TextView) v.findViewById(R.id.title))
					.setText(R.string.my_attention);
		} else {
			throw new IllegalArgumentException();
		}
		return v;
	}
	
	/**
	 * Gives each tab the content the TabHost requires as an empty view with zero minimum size, so
	 * only the indicators show and the visible content lives in the ViewPager.
	 */
	static class DummyTabFactory implements TabHost.TabContentFactory {

		private final Context mContext;

		public DummyTabFactory(Context context) {
			mContext = context;
		}

		@Override
		public View createTabContent(String tag) {
			View v = new View(mContext);
			v.setMinimumWidth(0);
			v.setMinimumHeight(0);
			return v;
		}
	}

	private class PageChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int state) {

		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

		}

		@Override
		public void onPageSelected(int position) {

			// Page position equals tab index: for example, swiping to page 1 selects the
			// "under_way" tab.
			mTabHost.setCurrentTab(position);
		}

	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Makes the hardware menu key act like a tap on the more button; returning false keeps the
		// system options menu from being shown.
		ImageView btnMore = (ImageView) findViewById(R.id.btn_more);
		if(btnMore != null)
			btnMore.performClick();	
		return false;
	}

	public void onBtnMore(View v){
		// The popup is built once, on the first call, and then reused; later calls toggle it
		// between shown and dismissed.
		if(mMoreMenu == null){
			View view = LayoutInflater.from(this).inflate(R.layout.main_popup_menu, null);
			// Passing 0 for both measure specs measures the content unconstrained; the popup's
			// fixed width and height then come from dimension resources.
			view.measure(0, 0);
			
			Resources res = getResources();
			mMoreMenu = new PopupWindow(view);
			mMoreMenu.setWidth(res.getDimensionPixelOffset(R.dimen.popupwindow_width));
			mMoreMenu.setHeight(res.getDimensionPixelOffset(R.dimen.popupwindow_height));
			mMoreMenu.setOutsideTouchable(true);
			// This listener is attached only on the first call, to the view passed then. It keeps
			// the flag set during a press on the button, so dispatchTouchEvent does not close the
			// menu on that same press, and returning false lets the click still go through.
			v.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					int action = event.getAction();
					if(action == MotionEvent.ACTION_DOWN){
						mIsBtnMoreClicked = true;
					}else if(MotionEvent.ACTION_UP == action){
						mIsBtnMoreClicked = false;
					}
					return false;
				}
			});			
			mMoreMenu.showAsDropDown(v, res.getDimensionPixelOffset(R.dimen.popupwindow_x_offset), 0);
		}else{
			if(mMoreMenu.isShowing())
				mMoreMenu.dismiss();
			else{
				Resources res = getResources();
				mMoreMenu.showAsDropDown(v, res.getDimensionPixelOffset(R.dimen.popupwindow_x_offset), 0);	
			}
		}
	}
	
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// The parent dispatch runs first, so the button's touch listener has already updated the
		// flag for this event. An ACTION_UP never closes the menu here, which leaves a release on
		// the button to its own click handling.
		boolean ret = super.dispatchTouchEvent(ev);
		// Touches away from the more button close the popup menu
		if(!mIsBtnMoreClicked && MotionEvent.ACTION_UP != ev.getAction())
			clearMoreMenu();
		
		return ret;
	}

	private void clearMoreMenu(){
		if(mMoreMenu != null && mMoreMenu.isShowing())
			mMoreMenu.dismiss();
	}
	
	@Override
	public void onBackPressed() {
		// Back first closes an open popup; it finishes the activity only when no popup is showing.
		if(mMoreMenu != null && mMoreMenu.isShowing()){
			clearMoreMenu();
		}else{
			super.finish();
		}
	}
	
	@Override
	public boolean onMenuOpened(int featureId, Menu menu) {
		// Closes the popup so it does not stay on screen over the system menu.
		clearMoreMenu();
		return super.onMenuOpened(featureId, menu);
	}
	
	public void onMenuClicked(View v){
		// Every item closes the popup before its own action runs.
		clearMoreMenu();
		switch(v.getId()){
		case R.id.menu_setting:
			Intent settingIntent = new Intent(this, SettingActivity.class);
			startActivity(settingIntent);			
			break;
		case R.id.menu_feedback:
			// Feedback and share both show the same short toast and do nothing else.
			Toast.makeText(context, "正在开发……", Toast.LENGTH_SHORT).show();
			break;
		case R.id.menu_share:
			Toast.makeText(context, "正在开发……", Toast.LENGTH_SHORT).show();
			break;
		case R.id.menu_quit:
			// Quit finishes only this activity.
			this.finish();
			break;
		default:
			break;
		}
	}
}
