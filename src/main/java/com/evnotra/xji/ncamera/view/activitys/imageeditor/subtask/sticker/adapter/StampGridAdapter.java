/*
 * Lays out stamps as list rows of a fixed number of cells. The number of cells and the paddings
 * come from the screen width and dimension resources. The constructor measures the grid, buildRows
 * groups the stamps into rows, and getView inflates or reuses a row and binds each cell. A cell
 * shows either a bundled resource or an image that ImageLoader loads from a path while a progress
 * bar is visible. A stamp with a title gets a separator row of its own.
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
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;

import app.core.util.debug.check.Assertions;
import com.evnotra.xji.ncamera.R;
import com.evnotra.xji.ncamera.view.activitys.imageeditor.subtask.sticker.stamp.StampItem;
import com.evnotra.xji.ncamera.view.activitys.imageeditor.subtask.sticker.loader.ImageLoader;

import java.util.ArrayList;
import java.util.HashSet;

@SuppressWarnings("javadoc")
public final class StampGridAdapter extends BaseAdapter
{
    /**
     * Collects every image view that getView has bound; this class only adds to it and never
     * removes entries.
     */
    public HashSet<ImageView>            imageViews         = new HashSet<ImageView>();
    /**
     * Each inner list is either one titled stamp, which makes a separator row, or one to 'columns'
     * untitled stamps.
     */
    public ArrayList<ArrayList<StampItem>> rows;

    private Activity                     activity;
    /**
     * The number of cells per row, fixed when the adapter is built; holders size their arrays with
     * it.
     */
    private int                          columns;
    private int                          itemWidth;
    private boolean                      hasSeparators;
    private int                          itemPadding;
    private ImageLoader imageLoader;
    /**
     * Half the width left over after fitting whole columns, applied to the left and right of every
     * item row so the grid is centered.
     */
    int                                  sidePadding;

    private int separatorTopPadding, separatorBottomPadding;
    
    public StampGridAdapter( Activity activity, ArrayList<StampItem> items )
    {
        this.activity = activity;

        this.itemWidth = activity.getResources( ).getDimensionPixelSize( R.dimen.grid_item_width );
        // Guards the division that follows, which computes the column count.
        Assertions.check( this.itemWidth != 0 );

        int screenWidth = activity.getWindowManager( ).getDefaultDisplay( ).getWidth( );
        // Example: a 1080 px screen with 200 px items gives 5 columns and leaves 80 px, so
        // sidePadding is 40. If the screen is narrower than one item, columns is 0 and the
        // division in the itemPadding formula throws.
        this.columns = screenWidth / this.itemWidth;
        sidePadding = screenWidth - ( this.columns * this.itemWidth );
        sidePadding = sidePadding <= 0 ? 0 : sidePadding / 2;
        int widthNoPadding = activity.getResources( ).getDimensionPixelSize( R.dimen.grid_item_width_no_padding );
        // Splits each cell's share of the padded width evenly around the unpadded item. With
        // widthNoPadding 160 in the example above: (1080 - 80) / 5 = 200, and (200 - 160) / 2 = 20
        // px on each side. A negative result is clamped to 0.
        itemPadding = ( ( ( screenWidth - ( sidePadding * 2 ) ) / this.columns ) - widthNoPadding ) / 2;
        itemPadding = itemPadding > 0 ? itemPadding : 0;
        Resources r = activity.getResources( );
        separatorTopPadding = r.getDimensionPixelSize( R.dimen.grid_separator_top_padding );
        separatorBottomPadding = r.getDimensionPixelSize( R.dimen.grid_separator_bottom_padding );
        // This must run before getViewTypeCount is read, because buildRows is what sets
        // hasSeparators.
        buildRows( items );
        imageLoader = new ImageLoader(activity);
    }

    // Items with a title become a separator row of their own; the rest are grouped into rows of 'columns' items.
    private void buildRows( ArrayList<StampItem> items )
    {
        rows = new ArrayList<ArrayList<StampItem>>( );
        if ( !items.isEmpty( ) )
        {
            // With columns 3, the stamps A B C D T(titled) E give the rows [A,B,C], [D], [T], [E].
            // addRow drops empty lists, so a title at the start or right after a full row adds no
            // empty row.
            ArrayList<StampItem> row = new ArrayList<StampItem>( );
            for ( StampItem stamp : items )
            {
                if ( !TextUtils.isEmpty( stamp.title ) )
                {
                    addRow( row );
                    ArrayList<StampItem> separatorRow = new ArrayList<StampItem>( );
                    // This flag makes getViewTypeCount report a second type for separator rows.
                    this.hasSeparators = true;
                    separatorRow.add( stamp );
                    addRow( separatorRow );
                    row = new ArrayList<StampItem>( );
                }
                else
                {
                    row.add( stamp );
                    if ( row.size( ) == this.columns )
                    {
                        addRow( row );
                        row = new ArrayList<StampItem>( );
                    }
                }
            }
            addRow( row );
        }
    }

    /**
     * Ignores empty lists so that every stored row has an element at index 0, which
     * getItemViewType reads.
     */
    private void addRow( ArrayList<StampItem> row )
    {
        if ( !row.isEmpty( ) )
        {
            this.rows.add( row );
        }
    }

    @Override
    public boolean isEnabled( int position )
    {
        // Every row reports itself as disabled, so the list treats no whole row as a clickable
        // item.
        return false;
    }

    @Override
    public int getViewTypeCount( )
    {
        return this.hasSeparators ? 2 : 1;
    }

    @Override
    public int getItemViewType( int position )
    {
        ArrayList<StampItem> row = this.rows.get( position );
        StampItem stamp = row.get( 0 );
        // Type 0 is a separator row, which starts with a titled stamp; type 1 is a row of stamp
        // cells.
        return TextUtils.isEmpty( stamp.title ) ? 1 : 0;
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
        ArrayList<StampItem> row = this.rows.get( position );
        int type = getItemViewType( position );
        ViewGroup v = ( ViewGroup ) convertView;
        if ( type != 0 )
        {
            StampRowHolder rowHolder;
            // A separator view carries no tag, so it is never reused as a row of cells; a fresh
            // row is inflated instead.
            if ( v == null || v.getTag( ) == null )
            {
                LayoutInflater inflater = ( LayoutInflater ) this.activity.getSystemService( Context.LAYOUT_INFLATER_SERVICE );
                v = ( ViewGroup ) inflater.inflate( R.layout.camera_grid_row_layout, null );
                rowHolder = new StampRowHolder( this );
                // Both arrays always have 'columns' slots, even when the row being bound is
                // shorter; the second loop below blanks the unused slots.
                rowHolder.images = new ImageView[this.columns];
                rowHolder.stamps = new StampItem[this.columns];
                v.setPadding( sidePadding, v.getPaddingTop( ), sidePadding, v.getPaddingBottom( ) );
                for ( int i = 0; i < this.columns; i++ )
                {
                    View itemView = inflater.inflate( R.layout.camera_grid_item_layout, null );
                    itemView.setPadding( itemPadding, itemView.getPaddingTop( ), itemPadding, itemView.getPaddingBottom( ) );
                    v.addView( itemView );
                    rowHolder.images[i] = ( ImageView ) itemView.findViewById( R.id.stamp_item_image );
                    // The new cells start empty with a hidden spinner until the binding loop below
                    // fills them.
                    rowHolder.images[i].setImageBitmap( null );
                    ProgressBar progressBar = (ProgressBar) itemView.findViewById( R.id.image_loading_progress );
                    progressBar.setVisibility( View.INVISIBLE );
                }
                v.setTag( rowHolder );
            }
            else
            {
                rowHolder = ( StampRowHolder ) v.getTag( );
            }

            for ( int i = 0; i < row.size( ); i++ )
            {
                imageViews.add( rowHolder.images[i] );
                rowHolder.stamps[i] = row.get( i );
                // The spinner is found through the image's parent FrameLayout. This relies on the
                // item layout placing the image and the progress bar in the same frame.
                FrameLayout textureLayout = ( FrameLayout) rowHolder.images[i].getParent( );
                ProgressBar progressBar = (ProgressBar) textureLayout.findViewById( R.id.image_loading_progress );
                // An imageResId of 0 means the stamp has no bundled resource. Its image is loaded
                // asynchronously from imagePath with the spinner shown; otherwise the resource is
                // set directly and the spinner is hidden.
                if ( rowHolder.stamps[i].imageResId == 0 )
                {
                    progressBar.setVisibility( View.VISIBLE );
                    imageLoader.load( rowHolder.stamps[i].imagePath, rowHolder.images[i] );
                }
                else
                {
                    progressBar.setVisibility( View.INVISIBLE );
                    rowHolder.images[i].setImageResource( rowHolder.stamps[i].imageResId );
                }
            }
            // Clear the cells left over in a reused row
            for ( int i = row.size( ); i < this.columns; i++ )
            {
                FrameLayout textureLayout = ( FrameLayout) rowHolder.images[i].getParent( );
                ProgressBar progressBar = (ProgressBar) textureLayout.findViewById( R.id.image_loading_progress );
                // Clearing the bitmap and the stamp keeps a recycled view from showing images or
                // stamps of the row it held before.
                rowHolder.images[i].setImageBitmap( null );
                rowHolder.stamps[i] = null;
                progressBar.setVisibility( View.INVISIBLE );
            }
        }
        else
        {
            if ( v == null )
            {
                LayoutInflater inflater = ( LayoutInflater ) this.activity.getSystemService( Context.LAYOUT_INFLATER_SERVICE );
                v = ( ViewGroup ) inflater.inflate( R.layout.stamp_grid_separator, null );
            }
            ImageView separatorImage = ( ImageView ) v.findViewById( R.id.separator_title_image );
            // The separator's image is hidden and the stamp's title is not bound here, so the
            // separator row only takes up space.
            separatorImage.setVisibility( View.INVISIBLE );
        }

        return v;
    }
}
