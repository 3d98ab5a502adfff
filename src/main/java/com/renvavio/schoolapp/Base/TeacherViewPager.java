/*
 * ViewPager that leaves horizontal drags over a HorizontalListView to that list instead of turning
 * the page.
 */
package com.renvavio.schoolapp.Base;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

//当一个水平的viewpager里面嵌套了一个水平listview时，
//如果触摸在listview区域则不响应viewpager左右滑动，由listview自己滑动
public class TeacherViewPager extends ViewPager{
    public TeacherViewPager(Context context) {
        super(context);
    }

    public TeacherViewPager(Context context, AttributeSet attrs){
        super(context, attrs);
    }

    @Override
    //返回true，表示子控件可以滑动，viewpager不拦截该滑动
    protected boolean canScroll(View v, boolean checkV, int dx, int x, int y) {
        // The check ignores dx and whether the list can still move that way, so a drag starting
        // over such a list never pages the pager, even at the list's ends.
        if (v instanceof HorizontalListView){ //如果v是HorizontalListView这个类或子类,就返回true
            return true;
        }
        return super.canScroll(v, checkV, dx, x, y);
    }
}
