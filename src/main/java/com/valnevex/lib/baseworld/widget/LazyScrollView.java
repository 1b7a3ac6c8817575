/*
 * Passes vertical scroll events from a ScrollView to an optional listener. onOverScrolled sorts
 * each call into top, bottom or ordinary scroll and posts a matching message, which the handler
 * delivers 200 ms later.
 */
package com.valnevex.lib.baseworld.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * 自定义ScrollView，含滚动监听
 */
public class LazyScrollView extends ScrollView {
	
	/**
	 * The handler is created without a Looper, so it runs on the thread that builds the view. It
	 * matches messages by what: 1 is bottom, 2 is top, 3 is scroll.
	 */
	private Handler mHandler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			// The listener is read when a message is delivered, so messages are dropped if no
			// listener is set at that moment.
			if(onScrollListener!=null){
				super.handleMessage(msg);
				switch (msg.what) {
				case 1:
					onScrollListener.onBottom();
					break;
					
				case 2:
					onScrollListener.onTop();
					break;
					
				case 3:
					onScrollListener.onScroll();
					break;
				}
			}
		}
	};
	
	private OnScrollListener onScrollListener;
	
	public LazyScrollView(Context context) {
		super(context);
	}

	public LazyScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public LazyScrollView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onOverScrolled(int scrollX, int scrollY, boolean clampedX,boolean clampedY) {
		super.onOverScrolled(scrollX, scrollY, clampedX, clampedY);
		// clampedY means the vertical scroll hit a limit. For example, scrollY 0 while clamped
		// posts the top message.
		if(clampedY){
			if(scrollY==0){
				mHandler.sendMessageDelayed(mHandler.obtainMessage(2), 200);
			}else if(scrollY==computeVerticalScrollOffset()){
				mHandler.sendMessageDelayed(mHandler.obtainMessage(1), 200);
			}
		}else{
			mHandler.sendMessageDelayed(mHandler.obtainMessage(3), 200);
		}
	}

	public void setOnScrollListener(OnScrollListener onScrollListener) {
		this.onScrollListener = onScrollListener;
	}
	
	public interface OnScrollListener{
		 public void onBottom();
		 public void onTop();
		 public void onScroll();
	}
	
}
