/*
 * Lays out brush effects as list rows of a fixed number of cells, with the count and paddings
 * derived from the screen width. Titled effects become separator rows that show the title text and
 * use the separator paddings. The constructor measures the grid and calls buildRows. getView then
 * inflates or reuses a separator view or a row of cells and binds resource images into it. Each
 * row of cells keeps a StickerRowHolder as its tag.
 */
package com.evnotra.xji.ncamera.view.activitys.imageeditor.subtask.sticker.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import app.core.util.debug.check.Assertions;
import com.evnotra.xji.ncamera.R;
import com.obbevia.view.activitys.imageeditor.subtask.sticker.BrushEffect;
import com.evnotra.xji.ncamera.view.activitys.imageeditor.subtask.sticker.util.SafeBitmapTag;

import java.util.ArrayList;
import java.util.HashSet;

@SuppressWarnings("javadoc")
public final class StickerGridAdapter extends BaseAdapter
{
    /**
     * Collects every image view that getView has bound; this class only adds to it.
     */
    public HashSet<ImageView>                imageViews         = new HashSet<ImageView>();
    public ArrayList<ArrayList<BrushEffect>> rows;

    private Activity          activity;
    private int               columns;
    private int               itemWidth;
    private int               itemPadding;
    /**
     * Half of the width left over after fitting whole columns, used as the row's left and right
     * padding so the grid is centered.
     */
    int                 sidePadding;

    private int separatorTopPadding, separatorBottomPadding;
    
    public StickerGridAdapter( Activity activity, ArrayList<BrushEffect> items )
    {
        this.activity = activity;

        this.itemWidth = activity.getResources( ).getDimensionPixelSize( R.dimen.grid_item_width );
        Assertions.check( this.itemWidth != 0 );

        int screenWidth = activity.getWindowManager( ).getDefaultDisplay( ).getWidth( );
        // Example: a 1080 px screen with 200 px items gives 5 columns, sidePadding (1080 - 1000) /
        // 2 = 40, and with a 160 px unpadded width, itemPadding ((1080 - 80) / 5 - 160) / 2 = 20.
        // A screen narrower than one item makes columns 0, and the itemPadding division then
        // throws.
        this.columns = screenWidth / this.itemWidth;
        sidePadding = screenWidth - ( this.columns * this.itemWidth );
        sidePadding = sidePadding <= 0 ? 0 : sidePadding / 2;
        int widthNoPadding = activity.getResources( ).getDimensionPixelSize( R.dimen.grid_item_width_no_padding );
        itemPadding = ( ( ( screenWidth - ( sidePadding * 2 ) ) / this.columns ) - widthNoPadding ) / 2;
        itemPadding = itemPadding > 0 ? itemPadding : 0;
        Resources r = activity.getResources( );
        separatorTopPadding = r.getDimensionPixelSize( R.dimen.grid_separator_top_padding );
        separatorBottomPadding = r.getDimensionPixelSize( R.dimen.grid_separator_bottom_padding );
        buildRows( items );
    }

    // Items with a title become a separator row of their own; the rest are grouped into rows of 'columns' items.
    private void buildRows( ArrayList<BrushEffect> items )
    {
        rows = new ArrayList<ArrayList<BrushEffect>>( );
        if ( !items.isEmpty( ) )
        {
            // With columns 2, the effects A B T(titled) C give the rows [A,B], [T], [C]; a full
            // row followed by a title adds no empty row because addRow skips it.
            ArrayList<BrushEffect> row = new ArrayList<BrushEffect>( );
            for ( BrushEffect item : items )
            {
                if ( !TextUtils.isEmpty( item.title ) )
                {
                    addRow( row );
                    ArrayList<BrushEffect> separatorRow = new ArrayList<BrushEffect>( );
                    separatorRow.add( item );
                    addRow( separatorRow );
                    row = new ArrayList<BrushEffect>( );
                }
                else
                {
                    row.add( item );
                    if ( row.size( ) == this.columns )
                    {
                        addRow( row );
                        row = new ArrayList<BrushEffect>( );
                    }
                }
            }
            addRow( row );
        }
    }

    private void addRow( ArrayList<BrushEffect> row )
    {
        // Skipping empty lists ensures that getItemViewType and getView can read index 0 of every
        // row.
        if ( !row.isEmpty( ) )
        {
            this.rows.add( row );
        }
    }

    @Override
    public boolean isEnabled( int position )
    {
        return false;
    }

    @Override
    public int getViewTypeCount( )
    {
        // Two types are always reported, so the list passes getView only a recycled view of the
        // same type.
        return 2;
    }

    @Override
    public int getItemViewType( int position )
    {
        ArrayList<BrushEffect> row = this.rows.get( position );
        BrushEffect effect = row.get( 0 );
        // A titled first element marks a separator row (type 0); everything else is a row of cells
        // (type 1).
        int type = !TextUtils.isEmpty( effect.title ) ? 0 : 1;
        return type;
    }

    @Override
    public int getCount( )
    {
        return this.rows.size( );
    }

    @Override
    public Object getItem( int position )
    {
        return this.rows.get( position );
    }

    @Override
    public long getItemId( int position )
    {
        return position;
    }

    @Override
    public View getView( int position, View convertView, ViewGroup parent )
    {
        ArrayList<BrushEffect> row = this.rows.get( position );
        int type = getItemViewType( position );
        ViewGroup v = ( ViewGroup ) convertView;
        StickerRowHolder rowHolder;
        if ( type == 0 )
        {
            // A recycled separator view can be reused as it is, since the list only hands back
            // views of the same type.
            if ( convertView == null )
            {
                LayoutInflater inflater = ( LayoutInflater ) this.activity.getSystemService( Context.LAYOUT_INFLATER_SERVICE );
                v = ( ViewGroup ) inflater.inflate( R.layout.camera_grid_separator, null );
            }
            BrushEffect stamp = row.get( 0 );
            TextView separatorText = ( TextView ) v.findViewById( R.id.separator_title_text );
            // Clearing the text first keeps a recycled separator from keeping an old title when
            // the effect has none.
            separatorText.setText( "" );
            if ( stamp != null && !TextUtils.isEmpty( stamp.title ) )
            {
                separatorText.setText( stamp.title );
            }
            // Replaces the layout's vertical padding with the separator dimensions and keeps the
            // horizontal padding.
            v.setPadding( v.getPaddingLeft( ), separatorTopPadding, v.getPaddingRight( ), separatorBottomPadding );
        }
        else
        {
            // The tag check re-inflates any view that has no holder attached.
            if ( v == null || v.getTag( ) == null )
            {
                LayoutInflater inflater = ( LayoutInflater ) this.activity.getSystemService( Context.LAYOUT_INFLATER_SERVICE );
                v = ( ViewGroup ) inflater.inflate( R.layout.camera_grid_row_layout, null );
                rowHolder = new StickerRowHolder( this );
                rowHolder.images = new ImageView[this.columns];
                rowHolder.items = new BrushEffect[this.columns];
                v.setPadding( sidePadding, v.getPaddingTop( ), sidePadding, v.getPaddingBottom( ) );
                for ( int i = 0; i < this.columns; i++ )
                {
                    View itemView = inflater.inflate( R.layout.camera_grid_item_layout, null );
                    itemView.setPadding( itemPadding, itemView.getPaddingTop( ), itemPadding, itemView.getPaddingBottom( ) );
                    v.addView( itemView );
                    rowHolder.images[i] = ( ImageView ) itemView.findViewById( R.id.stamp_item_image );
                }
                v.setTag( rowHolder );
            }
            else
            {
                rowHolder = ( StickerRowHolder ) v.getTag( );
            }

            for ( int i = 0; i < row.size( ); i++ )
            {
                imageViews.add( rowHolder.images[i] );
                
                rowHolder.items[i] = row.get( i );
                // A cell whose effect has imageResId 0 is not touched, so a recycled view keeps
                // its previous drawable and tag there.
                if ( rowHolder.items[i].imageResId != 0 )
                {
                    rowHolder.images[i].setImageResource( rowHolder.items[i].imageResId );
                    // Each image set from a resource gets a new SafeBitmapTag under
                    // R.id.safe_bitmap_tag.
                    rowHolder.images[i].setTag( R.id.safe_bitmap_tag, new SafeBitmapTag( ) );
                }
            }
            // Unused trailing cells lose their effect and drawable, so a short row reusing a
            // longer one shows blanks.
            for ( int i = row.size( ); i < this.columns; i++ )
            {
                rowHolder.items[i] = null;
                rowHolder.images[i].setImageDrawable( null );
            }
        }

        return v;
    }
}
