/*
 * Callback that reports the clicked group index, item index and item text.
 */
package com.valnevex.lib.baseworld.widget;

public interface PopMenuListener {
	
    public void onItemClicked(int groupIndex, int itemIndex, String itemText);

}
