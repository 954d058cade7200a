/*
 * A plain ViewPager for a game's large screenshots, with only the constructor that layout
 * inflation calls.
 */
package cn.ixvanor.guangyubox.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * 游戏详情的大图翻页
 */
public class MyViewPager extends ViewPager {

	public MyViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
