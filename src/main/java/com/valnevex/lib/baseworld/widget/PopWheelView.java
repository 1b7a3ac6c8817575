/*
 * Shows a popup with two wheels of centimetre values from 130 to 259 and reports the chosen pair
 * when the OK button is tapped. The constructor inflates the layout and fills both wheels. The
 * wheel listeners push a wheel back so the left index stays below the right one. showAsDropDown
 * resets the selections to 20 and 50 before showing. onClick passes both indices and texts to the
 * listener, then dismisses the popup.
 */
package com.valnevex.lib.baseworld.widget;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.PopupWindow;

import com.valnevex.lib.baseworld.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 弹出滚动菜单
 */
public class PopWheelView implements View.OnClickListener {

	private PopupWindow popupWindow;
	private View _view;
	private Context context;
	private WheelView wv_left,wv_right;
	
	public PopWheelView(Context context) {
		this.context=context;
		_view=LayoutInflater.from(context).inflate(R.layout.pop_wheel_view, null);
		popupWindow=new PopupWindow(_view, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		
		_view.findViewById(R.id.btn_ok).setOnClickListener(this);
		setupView();
	}
	
	private void setupView(){
		List<String> items=new ArrayList<String>();
		// The list has 130 labels, and index i shows i+130 cm, so index 20 is 150厘米 and index 50
		// is 180厘米.
		for (int i = 130; i < 260; i++) {
			items.add(String.format("%d厘米", i));
		}
		
		wv_left=(WheelView)_view.findViewById(R.id.wheel_view_left);
		wv_left.setOffset(2);
		wv_left.setItems(items);
		wv_left.setSeletion(20); 
		
		wv_right=(WheelView)_view.findViewById(R.id.wheel_view_right);
		wv_right.setOffset(2);
		wv_right.setItems(items);
		wv_right.setSeletion(50); 
		
		wv_left.setOnWheelViewListener(new WheelView.OnWheelViewListener() {
			@Override
			public void onSelected(int selectedIndex, String item) {
				// If the left wheel reaches or passes the right one, it is moved to one below the
				// right's index. For example, with the right wheel at 50, dragging the left to 55
				// snaps it to 49.
				if (wv_left.getSeletedIndex()>=wv_right.getSeletedIndex()) {
					wv_left.setSeletion(wv_right.getSeletedIndex()-1);
				}
			}
		});
		
		wv_right.setOnWheelViewListener(new WheelView.OnWheelViewListener() {
			@Override
			public void onSelected(int selectedIndex, String item) {
				if (wv_right.getSeletedIndex()<=wv_left.getSeletedIndex()) {
					wv_right.setSeletion(wv_left.getSeletedIndex()+1);
				}
			}
		});
	}
	
	public void showAsDropDown(View parent){
		wv_left.setSeletion(20);
		wv_right.setSeletion(50); 
		popupWindow.showAsDropDown(parent,0,context.getResources().getDimensionPixelSize(R.dimen.popmenu_yoff));
		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(true);
		popupWindow.update();
	}
	
	public void dismiss(){
		popupWindow.dismiss();
	}

	private PopWheelListener listener;
	
	public void setOnClosedListener(PopWheelListener listener) {
		this.listener = listener;
	}

	@Override
	public void onClick(View v) {
		if(v.getId()==R.id.btn_ok){
			if (listener != null) {
				// The listener is optional, and the popup closes whether or not one is set.
				int[] index = { wv_left.getSeletedIndex(),
						wv_right.getSeletedIndex() };
				String[] text = {wv_left.getSeletedItem(),wv_right.getSeletedItem() };
				listener.onClosed(index , text);
			}
			dismiss();
		}
	}
	
	public interface PopWheelListener {
		public void onClosed(int[] index, String[] text);
	}
}
