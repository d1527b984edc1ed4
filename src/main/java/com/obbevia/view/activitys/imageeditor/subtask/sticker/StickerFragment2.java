/*
 * Runs the image editor's decoration step, which places stickers, brush strokes and text as stamps
 * over the photo. onViewCreated must run first: it adds a source-image child fragment and a frame
 * child fragment, builds the activity's top bar with continuous-add, clear-all, undo and delete
 * buttons, and creates the StickerManager that draws through the DecoView. The stamp, brush and
 * text buttons each start a separate activity, and onActivityResult turns its result into a
 * StickerItem placed via StickerManager.setup then addStamp. setBitmap loads the photo, recomputes
 * frame geometry in updateFrameSticker and may restore stamps kept in EditorState. Static fields
 * keep the last tab, text colour and stamp size across fragment instances.
 */
package com.obbevia.view.activitys.imageeditor.subtask.sticker;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.evnotra.xji.ncamera.R;
import com.evnotra.xji.ncamera.common.logging.Logger;
import com.evnotra.xji.ncamera.model.datamanager.DataManager;
import com.evnotra.xji.ncamera.model.datamanager.settings.SettingsManager;
import com.obbevia.view.activitys.imageeditor.EditorFragment;
import com.obbevia.view.activitys.imageeditor.EditorState;
import com.obbevia.view.activitys.imageeditor.ImageEditorActivity;
import com.obbevia.view.activitys.imageeditor.SourceFragment;
import com.evnotra.xji.ncamera.view.activitys.imageeditor.subtask.frame.FrameBitmaps;
import com.evnotra.xji.ncamera.view.activitys.imageeditor.subtask.frame.FrameFragment;
import com.evnotra.xji.ncamera.view.activitys.imageeditor.subtask.frame.FrameInfo;
import com.evnotra.xji.ncamera.view.activitys.imageeditor.subtask.sticker.catalog.StickerCatalog;
import com.evnotra.xji.ncamera.view.activitys.imageeditor.subtask.sticker.model.StickerItem;
import com.obbevia.view.activitys.imageeditor.subtask.sticker.core.Callback;
import com.obbevia.view.activitys.imageeditor.subtask.sticker.core.DecoBrushDrawActivity;
import com.obbevia.view.activitys.imageeditor.subtask.sticker.core.DecoTextWriteActivity;
import com.obbevia.view.activitys.imageeditor.subtask.sticker.core.StickerManager;
import com.obbevia.view.activitys.imageeditor.subtask.sticker.core.ToolType;
import com.evnotra.xji.ncamera.view.activitys.imageeditor.subtask.sticker.stamp.DecoView;
import com.evnotra.xji.ncamera.view.activitys.imageeditor.subtask.sticker.stamp.StampInfo;
import com.evnotra.xji.ncamera.view.activitys.imageeditor.subtask.sticker.stamp.StampTapType;
import com.obbevia.view.activitys.imageeditor.subtask.sticker.viewpager.StampFragmentTabsPager;

import java.util.ArrayList;

public class StickerFragment2 extends EditorFragment
{
    static final String TAG = StickerFragment2.class.getSimpleName();

    boolean loaded = false;

    /**
     * setBitmap restores saved stickers only when this is false and restoreStickers is true.
     */
    boolean skipRestore = false;

    boolean restoreStickers = false;

    /**
     * Static, so the last text colour outlives this fragment; it is sent to the text activity and
     * read back from every text result, including cancelled ones.
     */
    private static int lastStampColor = Color.WHITE;

    /**
     * Scroll position of the text activity's colour list, kept with lastStampColor; it falls back
     * to 0 when a text result lacks it.
     */
    private static int lastStampColorListX = 0;

    /**
     * Static tab selection. It is refreshed from settings on each stamp-button press and from the
     * "stampTapType" extra of both OK and cancelled sticker results.
     */
    static StampTapType stampTapType = StampTapType.MESSAGE;

    /**
     * 76dp in pixels, set in onViewCreated; a new sticker is scaled so its width becomes this. On
     * a density-2.0 screen it is 152px, so a 304px-wide stamp gets ratio 0.5.
     */
    static float stampSize;

    @Override
    public final View onCreateView( LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState )
    {
    	// Inflated with no parent; the returned view is attached by the fragment framework
    	// afterwards.
    	return inflater.inflate( R.layout.layout_sticker_fragment, null );
    }

    @Override
    public final void onViewCreated( View view, Bundle savedInstanceState )
    {
        super.onViewCreated( view, savedInstanceState );

        final FragmentActivity context = getActivity();
        // Without an activity or view nothing below can be built, so the fragment stays without
        // child fragments or controller.
        if ( null == context || null == view )
            return;

        stampSize = TypedValue.applyDimension( TypedValue.COMPLEX_UNIT_DIP, 76, getActivity().getResources().getDisplayMetrics() );

        final FragmentManager fm = getFragmentManager();

        // Child fragments from an earlier view of this fragment may still be registered under
        // these tags in the activity-level manager; they are removed first so each tag maps to one
        // fragment.
        Fragment prevSrcFragment = getFragmentManager().findFragmentByTag( "sticker_src_fragment" );
        if ( null != prevSrcFragment )
        {
            final FragmentTransaction transaction = getFragmentManager().beginTransaction();
            transaction.remove( prevSrcFragment );
            transaction.commit();
        }

        Fragment prevFrameFragment = getFragmentManager().findFragmentByTag( "sticker_frame_fragment" );
        if ( null != prevFrameFragment )
        {
            final FragmentTransaction transaction = getFragmentManager().beginTransaction();
            transaction.remove( prevFrameFragment );
            transaction.commit();
        }

        final FragmentTransaction transaction = fm.beginTransaction();

        // Commit is asynchronous, so setScreenFitForce below is set on the instance before its
        // view exists.
        sourceFragment = (SourceFragment)Fragment.instantiate( getActivity(), SourceFragment.class.getName(), null );
        transaction.add( R.id.editor_sticker_src_fragment_frame, sourceFragment, "sticker_src_fragment" );
        transaction.commit();

        sourceFragment.setScreenFitForce( true );

        final FragmentTransaction transaction2 = fm.beginTransaction();

        frameFragment = (FrameFragment)Fragment.instantiate( getActivity(), FrameFragment.class.getName(), null );
        transaction2.add( R.id.editor_sticker_frame_fragment_frame, frameFragment, "sticker_frame_fragment" );
        transaction2.commit();

        // The restore task receives savedInstanceState and is handed to frameFragment as its ready
        // callback, so it runs on frameFragment's signal rather than here.
        frameFragment.setReadyCallback( new StickerFragment2RestoreTask(this, savedInstanceState) );
        
        final LayoutInflater inflater = getLayoutInflater( savedInstanceState );

        if(getActivity() != null){
        	// The top bar belongs to the activity layout, not this fragment; its old contents are
        	// cleared and replaced with the decoration title each time this view is created.
        	LinearLayout topBar = (LinearLayout)getActivity().findViewById( R.id.editor_top_bar );
        	if(topBar != null){
        		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams( LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT );
        		topBar.removeAllViews();
        		topBar.setGravity( Gravity.CENTER );
        		View deco = inflater.inflate( R.layout.layout_editor_deco_title, null);
        		topBar.addView( deco, lp );
        		
        		Button continuousAddView = (Button) deco.findViewById( R.id.deco_continuous_add_stamp_btn );
        		ImageButton clearAllBtn = (ImageButton) deco.findViewById( R.id.deco_clearall_btn );
        		ImageButton undoBtn = (ImageButton) deco.findViewById( R.id.deco_undo_btn );
        		ImageButton deleteBtn = (ImageButton) deco.findViewById( R.id.deco_delete_btn );

        		continuousAddView.setOnClickListener( new StickerFragment2ContinuousAddClickListener( this ) );
        		clearAllBtn.setOnClickListener( new StickerFragment2ConfirmClearClickListener( this ) );
        		undoBtn.setOnClickListener( new StickerFragment2UndoClickListener( this ) );
        		deleteBtn.setOnClickListener( new StickerFragment2DeleteClickListener( this ) );
        	}
        }

        frameView = view.findViewById( R.id.editor_sticker_frame_fragment_frame );
        decoView = (DecoView)view.findViewById( R.id.image_editor_decoview );

        if ( null != getActivity()) {
            // The controller is built only once per fragment instance; later view creations keep
            // it and just set enabled again.
            if ( null == decoController )
                this.decoController = new StickerManager(decoView, stickerListener, getFragmentManager());
            if ( null != decoController )
                decoController.enabled = true;
        }

        decoView.setStickerManager( decoController );
        stampButton = (ImageButton)view.findViewById( R.id.stamp_btn );
        brushButton = (ImageButton)view.findViewById( R.id.brush_btn );
        textButton = (ImageButton)view.findViewById( R.id.text_btn );
        
        stampButton.setOnClickListener( new StickerFragment2StampSelectClickListener( this ) );
        brushButton.setOnClickListener( new StickerFragment2BrushSelectClickListener( this ) );
        textButton.setOnClickListener( new StickerFragment2TextSelectClickListener( this ) );
    }

    /**
     * Initialised at construction, so the callback already exists when onViewCreated builds the
     * StickerManager with it.
     */
    private Callback stickerListener = new StickerFragment2Callback( this );

    public StickerManager decoController;

    DecoView decoView;

    private FrameFragment frameFragment;

    private View frameView;

    private ImageButton brushButton;

    private ImageButton textButton;

    private ImageButton stampButton;

    /**
     * Sets the frame preview to the current image matrix; if a frame is chosen, it refits the
     * photo inside that frame's bounds. In every case it ends by giving the controller the
     * resulting image matrix so stamps follow the photo.
     */
    final void updateFrameSticker()
    {
        frameFragment.setBaseMatrix( getImageMatrix() );
        frameFragment.invalidatePreview();

        Logger.debug( TAG, "update frame sticker" );

        FrameInfo frameInfo = null;
        final EditorState state = EditorState.getInstance();
        if ( null != state )
        {
            frameInfo = state.frameInfo;
        }

        // No frame state, or frame id 0, leaves the image matrix as it is and only the final
        // controller update runs.
        if ( null == frameInfo || frameInfo.getFrameId() == 0 || null == frameFragment )
        {
        }
        else
        {
            final Matrix m = new Matrix();
            final RectF frameViewRect = new RectF( 0.0f, 0.0f, sourceFragment.getView().getWidth(), sourceFragment.getView().getHeight() );
            final RectF frameBounds = FrameBitmaps.loadFrameBounds( ((ImageEditorActivity)getActivity()).getController(), frameInfo.getShape() );
            // CENTER keeps the aspect ratio and centres: 1000x500 bounds into an 800x800 view
            // scale by 0.8 to 800x400 at y=200.
            m.setRectToRect( frameBounds, frameViewRect, Matrix.ScaleToFit.CENTER );
            frameInfo.setMatrix( m );
            // mapRect rewrites frameBounds in place, so from here it holds the frame's rectangle
            // in view coordinates.
            m.mapRect( frameBounds );

            final Matrix invM = new Matrix( getImageMatrix() );
            final RectF cropRect = sourceFragment.getMappedCropRect();
            // The smaller ratio makes the crop fit wholly inside the frame: frame 800x400 and crop
            // 400x300 give min(2, 1.33)=1.33, so the crop becomes about 533x400.
            final float ratio = Math.min( frameBounds.width() / cropRect.width(), frameBounds.height() / cropRect.height() );
            // Translate, scale, translate back, so the scaling happens about the view centre
            // instead of the origin.
            invM.postTranslate( -frameViewRect.centerX(), -frameViewRect.centerY() );
            invM.postScale( ratio, ratio );
            invM.postTranslate( frameViewRect.centerX(), frameViewRect.centerY() );

            // The matrix stored under this name is the centre-scaled image matrix built just
            // above.
            frameInfo.setInverseMatrix( invM );

            frameFragment.setBaseMatrix( invM );
            sourceFragment.applyMatrix( invM );
            sourceFragment.setCropArea( frameBounds );
            sourceFragment.setBackgroundColor( 0xff1a1a20 );
            sourceFragment.setCropBounds( frameBounds );
        }
        // A new Matrix copies the source matrix, so the controller holds its own instance.
        decoController.setMatrix( new Matrix( sourceFragment.getImageMatrix() ) );
    }

    void saveStickers( EditorState state )
    {
        // With no controller the stored stickers become null, which clears any earlier list in the
        // state.
        if ( null != state )
            state.stickers = null != decoController ? decoController.snapshotStamps() : null;
    }

    /**
     * Flips the controller's continuous-add flag and swaps the button background to match; the
     * button lives in the activity's top bar, so it is found through the activity.
     */
    public final void toggleContinuousAdd(){

    	DataManager.getInstance().sendClick( "dec.cadd" );

    	boolean isContinuousAdd = decoController.isContinuousAdd();
    	Button btn = (Button) getActivity().findViewById( R.id.deco_continuous_add_stamp_btn );

    	if ( isContinuousAdd )   //OFF
        {
            decoController.setContinuousAdd(false);
    		btn.setBackgroundResource( R.drawable.btn_stk_copy_off );
        }
        else  //ON
        {
        	decoController.setContinuousAdd(true);
        	btn.setBackgroundResource( R.drawable.btn_stk_copy_on );
        }
    }
    
    /**
     * Opens the sticker tab pager at the last used tab, waiting behind a loading dialog if the
     * sticker catalog has not finished loading.
     */
    public void onClickStampSelectBtn( View view )
    {
        DataManager.getInstance().sendClick( "dec.sticker" );

        decoController.enabled = true;

        int value = getStampTapIndex();

        // getStampTapIndex's result is used as an ordinal of StampTapType, so it must fall within
        // values().
        stampTapType = StampTapType.values()[value];

        final Intent intent = new Intent( getActivity(), StampFragmentTabsPager.class );
        intent.putExtra( "stampTapType", stampTapType );

        // The loadFinished check and listener registration both run holding StickerCatalog.lock; a
        // loader that sets the flag under the same lock cannot finish between them.
        synchronized ( StickerCatalog.lock )
        {
            if ( ImageEditorActivity.stickerLoader.loadFinished )
            {
                // 17 equals MAGIC_EDITOR_STICKER, which onActivityResult tests.
                startActivityForResult( intent, 17 );
            }
            else
            {
            	try{
	            	FragmentActivity activity = getActivity();
	            	if(activity != null && activity instanceof ImageEditorActivity){
	                	// Dialog id 2 is the one dismissLoadingDialog closes; any exception from
	                	// showing it is ignored.
	                	getActivity().showDialog(2);
	                }
            	}catch(Exception e){
            		
            	}
            	
                // The listener keeps the prepared intent so the pager can be started once loading
                // completes.
                ImageEditorActivity.stickerLoader.addOnLoadedListener( new StickerFragment2CameraCallback(this, intent) );
            }
        }
    }

    /**
     * Closes dialog 2 only when hosted by ImageEditorActivity, ignoring any exception, for example
     * when the dialog was never shown.
     */
    void dismissLoadingDialog()
    {
        try{
            FragmentActivity activity = getActivity();
            if(activity != null && activity instanceof ImageEditorActivity){
                getActivity().dismissDialog(2);
            }
        }catch(Exception e){

        }
    }

    /**
     * Turns the saved last-tab string into a StampTapType ordinal. A name known to the sticker
     * loader maps to its position plus 3, so loader entries start at ordinal 3; any other value is
     * parsed as a number. Example: found at position 0 gives 3; "2" not found gives 2; non-numeric
     * text gives 0.
     */
    private int getStampTapIndex()
    {
        Context context = getActivity().getApplicationContext();
        String value = SettingsManager.getInstance( context ).getPreferences().getLastStampTab();

        int index = ImageEditorActivity.stickerLoader.indexOf( value );
        if ( index < 0 )
        {
            try
            {
                index = Integer.valueOf( value );
            }
            catch ( NumberFormatException e )
            {
                index = 0;
            }
        }
        else
        {
            index = index + 3;
        }

        return index;
    }

    /**
     * Deselects any stamp, starts the brush activity sized to the frame view, and blocks touches
     * on decoView until the result returns.
     */
    public void onClickBrushSelectBtn( View view )
    {
        DataManager.getInstance().sendClick( "dec.brush" );

    	Logger.debug( TAG, "brush>>> frame : width = "+frameView.getWidth()+", "+frameView.getHeight() );

        decoController.selectStamp( null );

        final Intent intent = new Intent( getActivity(), DecoBrushDrawActivity.class );
        intent.putExtra( "main_image_rect", new Rect( 0, 0, frameView.getWidth(), frameView.getHeight() ) );

        startActivityForResult( intent, MAGIC_EDITOR_BRUSH );

        decoView.setTouchEnabled( false );
    }

    /**
     * Request codes that onActivityResult uses to tell the three editor activities apart.
     */
    private static final int MAGIC_EDITOR_STICKER = 17;
    private static final int MAGIC_EDITOR_BRUSH = 6;
    private static final int MAGIC_EDITOR_TEXT = 7;

    /**
     * Starts the text editor with zero margins and the last colour and list position, so it
     * reopens with the previous choice; touches on decoView stay off until the result.
     */
    public void onClickTextSelectBtn( View view )
    {
        DataManager.getInstance().sendClick( "dec.text" );

        decoController.selectStamp( null );

        decoView.setTouchEnabled( false );

        final Intent textIntent = new Intent( getActivity(), DecoTextWriteActivity.class );
        Rect rect = new Rect();
        sourceFragment.getMappedCropRect().roundOut( rect );

        textIntent.putExtra( "editTextTopMargin", 0 );
        textIntent.putExtra( "editTextLeftMargin", 0 );
        textIntent.putExtra( "stampColor", lastStampColor );
        textIntent.putExtra( "stampColorListXPosition", lastStampColorListX );

        startActivityForResult( textIntent, MAGIC_EDITOR_TEXT );
    }

    /**
     * Asks before clearing all stamps. The button is made unclickable first so a second tap cannot
     * open another dialog; both dialog buttons share one click listener, and the dismiss listener
     * also receives the button.
     */
    public final void confirmClearAll( View v )
    {
        final View btn = v;
        v.setClickable( false );

        DialogInterface.OnClickListener clickListener = new StickerFragment2ClearAllListener( this, btn );

        DialogInterface.OnDismissListener dismissListener = new StickerFragment2DismissListener( this, btn );

        String message = this.getString( com.evnotra.xji.ncamera.R.string.clear_all ).toString();

        AlertDialog.Builder builder = new AlertDialog.Builder( getActivity() );
        builder.setTitle( null );
        builder.setMessage( message );
        builder.setPositiveButton( this.getString( com.evnotra.xji.ncamera.R.string.stamp_del_yes ), clickListener );
        builder.setNegativeButton( this.getString( com.evnotra.xji.ncamera.R.string.stamp_del_no ), clickListener );

        AlertDialog dialog = builder.create();

        dialog.setOnDismissListener( dismissListener );
        dialog.show();
    }

    /**
     * Records the click, then lets the controller undo its last step.
     */
    public final void undo(){
        DataManager.getInstance().sendClick( "dec.undo" );
        decoController.undo();
    }

    public final void deleteSelected(){
        DataManager.getInstance().sendClick( "dec.del" );
        decoController.deleteCurrent();
    }

    /**
     * Dispatches on request code: sticker results add a scaled stamp at the frame centre, while
     * brush and text results add a bitmap stamp at the position the activity reports.
     */
    @Override
    public final void onActivityResult( int requestCode, int resultCode, Intent data )
    {
        super.onActivityResult( requestCode, resultCode, data );

        if ( requestCode == MAGIC_EDITOR_STICKER )
        {
            if ( resultCode == Activity.RESULT_OK )
            {
                StickerItem item = null;

                // Downloaded stickers come back as a file name with size extras; built-in ones
                // come back as a drawable resource id.
                boolean isDownload = data.getBooleanExtra( "is_downloaded_sticker", false );
                if ( isDownload )
                {
                    String previewImageName = data.getStringExtra( "selected_item_name" );

                    if ( data.getSerializableExtra( "stampTapType" ) != null )
                    {
                        stampTapType = (StampTapType)data.getSerializableExtra( "stampTapType" );
                    }

                    int itemWidth = data.getIntExtra( "selected_item_width", 100 );
                    int itemHeight = data.getIntExtra( "selected_item_height", 100 );

                    // Scale is stampSize over the reported width; with the 100px default and
                    // stampSize 152 the scale is 1.52.
                    item = StickerItem.fromPath( previewImageName, stampSize / itemWidth, itemWidth, itemHeight );
                }
                else
                {
                    int stampResourceId = data.getIntExtra( "selected_stamp_resource_id", R.drawable.stamp_test );
                    if ( data.getSerializableExtra( "stampTapType" ) != null )
                    {
                        stampTapType = (StampTapType)data.getSerializableExtra( "stampTapType" );
                    }

                    String name = data.getStringExtra( "selected_item_name" );

                    // The resource is decoded only to learn its pixel size for the scale ratio and
                    // item dimensions.
                    final Bitmap stampBmp = BitmapFactory.decodeResource( getResources(), stampResourceId );
                    float ratio = stampSize / stampBmp.getWidth();
                    item = new StickerItem( name, stampResourceId, stampBmp.getWidth(), stampBmp.getHeight(), ratio );

                    Logger.debug( TAG,
                        "selected stamp width: " + stampBmp.getWidth() + " , h: " + stampBmp.getHeight() + " ratio: " + ratio );
                }

                decoController.setup( item, ToolType.STAMP );
                // New stickers are placed at the centre of the frame view, e.g. (400, 300) for an
                // 800x600 frame.
                decoController.addStamp( ToolType.STAMP, new Point( frameView.getWidth()/2, frameView.getHeight()/2 ) );
                decoController.refresh();
            }
            else if ( resultCode == Activity.RESULT_CANCELED )
            {
                // Only this cancelled branch checks data for null before reading extras.
                if ( data != null && data.getSerializableExtra( "stampTapType" ) != null )
                {
                    stampTapType = (StampTapType)data.getSerializableExtra( "stampTapType" );
                }
            }
        }
        else if ( requestCode == MAGIC_EDITOR_BRUSH )
        {
            // Re-enabled for any result, undoing the disable done when the brush activity was
            // started.
            decoView.setTouchEnabled( true );

            if ( resultCode == Activity.RESULT_OK )
            {
                String savedFilePath = data.getStringExtra( "bitmapUri" );
                float scale = data.getFloatExtra( "stampScale", 1f );
                int bitmapWidth = data.getIntExtra( "bitmapWidth", 0 );
                int bitmapHeight = data.getIntExtra( "bitmapHeight", 0 );
                int bitmapLeft = data.getIntExtra( "bitmapLeft", 0 );
                int bitmapTop = data.getIntExtra( "bitmapTop", 0 );

                // The bitmap was drawn at stampScale, so the item takes the inverse: stampScale 2
                // gives 0.5.
                StickerItem item = StickerItem.fromPath( savedFilePath, 1f / scale, bitmapWidth, bitmapHeight );

                // The stamp is anchored at the bitmap centre: left 10 and width 200 give x = 110.
                int offsetX = bitmapWidth / 2;
                int offsetY = bitmapHeight / 2;

                Point p = new Point( bitmapLeft + offsetX, bitmapTop + offsetY );

                decoController.setup( item, ToolType.BRUSH );
                decoController.addStamp( ToolType.BRUSH, p );

                decoController.refresh();
            }
            else
            {
                DataManager.getInstance().sendClick( "dbr.cancel" );
            }
        }
        else if ( requestCode == MAGIC_EDITOR_TEXT )
        {
            decoView.setTouchEnabled( true );

            // Read before the result check, so a cancelled text edit still keeps the colour chosen
            // there.
            lastStampColor = data.getIntExtra( "stampColor", lastStampColor );
            lastStampColorListX = data.getIntExtra( "stampColorListXPosition", 0 );

            if ( resultCode == Activity.RESULT_OK )
            {
                String savedFilePath = data.getStringExtra( "bitmapUri" );
                // An empty text comes back OK with no bitmapUri, and adds no stamp.
                if ( savedFilePath == null )
                {
                    return;
                }
                float scale = data.getFloatExtra( "stampScale", 1f );
                int bitmapWidth = data.getIntExtra( "bitmapWidth", 0 );
                int bitmapHeight = data.getIntExtra( "bitmapHeight", 0 );
                int bitmapLeft = data.getIntExtra( "bitmapLeft", 0 );
                int bitmapTop = data.getIntExtra( "bitmapTop", 0 );

                StickerItem item = StickerItem.fromPath( savedFilePath, 1f / scale, bitmapWidth, bitmapHeight );

                // Here width and height are divided by the scale before adding the offset: width
                // 300, scale 2, left 20 give x = 300/4 + 20 = 95.
                Point p = new Point( (int)( bitmapWidth / (2f * scale) + bitmapLeft ),
                    (int)( bitmapHeight / (scale * 2f) + bitmapTop ) );

                decoController.setup( item, ToolType.TEXT );
                decoController.addStamp( ToolType.TEXT, p );

                decoController.refresh();
            }
            else
            {
                DataManager.getInstance().sendClick( "dtx.cancel" );
            }
        }
    }

    /**
     * Does nothing until onViewCreated has created sourceFragment. Frame geometry is recomputed
     * before any restore, so restored stamps use the updated matrix.
     */
    @Override
    public final void setBitmap( Bitmap bitmap )
    {
        if ( null != sourceFragment )
        {
            sourceFragment.setBitmap( bitmap );
            updateFrameSticker();

            if ( !skipRestore )
            {
                if ( restoreStickers )
                {
                    final EditorState state = EditorState.getInstance();
                    if ( null != state )
                    {
                        ArrayList<StampInfo> p = state.stickers;
                        // Restores only when EditorState holds a non-null sticker list.
                        if ( p != null )
                            decoController.restoreStamps( p );
                    }
                }
            }

            loaded = true;
        }
    }

    
    @Override
    public final void onSaveInstanceState( Bundle savedInstanceState )
    {
        super.onSaveInstanceState( savedInstanceState );
    }

    @Override
    public final void onDestroyView()
    {
        super.onDestroyView();
        // After the view is torn down, frameFragment is passed to removeParts from EditorFragment.
        removeParts( frameFragment );
    }
}
