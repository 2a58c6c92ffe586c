/*
 * Shows a launch ad for about two seconds and then opens MainActivity, but only on the start that
 * finds StoreApplication.isAppLauncher set; any other start goes straight to the store. onCreate
 * reads the local ad table and picks a random row whose time window covers now. If none qualifies,
 * it uses a bundled drawable, and in both cases a tap fires an ACTION_VIEW intent for the ad link
 * and stops the countdown. A static main-looper handler drives the countdown runnable. The skip
 * button, the countdown reaching zero and onResume after an ad tap all lead to gotoStore, which
 * the isGoto flag lets act once, and onDestroy cancels the countdown, closes the ad cursor and
 * evicts the ad image from Fresco's memory cache.
 */
package com.elrotro.appstore.ui;

import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.view.SimpleDraweeView;
import com.elrotro.appstore.MainActivity;
import com.elrotro.appstore.R;
import com.elrotro.appstore.StoreApplication;
import com.elrotro.appstore.db.DBManager;
import com.alipay.app.rpc.invoke.IoUtils;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;

/**
 * 入口广告页面
 * 倒计时 结束后进入商店
 */
public class ADActivity extends BaseActivity
{
    /**
     * Image URI on screen, either a local ad file or the bundled default; reused as the analytics
     * value on tap and evicted from Fresco's memory cache in onDestroy.
     */
    private Uri curAdUri;
    /**
     * Left open after onCreate because the ad click listener reads ad_url from its current row at
     * tap time; closed in onDestroy.
     */
    Cursor cursor;
    SimpleDraweeView mADSimpleDraweeView;
    private TextView countDown;
    /**
     * Set by the first gotoStore call so later calls from skip, the countdown or onResume do
     * nothing.
     */
    boolean isGoto;

    @Override
    protected void onCreate( Bundle savedInstanceState )
    {
        super.onCreate( savedInstanceState );
        if( StoreApplication.isAppLauncher )
        {
            // Cleared at once so the ad shows for only the start that found the flag set; starts
            // while it stays false take the else branch.
            StoreApplication.isAppLauncher = false;
            if( savedInstanceState != null )
            {
                // Restores whether the user had tapped the ad, so onResume can forward to the
                // store after recreation.
                isEntryAd = savedInstanceState.getBoolean( "isEntryAd" , false );
            }
            setContentView( R.layout.activity_ad );
            mADSimpleDraweeView = (SimpleDraweeView) findViewById( R.id.img_ad );

            findViewById( R.id.skip ).setOnClickListener( new View.OnClickListener()
            {
                @Override
                public void onClick( View v )
                {
                    gotoStore();
                }
            } );

            countDown = (TextView) findViewById( R.id.count_down );
            // The tag holds the seconds left: starting at 2, the first tick after 1000 ms shows 1秒
            // and the second tick reaches 0 and calls gotoStore, so the ad stays about two
            // seconds.
            countDown.setTag( 2 );
            handler.postDelayed( countDownRunnable , 1000 );

            // With no database the countdown still runs, but no image or tap handler is set.
            SQLiteDatabase db = DBManager.getInstance( getApplicationContext() ).openDB();
            if( db != null )
            {
                long now = System.currentTimeMillis();
                // Rows need an image path and a window strictly containing the current time; the
                // same millisecond value fills both placeholders.
                cursor = db.query( "ad" , null ,
                        "img_path NOT NULL AND start_time < ? AND end_time > ?" ,
                        new String[]{
                        "" + now , "" + now
                } , null , null , null );

                //有广告 随机选择广告
                if( cursor.getCount() > 0 )
                {
                    // Random row index in 0..count-1, e.g. 3 live ads give nextInt(3) of 0, 1 or
                    // 2; the cursor stays on that row for the click handler.
                    cursor.moveToPosition( new Random().nextInt( cursor.getCount() ) );

                    curAdUri = Uri.fromFile( new File( cursor.getString( cursor.getColumnIndex( "img_path" ) ) ) );

                    mADSimpleDraweeView.setImageURI( curAdUri );

                    //处理广告点击
                    mADSimpleDraweeView.setOnClickListener( new View.OnClickListener()
                    {
                        @Override
                        public void onClick( View v )
                        {
                            Intent intent = new Intent( Intent.ACTION_VIEW , Uri.parse( cursor.getString( cursor
                                    .getColumnIndex( "ad_url" ) ) ) );
                            intent.setFlags( Intent.FLAG_ACTIVITY_NEW_TASK );
                            StoreApplication.getApplication().startActivity( intent );
                            // Stops the countdown so it cannot open the store while the ad link is
                            // showing; isEntryAd makes onResume forward instead when the user
                            // returns.
                            handler.removeCallbacks( countDownRunnable );
                            isEntryAd = true;
                            Map<String , String> map = new HashMap<>();
                            map.put( "ad_url" , curAdUri.toString() );
                            MobclickAgent.onEvent( StoreApplication.getApplication() , "ad_click_event" , map );
                        }
                    } );
                }
                //没有广告 使用自己的广告
                else
                {
                    curAdUri = Uri.parse( "res://" + getApplication().getPackageName() + "/" + R.drawable.ad_default );
                    mADSimpleDraweeView.setImageURI( curAdUri );
                    mADSimpleDraweeView.setOnClickListener( new View.OnClickListener()
                    {
                        @Override
                        public void onClick( View v )
                        {
                            Intent intent = new Intent( Intent.ACTION_VIEW , Uri.parse( "http://item.jd" +
                                    ".com/3267858.html" ) );
                            intent.setFlags( Intent.FLAG_ACTIVITY_NEW_TASK );
                            StoreApplication.getApplication().startActivity( intent );
                            handler.removeCallbacks( countDownRunnable );
                            isEntryAd = true;
                            Map<String , String> map = new HashMap<>();
                            map.put( "ad_url" , curAdUri.toString() );
                            MobclickAgent.onEvent( StoreApplication.getApplication() , "ad_click_event" , map );
                        }
                    } );
                }
            }
        }
        else
        {
            // Not the marked launch: forward straight to the store without inflating a layout.
            gotoStore();
        }
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        // True only after an ad tap, so returning from the ad link goes to the store; on a fresh
        // start it is false and the countdown decides.
        if( isEntryAd )
        {
            gotoStore();
        }
    }

    private boolean isEntryAd;

    @Override
    protected void onSaveInstanceState( Bundle outState )
    {
        super.onSaveInstanceState( outState );
        // Keeps the ad-tap state across recreation; onCreate reads it back.
        outState.putBoolean( "isEntryAd" , isEntryAd );
    }

    /**
     * Static handler on the main looper shared by all instances; the runnable refers to this
     * activity's views, so onDestroy removes it.
     */
    static Handler handler = new Handler( Looper.getMainLooper() );
    Runnable countDownRunnable = new Runnable()
    {
        @Override
        public void run()
        {
            int temp = (int) countDown.getTag();
            temp--;
            // Reaching zero hands off to gotoStore without reposting, which ends the countdown.
            if( temp == 0 )
            {
                gotoStore();
            }
            else
            {
                countDown.setText( temp + "秒" );
                countDown.setTag( temp );
                handler.postDelayed( this , 1000 );
            }
        }
    };

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        handler.removeCallbacks( countDownRunnable );
        IoUtils.closeQuietly( cursor );
        // Null when the layout was never set up; otherwise evicting the shown URI drops the ad
        // bitmap from memory once this screen is gone.
        if( curAdUri != null )
        {
            Fresco.getImagePipeline().evictFromMemoryCache( curAdUri );
        }
    }

    void gotoStore()
    {
        if( !isGoto )
        {
            isGoto = true;
            Intent intent = new Intent( this , MainActivity.class );
            // These flags clear the task that will hold MainActivity before starting it, and the
            // fade pair replaces the default transition.
            intent.setFlags( Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK );
            startActivity( intent );
            overridePendingTransition( android.R.anim.fade_in , android.R.anim.fade_out );
        }
    }
}
