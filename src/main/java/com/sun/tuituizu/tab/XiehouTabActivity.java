/*
 * Sets up a four-tab main screen by filling, inside config, the parallel lists inherited from
 * MainTabFrame. Position i in each list describes tab i: its activity, its normal and pressed
 * icons, whether the information button shows, the login button value, and whether the bottom bar
 * shows.
 */
package com.sun.tuituizu.tab;

import com.sun.tuituizu.R;
import com.sun.tuituizu.jieban.JiebanFindTuituizuRenActivity;
import com.sun.tuituizu.jieban.JiebanXiehouActivity;
import com.valnevex.lib.baseworld.main.MainTabFrame;
import com.valnevex.lib.baseworld.main.TabObject;

public class XiehouTabActivity extends MainTabFrame {
	@Override
    public void config() {
        tabTexts = getResources().getStringArray(R.array.tab_text_xiehou  );
        mTabActivitys.add(new TabObject(JiebanXiehouActivity.class,null));
        mTabActivitys.add(new TabObject(JiebanFindTuituizuRenActivity.class,null));
        // The third tab has no TabObject but still gets an entry in every other list, which keeps
        // all lists at four items so their indexes line up.
        mTabActivitys.add(null);
        mTabActivitys.add(new TabObject(MyTabActivity.class,null));
//2.img配置
        //2.1normal图标
        mTabNormalImages.add(R.drawable.home);
        mTabNormalImages.add(R.drawable.my);
        mTabNormalImages.add(R.drawable.my);
        mTabNormalImages.add(R.drawable.my);
        //2.2press图标
        mTabPressImages.add(R.drawable.home_pressed);
        mTabPressImages.add(R.drawable.my_pressed);
        mTabPressImages.add(R.drawable.my_pressed);
        mTabPressImages.add(R.drawable.my_pressed);
        //3.更多可设置
        mTabInformationButtonVisibles.add(false);
        mTabInformationButtonVisibles.add(false);
        mTabInformationButtonVisibles.add(false);
        mTabInformationButtonVisibles.add(false);

        mTabLoginButtonVisibles.add("");
        mTabLoginButtonVisibles.add("");
        mTabLoginButtonVisibles.add("");
        mTabLoginButtonVisibles.add("");
        
        mTabBottomVisibles.add(true);
        mTabBottomVisibles.add(true);
        mTabBottomVisibles.add(true);
        mTabBottomVisibles.add(true);

    }
}
