/*
 * Sets up the app's main frame: config() lists thirteen tab slots, with a null placeholder at
 * index 9. It then fills each per-slot list in MainTabFrame to that same length. Slots 0 and 3 get
 * their own icon pairs and the rest share a generic pair.
 */
package com.sun.tuituizu.tab;

import com.sun.tuituizu.R;
import com.sun.tuituizu.invitation.InvitationListActivity;
import com.sun.tuituizu.jieban.JiebanListActivity;
import com.sun.tuituizu.jieban.JiebanNearbyListActivity;
import com.sun.tuituizu.zhuti.ZhutiListTabActivity;
import com.valnevex.lib.baseworld.main.MainTabFrame;
import com.valnevex.lib.baseworld.main.TabObject;

/**
 * The launcher: the main frame with the app's tabs. The slots follow the screens that switch to
 * them (MainTabHelper.changeVIew); slots 6 and 10 to 12 are opened only that way.
 */
public class MainTabActivity extends MainTabFrame {
	@Override
	public void config() {
		tabTexts = getResources().getStringArray(R.array.tab_text_main);
		mTabActivitys.add(new TabObject(HomeNewTabActivity.class, null));
		mTabActivitys.add(new TabObject(QuestionTabActivity.class, null));
		mTabActivitys.add(new TabObject(ScenicListTabActivity.class, null));
		mTabActivitys.add(new TabObject(MyTabActivity.class, null));
		mTabActivitys.add(new TabObject(FindTabActivity.class, null));
		mTabActivitys.add(new TabObject(PiaoTabActivity.class, null));
		mTabActivitys.add(new TabObject(ForumTabActivity.class, null));
		mTabActivitys.add(new TabObject(SpreadTabActivity.class, null));
		mTabActivitys.add(new TabObject(ZhutiListTabActivity.class, null));
		// The ninth slot has no screen.
		mTabActivitys.add(null);
		mTabActivitys.add(new TabObject(InvitationListActivity.class, null));
		mTabActivitys.add(new TabObject(JiebanNearbyListActivity.class, null));
		mTabActivitys.add(new TabObject(JiebanListActivity.class, null));
		// Every list gets an entry for every slot, the null one included, because MainTabFrame
		// reads them all by the same slot index.
		for (int i = 0; i < mTabActivitys.size(); i++) {
			mTabNormalImages.add(i == 0 ? R.drawable.home : i == 3 ? R.drawable.my : R.drawable.tab_normal);
			mTabPressImages.add(i == 0 ? R.drawable.home_pressed : i == 3 ? R.drawable.my_pressed : R.drawable.tab_pressed);
			mTabInformationButtonVisibles.add(false);
			// An empty caption keeps each tab's login button hidden until MainTabHelper sets one.
			mTabLoginButtonVisibles.add("");
			// Only indices 0 to 5, 7 and 8 get a bottom button, eight in all, so the null slot 9
			// is never offered on the bar.
			mTabBottomVisibles.add(i < 9 && i != 6);
		}
	}
}
