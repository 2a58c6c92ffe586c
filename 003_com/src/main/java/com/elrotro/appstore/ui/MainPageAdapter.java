/*
 * Lays a flat list of BookBean entries out three per row for a list view. Each row is a slice of
 * up to three items whose cells show name and cover and open DetailsActivity on tap. refresh
 * replaces the list and loadMore appends to it; both go through the overridden
 * notifyDataSetChanged, which shows the empty view when there are no rows.
 */
package com.elrotro.appstore.ui;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.elrotro.appstore.R;
import com.elrotro.appstore.network.bean.BookBean;

import java.util.List;

public class MainPageAdapter extends BaseAdapter
{
    /**
     * Flat list of books, from which rows are derived in groups of three. loadMore adds into this
     * same list object, which may be the one last passed to refresh.
     */
    List<BookBean> datas;
    Activity activity;
    View empty;
    View list;

    public MainPageAdapter( Activity activity , View empty , View list )
    {
        this.activity = activity;
        this.empty = empty;
        this.list = list;
    }

    public void refresh( List<BookBean> datas )
    {
        this.datas = datas;
        notifyDataSetChanged();
    }

    public void loadMore( List<BookBean> datas )
    {
        if( this.datas == null )
        {
            this.datas = datas;
        }
        else
        {
            this.datas.addAll( datas );
        }
        notifyDataSetChanged();
    }

    @Override
    public void notifyDataSetChanged()
    {
        if( getCount() > 0 )
        {
            empty.setVisibility( View.GONE );
        }
        else
        {
            empty.setVisibility( View.VISIBLE );
        }
        super.notifyDataSetChanged();
    }

    @Override
    public int getCount()
    {
        int count = 0;
        if( datas != null )
        {
            // Rounds up: 7 books give 7/3 = 2 plus one for the remainder, so 3 rows; null or empty
            // data gives 0.
            count = datas.size() / 3;
            if( datas.size() % 3 != 0 )
            {
                count++;
            }
        }
        return count;
    }

    @Override
    public List<BookBean> getItem( int position )
    {
        // Returns a subList view over the live list, e.g. row 2 of 7 books covers indexes 6 up to
        // 7, a single book.
        return datas.subList( position * 3 , Math.min( ( position + 1 ) * 3 , datas.size() ) );
    }

    @Override
    public long getItemId( int position )
    {
        return position;
    }

    @Override
    public View getView( int position , View convertView , ViewGroup parent )
    {
        ViewHolder holder;
        if( convertView == null )
        {
            // Rows are inflated once and then reused through the ViewHolder kept in the view's
            // tag.
            convertView = View.inflate( parent.getContext() , R.layout.layout_course_item , null );
            holder = new ViewHolder();
            holder.books = (LinearLayout) convertView.findViewById( R.id.books );
            convertView.setTag( holder );
        }
        else
        {
            holder = (ViewHolder) convertView.getTag();
        }
        bindView( holder , position );
        return convertView;
    }

    void bindView( ViewHolder holder , int position )
    {
        final List<BookBean> bookBeans = getItem( position );
        // All three cells are reset to INVISIBLE first because recycled rows may hold old data;
        // INVISIBLE keeps the cells of a short last row in place. The row layout needs at least
        // three children.
        holder.books.getChildAt( 0 ).setVisibility( View.INVISIBLE );
        holder.books.getChildAt( 1 ).setVisibility( View.INVISIBLE );
        holder.books.getChildAt( 2 ).setVisibility( View.INVISIBLE );
        for( int i = 0 ; i < bookBeans.size() ; i++ )
        {
            View child = holder.books.getChildAt( i );
            child.setVisibility( View.VISIBLE );
            final BookBean bean = bookBeans.get( i );
            TextView bookName = (TextView) child.findViewById( R.id.book_name );
            bookName.setText( bean.getApk_name() );
            SimpleDraweeView bookIcon = (SimpleDraweeView) child.findViewById( R.id.book_icon );
            bookIcon.setImageURI( bean.getBook_cover() );

            // Each visible cell gets a fresh listener bound to its book, replacing any listener
            // left from a recycled row.
            child.setOnClickListener( new View.OnClickListener()
            {
                @Override
                public void onClick( View v )
                {
                    DetailsActivity.launcherDetails( activity , bean.getBook_id() , bean.getApk_name() );
                }
            } );
        }
    }

    class ViewHolder
    {
        LinearLayout books;
    }
}
