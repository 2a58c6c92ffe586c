/*
 * Adds auto-advance to a ViewPager: while attached, and while its adapter has more than one page,
 * a runnable on a shared main-looper handler moves to the next page every 3000 ms and wraps to the
 * first. Attaching, setAdapter and the public notifyDataSetChanged restart the timer; detaching or
 * a page count of one or less stops it.
 */
package com.elrotro.appstore.ui;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * Banner
 * 自动轮播
 */
public class BannerViewPager extends ViewPager
{
    public BannerViewPager( Context context )
    {
        super( context );
    }

    public BannerViewPager( Context context , AttributeSet attrs )
    {
        super( context , attrs );
    }

    static Handler H = new Handler( Looper.getMainLooper() );

    Runnable AutoSmoothBannerRunnable = new Runnable()
    {
        @Override
        public void run()
        {
            PagerAdapter adapter = getAdapter();
            if( adapter != null && adapter.getCount() > 1 )
            {
                // Wraps around: with 4 pages, item 3 goes to (3+1)%4 = 0. The runnable reposts
                // itself only while more than one page remains.
                setCurrentItem( ( getCurrentItem() + 1 ) % adapter.getCount() );
                H.postDelayed( this , 3000 );
            }
        }
    };

    @Override
    protected void onAttachedToWindow()
    {
        super.onAttachedToWindow();
        if( getAdapter() != null && getAdapter().getCount() > 1 )
        {
            H.removeCallbacks( AutoSmoothBannerRunnable );
            H.postDelayed( AutoSmoothBannerRunnable , 3000 );
        }
    }

    @Override
    protected void onDetachedFromWindow()
    {
        super.onDetachedFromWindow();
        H.removeCallbacks( AutoSmoothBannerRunnable );
    }

    @Override
    public void setAdapter( PagerAdapter adapter )
    {
        super.setAdapter( adapter );
        notifyDataSetChanged();
    }

    public void notifyDataSetChanged()
    {
        if( getAdapter() == null || getAdapter().getCount() <= 1 )
        {
            H.removeCallbacks( AutoSmoothBannerRunnable );
        }
        else
        {
            // Removing before posting keeps a single pending run, so repeated calls don't make
            // pages advance twice per period.
            H.removeCallbacks( AutoSmoothBannerRunnable );
            H.postDelayed( AutoSmoothBannerRunnable , 3000 );
        }
    }
}
