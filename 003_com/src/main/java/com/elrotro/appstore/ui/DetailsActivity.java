/*
 * Shows the details of one book-app entry, identified by the book id and display name passed
 * through launcherDetails or restored from saved state. onCreate builds the toolbar and hidden
 * layouts, then getDetails posts the id to the details URL. A result of 1 fills the header,
 * description and bottom bar; anything else, or a network failure, shows the empty layout, whose
 * tap retries. bottom turns the response into one action button whose label and handler depend on
 * whether the package is installed, older than the server version, paid or already downloading.
 * While registered on the Bus between onCreate and onDestroy, each AppChangeEvent rebuilds that
 * button from the last good response.
 */
package com.elrotro.appstore.ui;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.elrotro.appstore.Constant;
import com.elrotro.appstore.R;
import com.elrotro.appstore.StoreApplication;
import com.elrotro.appstore.bus.AppChangeEvent;
import com.elrotro.appstore.bus.Bus;
import com.elrotro.appstore.network.ApkDownload;
import com.elrotro.appstore.network.DownloadManager;
import com.elrotro.appstore.network.LibraryViewHolder;
import com.elrotro.appstore.network.TextResponceCallback;
import com.elrotro.appstore.network.bean.BResponceBean;
import com.elrotro.appstore.network.bean.BookDetailsResponceBean;
import com.elrotro.appstore.network.bean.DownloadResponceBean;
import com.elrotro.appstore.utils.ConnectiveUtils;
import com.elrotro.appstore.utils.SystemUtils;
import com.elrotro.appstore.utils.ToastUtils;
import com.squareup.otto.Subscribe;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class DetailsActivity extends BaseActivity
{
    private Toolbar mToolbar;

    private View empty;

    private View headLayout;
    private TextView content;
    private View contentLayout;

    private View bottomLayout;

    private String bookID;
    private String apkName;

    //EXTRA
    public static final String EXTRA_BOOK_ID = "book_id";
    public static final String EXTRA_APK_NAME = "apk_name";

    /**
     * Retry handler for the empty layout: tapping it repeats the details request.
     */
    View.OnClickListener emptyClick = new View.OnClickListener()
    {
        @Override
        public void onClick( View v )
        {
            getDetails();
        }
    };

    @Override
    protected void onSaveInstanceState( Bundle outState )
    {
        super.onSaveInstanceState( outState );
        outState.putString( EXTRA_BOOK_ID , bookID );
        outState.putString( EXTRA_APK_NAME , apkName );
    }

    @Subscribe
    public void appChangeEvent( AppChangeEvent event )
    {
        // Events are ignored until a successful details response is held, since the bottom bar
        // needs its version, package name and price.
        if( mBookDetailsResponceBean != null )
        {
            bottom( mBookDetailsResponceBean );
        }
    }

    @Override
    protected void onCreate( Bundle savedInstanceState )
    {
        super.onCreate( savedInstanceState );
        if( savedInstanceState == null )
        {
            bookID = getIntent().getStringExtra( EXTRA_BOOK_ID );
            apkName = getIntent().getStringExtra( EXTRA_APK_NAME );
        }
        else
        {
            // After recreation the values come from the bundle, where a missing key yields an
            // empty string instead of null.
            bookID = savedInstanceState.getString( EXTRA_BOOK_ID , "" );
            apkName = savedInstanceState.getString( EXTRA_APK_NAME , "" );
        }

        setContentView( R.layout.activity_details );

        mToolbar = (Toolbar) findViewById( R.id.toolbar );
        // Blank title and subtitle leave only the return icon, which closes the screen.
        mToolbar.setTitle( "" );
        mToolbar.setSubtitle( "" );
        setSupportActionBar( mToolbar );
        mToolbar.setNavigationIcon( R.drawable.ic_return );
        mToolbar.setNavigationOnClickListener( new View.OnClickListener()
        {
            @Override
            public void onClick( View v )
            {
                finish();
            }
        } );

        empty = findViewById( R.id.empty_layout );
        empty.setOnClickListener( emptyClick );
        empty.setVisibility( View.GONE );

        headLayout = findViewById( R.id.details_header );
        content = (TextView) findViewById( R.id.content );
        contentLayout = findViewById( R.id.content_layout );

        bottomLayout = findViewById( R.id.bottom_layout );
        // INVISIBLE rather than GONE keeps the bar's space in the layout until details arrive.
        bottomLayout.setVisibility( View.INVISIBLE );

        getDetails();
        // Registered after the first request is sent and unregistered in onDestroy; appChangeEvent
        // ignores events that arrive before details load.
        Bus.register( this );
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        Bus.unregister( this );
    }

    /**
     * Called only for a result of 1: hides the retry layout, shows header, content and bottom bar,
     * and fills them from bean.getInfo(). The name line shows the apkName from the intent, while
     * the produce line shows the book name.
     */
    void showDetails( final BookDetailsResponceBean bean )
    {
        empty.setVisibility( View.GONE );

        headLayout.setVisibility( View.VISIBLE );
        bottomLayout.setVisibility( View.VISIBLE );
        contentLayout.setVisibility( View.VISIBLE );
        SimpleDraweeView icon = (SimpleDraweeView) headLayout.findViewById( R.id.book_icon );
        icon.setImageURI( bean.getInfo().getBook_cover() );
        TextView name = (TextView) headLayout.findViewById( R.id.name );
        name.setText( apkName );
        TextView produce = (TextView) headLayout.findViewById( R.id.produce );
        produce.setText( bean.getInfo().getBook_name() );
        final RatingBar ratingBar = (RatingBar) headLayout.findViewById( R.id.ratingBar );
        // The rating bar is capped at 5, and the grade from the response is set directly as the
        // rating.
        ratingBar.setMax( 5 );
        ratingBar.setRating( bean.getInfo().getGrade() );

        content.setText( bean.getInfo().getContent() );
        bottom( bean );
        ImageView superscript = (ImageView) headLayout.findViewById( R.id.superscript );
        // free == 1 picks the free corner badge; any other value shows the paid one.
        superscript.setImageResource( bean.getInfo().getFree() == 1 ? R.drawable.superscript_free : R.drawable.superscript_pay );
    }

    /**
     * Each call builds a fresh LibraryViewHolder over bottomLayout and a fresh ApkDownload, so
     * appChangeEvent can rerun it to relabel the button.
     */
    void bottom( @NonNull final BookDetailsResponceBean bean )
    {
        bottomLayout.setVisibility( View.VISIBLE );
        // The download tag joins book id and server version, e.g. book 42 at version 3 gives 42@3.
        // DownloadManager looks downloads up by this tag, so a new version counts as a different
        // download.
        final String tag = bookID + "@" + bean.getInfo().getVersion();
        final LibraryViewHolder holder = new LibraryViewHolder( bottomLayout );
        holder.view.setVisibility( View.GONE );
        holder.mProgressBar.setVisibility( View.GONE );
        holder.setTag( tag );
        holder.name.setText( apkName );
        holder.company.setText( bean.getInfo().getBook_name() );
        holder.cover.setImageURI( bean.getInfo().getBook_cover() );

        // Describes the download to hand to the manager; its URL is filled in only after the
        // download-URL request succeeds.
        final ApkDownload download = new ApkDownload();
        download.setName( apkName );
        download.setTag( tag );

        final DownloadManager manager = DownloadManager.getInstance( getApplicationContext() );

        View.OnClickListener onClickListener = new View.OnClickListener()
        {
            @Override
            public void onClick( View v )
            {
                //正在下载中
                if( manager.isDownloading( tag ) )
                {
                    // A tap while this tag is downloading cancels that download instead of
                    // starting another.
                    manager.cancelByTag( tag );
                }
                //未下载
                else
                {
                    // Paid entries (free == 0) stop here with a notice that payment is still in
                    // development.
                    if( bean.getInfo().getFree() == 0 )
                    {
                        ToastUtils.show( "　　支付功能正在开发中···" );
                        return;
                    }
                    showLoading();
                    Map<String , String> params = new HashMap<>();
                    params.put( "book_id" , bookID );
                    // Asks the server for the book's APK URL. Inside this callback the parameter
                    // bean is the download response, shadowing the details bean passed to bottom.
                    doPost( Constant.UrlConstant.URL_GET_BOOK_DOWNLOAD_URL , params , new TextResponceCallback( DownloadResponceBean
                            .class )
                    {
                        @Override
                        public void onResponse( BResponceBean bean )
                        {
                            hideLoading();
                            if( bean.getResult() == 1 )
                            {
                                // On a mobile connection the user must confirm in a dialog before
                                // the download is queued; choosing cancel leaves the button as it
                                // was.
                                if( ConnectiveUtils.isMobileConnectivity( StoreApplication.getApplication() ) )
                                {
                                    AlertDialog dialog = new AlertDialog.Builder( DetailsActivity.this )
                                            .setMessage
                                                    ( "你是否要使用移动网络进行下载！" )
                                            .setNegativeButton( "取消" , null )
                                            .setPositiveButton( "下载" , new DialogInterface.OnClickListener()
                                            {
                                                @Override
                                                public void onClick( DialogInterface dialog , int which )
                                                {
                                                    RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) holder.button
                                                            .getLayoutParams();
                                                    // The button is switched to wrap its content before
                                                    // the download is queued and bound.
                                                    params.width = ViewGroup.LayoutParams.WRAP_CONTENT;
                                                    holder.button.setLayoutParams( params );
                                                    download.setUrl( ( (DownloadResponceBean) bean ).getInfo().getApk_url() );
                                                    if( manager.put( download ) != null )
                                                    {
                                                        download.bindView( holder );
                                                    }
                                                }
                                            } ).create();
                                    dialog.show();
                                }
                                else
                                {
                                    RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) holder.button
                                            .getLayoutParams();
                                    params.width = ViewGroup.LayoutParams.WRAP_CONTENT;
                                    holder.button.setLayoutParams( params );
                                    // Same steps as the confirmed path, run without a prompt when
                                    // the connection is not mobile.
                                    download.setUrl( ( (DownloadResponceBean) bean ).getInfo().getApk_url() );
                                    if( manager.put( download ) != null )
                                    {
                                        download.bindView( holder );
                                    }
                                }
                            }
                            else
                            {
                                // Any result other than 1 shows the server's description as a
                                // toast.
                                ToastUtils.show( bean.getDescription() );
                            }
                        }

                        @Override
                        public void onFailure( IOException e )
                        {
                            // A failed request only clears the loading state; the button stays as
                            // it was.
                            hideLoading();
                        }
                    } );
                }
            }
        };
        //判断已经安装
        if( StoreApplication.getApplication().installedAppMap.containsKey( bean.getInfo().getPkg_name() ) )
        {
            //是否为最新
            if( bean.getInfo().getVersion() > StoreApplication.getApplication().installedAppMap.get( bean.getInfo().getPkg_name() ) )
            {
                // installedAppMap maps package name to installed version. A higher server version,
                // e.g. 5 against 4, labels the button 更新, sets begin status 6 on the download and
                // reuses the download click handler.
                holder.button.setText( "更新" );
                download.setBeginStatus( 6 );
                holder.button.setOnClickListener( onClickListener );
            }
            else
            {
                // Equal or lower server version: the button launches the installed app by its
                // package name.
                holder.button.setText( "打开" );
                holder.button.setOnClickListener( new View.OnClickListener()
                {
                    @Override
                    public void onClick( View v )
                    {
                        SystemUtils.RunApp( getApplicationContext() , bean.getInfo().getPkg_name() );
                    }
                } );
            }
        }
        //未安装
        else
        {
            if( bean.getInfo().getFree() == 0 )
            {
                // Not installed and paid: the label is the price after a yuan sign and the holder
                // keeps the price; a tap still reaches the click handler, which stops at the
                // payment notice.
                holder.button.setText( "￥" + bean.getInfo().getPrice() );
                holder.setPrice( bean.getInfo().getPrice() );
            }
            else
            {
                holder.button.setText( "下载" );
            }
            holder.button.setOnClickListener( onClickListener );
            //正在下载 绑定下载进度
            if( manager.isDownloading( tag ) )
            {
                // While a download with this tag is running, it is put again and the result is
                // bound to this new holder, so a rebuilt bar attaches to the running download.
                manager.put( download ).bindView( holder );
            }
        }
    }

    /**
     * Last details response with result 1, or null; appChangeEvent reads it to rebuild the bottom
     * bar.
     */
    BookDetailsResponceBean mBookDetailsResponceBean;

    /**
     * Posts book_id and the fixed Constant.TYPE_ID to the details URL between showLoading and
     * hideLoading; called from onCreate and from the empty layout's retry tap.
     */
    void getDetails()
    {
        showLoading();
        Map<String , String> params = new HashMap<>();
        params.put( "book_id" , bookID );
        params.put( "type_id" , Constant.TYPE_ID );
        doPost( Constant.UrlConstant.URL_GET_BOOK_DETAILS , params , new TextResponceCallback( BookDetailsResponceBean.class )
        {
            @Override
            public void onResponse( BResponceBean bean )
            {
                mBookDetailsResponceBean = (BookDetailsResponceBean) bean;
                if( mBookDetailsResponceBean.getResult() == 1 )
                {
                    showDetails( mBookDetailsResponceBean );
                }
                else
                {
                    // A non-1 result is dropped so appChangeEvent won't rebuild from it, and the
                    // retry layout appears.
                    mBookDetailsResponceBean = null;
                    empty.setVisibility( View.VISIBLE );
                }

                hideLoading();

            }

            @Override
            public void onFailure( IOException e )
            {
                hideLoading();
                empty.setVisibility( View.VISIBLE );
            }
        } );
    }

    /**
     * Entry point for other screens: packs the id and display name under the extras that onCreate
     * reads.
     */
    public static void launcherDetails( @NonNull Activity activity , @NonNull String book_id , @NonNull String apkName )
    {
        Intent intent = new Intent( activity , DetailsActivity.class );
        intent.putExtra( EXTRA_BOOK_ID , book_id );
        intent.putExtra( EXTRA_APK_NAME , apkName );
        activity.startActivity( intent );
    }
}
