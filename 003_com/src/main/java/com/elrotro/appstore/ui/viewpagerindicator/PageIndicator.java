/*
 * A contract for a view bound to a ViewPager that receives the pager's page-change callbacks, can
 * forward them to another listener, and is told when data changes.
 */
package com.elrotro.appstore.ui.viewpagerindicator;

import android.support.v4.view.ViewPager;

public interface PageIndicator extends ViewPager.OnPageChangeListener {

    void setViewPager(ViewPager view);
    void setViewPager(ViewPager view, int initialPosition);

    void setCurrentItem(int item);
    void setOnPageChangeListener(ViewPager.OnPageChangeListener listener);

    void notifyDataSetChanged();

}
