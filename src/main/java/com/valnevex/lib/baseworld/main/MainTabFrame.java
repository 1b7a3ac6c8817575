/*
 * Hosts each tab's screen as an embedded activity inside one window. onCreate calls the subclass's
 * config() first, so every per-tab list must already hold one entry per slot when the bottom bar
 * is built. changeView starts a tab's activity through the local activity manager, swaps its
 * window into the container, and redraws the button icons and the top bar. MainTabHelper holds
 * this frame from onCreate until onDestroy, so other screens can switch tabs, show tips or set
 * captions.
 */
package com.valnevex.lib.baseworld.main;

import android.app.ActivityGroup;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valnevex.lib.baseworld.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The main frame: hosts one activity per tab and a bottom bar with a button for each tab whose
 * bottom flag is true. A subclass fills the per-tab lists in config(), all in the same tab order.
 */
public abstract class MainTabFrame extends ActivityGroup {
	public String[] tabTexts;
	public List<TabObject> mTabActivitys = new ArrayList<TabObject>();
	public List<Integer> mTabNormalImages = new ArrayList<Integer>();
	public List<Integer> mTabPressImages = new ArrayList<Integer>();
	public List<Boolean> mTabInformationButtonVisibles = new ArrayList<Boolean>();
	/** The caption of each tab's login button; an empty caption hides the button. */
	public List<String> mTabLoginButtonVisibles = new ArrayList<String>();
	public List<Boolean> mTabBottomVisibles = new ArrayList<Boolean>();

	private FrameLayout mContainer;
	private View mTopBar;
	private TextView mLoginButton;
	/**
	 * Indexed by slot and null for slots kept off the bar, so every use checks for null.
	 */
	private View[] mTabButtons;
	/**
	 * Stays -1 until the first changeView; updateTopBar reads the per-tab lists at this index.
	 */
	private int mCurrent = -1;

	/** Fills the per-tab lists. */
	public abstract void config();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Must run before the loop below, which sizes mTabButtons from mTabActivitys and reads
		// tabTexts and mTabBottomVisibles by slot.
		config();
		setContentView(R.layout.main_tab_frame);
		mContainer = (FrameLayout) findViewById(R.id.tab_container);
		mTopBar = findViewById(R.id.tab_top_bar);
		mLoginButton = (TextView) findViewById(R.id.tab_login);
		LinearLayout bar = (LinearLayout) findViewById(R.id.tab_bottom_bar);
		mTabButtons = new View[mTabActivitys.size()];
		for (int i = 0; i < mTabActivitys.size(); i++) {
			if (!mTabBottomVisibles.get(i)) {
				continue;
			}
			final int index = i;
			// tabTexts is read by slot index, so it needs an entry at every index that has a
			// button, e.g. index 8 requires at least nine texts.
			View button = getLayoutInflater().inflate(R.layout.main_tab_item, bar, false);
			((TextView) button.findViewById(R.id.tab_text)).setText(tabTexts[i]);
			button.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					changeView(index);
				}
			});
			bar.addView(button);
			mTabButtons[i] = button;
		}
		// Set before the first switch and cleared in onDestroy, so helper calls reach only a live
		// frame.
		MainTabHelper.getInstance().setFrame(this);
		changeView(0);
	}

	/** Shows tab n's activity in the frame. */
	public void changeView(int n) {
		TabObject tab = mTabActivitys.get(n);
		// A null slot does nothing, leaving the current tab, mCurrent and the button states
		// unchanged.
		if (tab == null) {
			return;
		}
		Intent intent = new Intent(this, tab.activityClass);
		if (tab.extras != null) {
			intent.putExtras(tab.extras);
		}
		// Each slot uses its own id, so returning to a tab asks the manager for the same id as
		// before.
		View view = getLocalActivityManager().startActivity("tab" + n, intent).getDecorView();
		mContainer.removeAllViews();
		mContainer.addView(view, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		mCurrent = n;
		for (int i = 0; i < mTabButtons.length; i++) {
			if (mTabButtons[i] != null) {
				// The chosen slot gets its pressed image and the rest their normal one; e.g. n = 3
				// lights button 3 and resets all the others.
				int image = (i == n ? mTabPressImages : mTabNormalImages).get(i);
				((TextView) mTabButtons[i].findViewById(R.id.tab_text))
						.setCompoundDrawablesWithIntrinsicBounds(0, image, 0, 0);
				mTabButtons[i].setSelected(i == n);
			}
		}
		updateTopBar();
	}

	/** Shows or hides tab n's unread dot. */
	public void setTips(int n, boolean show) {
		// Indices past the array, or slots without a bar button, are ignored.
		if (n < mTabButtons.length && mTabButtons[n] != null) {
			mTabButtons[n].findViewById(R.id.tab_tip).setVisibility(show ? View.VISIBLE : View.GONE);
		}
	}

	public void setLoginButtonCaption(int n, String caption) {
		// Stored for slot n even when another tab is showing; updateTopBar applies only the
		// current slot's caption.
		mTabLoginButtonVisibles.set(n, caption);
		updateTopBar();
	}

	private void updateTopBar() {
		// The top bar shows when the current slot has a non-empty caption or its information flag
		// set; caption "" with false hides it.
		String caption = mTabLoginButtonVisibles.get(mCurrent);
		boolean login = caption != null && caption.length() > 0;
		boolean information = mTabInformationButtonVisibles.get(mCurrent);
		mTopBar.setVisibility(login || information ? View.VISIBLE : View.GONE);
		mLoginButton.setVisibility(login ? View.VISIBLE : View.GONE);
		mLoginButton.setText(caption);
		findViewById(R.id.tab_information).setVisibility(information ? View.VISIBLE : View.GONE);
	}

	@Override
	protected void onDestroy() {
		// Clearing the helper's reference turns later helper calls into no-ops.
		MainTabHelper.getInstance().setFrame(null);
		super.onDestroy();
	}
}
