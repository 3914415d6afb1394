/*
 * A row of dot views that marks the current page. setPageCount builds or reuses one dot per page
 * and hides dots left over from an earlier, larger count. It hides the whole row when there is one
 * page or fewer. setSelectedPage moves the selected flag between dots, so the dot drawable can
 * reflect it as a state.
 */
package com.dalvinix.groupchat.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.dalvinix.groupchat.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 小点页码控件
 * 
 *
 */
public class ViewPageIndicator extends LinearLayout {

	private Context context;
	//总页数
	private int pageCount=1;
	//默认选中页
	private int selectedIndex=1;
	private float density;

	private List<View> indicatorViews=new ArrayList<View>();
	
	public ViewPageIndicator(Context context){
		super(context);
		this.context=context;

		density=getContext().getResources().getDisplayMetrics().density;
	}

	public ViewPageIndicator(Context context,AttributeSet attrs){
		super(context,attrs);
		this.context=context;

		density=getContext().getResources().getDisplayMetrics().density;
	}

	public ViewPageIndicator(Context context,AttributeSet attrs,int defStyle){
		super(context,attrs,defStyle);
		this.context=context;

		density=getContext().getResources().getDisplayMetrics().density;
	}

	/**
	 * 设置总页数
	 * 
	 * @param count 页数
	 */
	public final void setPageCount(int count) {
		// Dots are never removed, only hidden, so the list keeps its largest size.
		this.pageCount=count;
		
		if(pageCount>1){
		    int builtViewCount=indicatorViews.size();

			// The loop covers both the new count and any dots already built. For example, count 3
			// after 5 dots were built creates none, shows dots 0 to 2 and hides dots 3 and 4.
			for(int i=0;i<count || i<builtViewCount;i++){
				if(i<count && i>=builtViewCount){
					final View view=new View(context);  
					view.setBackgroundResource(R.drawable.window_dot_indicator);
					indicatorViews.add(view);
					addView(view);

					// Layout params exist only after addView, so sizing happens here: each dot is
					// 10 by 10 dp, with a 5 dp gap before every dot except the first.
					LinearLayout.LayoutParams params=(LinearLayout.LayoutParams) view.getLayoutParams();
					params.width=(int)(density * 10); //宽度10
					params.height=(int)(density * 10); //高度10
					//间隔5
					if(indicatorViews.size()!=1){
					    params.leftMargin=(int)(density * 5);
					}
				}else if(i>=count && i<builtViewCount ){
					indicatorViews.get(i).setVisibility(View.GONE);
				}else{
					indicatorViews.get(i).setVisibility(View.VISIBLE);
				}
			}
			// The selection resets to the first page every time a count above 1 is set.
			if(count>0){
				setSelectedPage(0);
			}
			//当前选中页大于等于总页数
			if(selectedIndex>=count){
				setSelectedPage(0);
			}
			setVisibility(VISIBLE);
		}else{
			setVisibility(GONE);
		}
	}
	/**
	 * 设置选中的页
	 * 
	 * @param selectedPage 选中页下标
	 */
	public final void setSelectedPage(int selectedPage) {
		// Pages beyond the count or beyond the built dots are ignored; the previous dot is cleared
		// before the new one is marked.
		if(pageCount>selectedPage && indicatorViews.size()>selectedPage){
			indicatorViews.get(selectedIndex).setSelected(false);
			indicatorViews.get(selectedPage).setSelected(true);
			this.selectedIndex=selectedPage;
		}
	}
}
