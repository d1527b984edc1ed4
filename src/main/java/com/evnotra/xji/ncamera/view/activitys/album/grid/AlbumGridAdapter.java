/*
 * Feeds a ListView whose rows are either a one-item separator showing a title and count, or a grid
 * row of up to columnCount album cells. setItems splits the flat item list into row groups, and
 * getView draws each group, taking thumbnails from an in-memory bitmap cache and gathering cells
 * that lack one into a PendingLoad for that row. taskCache holds at most two ImageLoadTasks, keyed
 * by row; further rows wait on the pendingLoads stack, and scroll-state changes drop queued and
 * running loads that have moved off screen. Check marks live in checkedStates under the key
 * columnCount * row + column, and rebuilding groups and every taskCache change happen under the
 * lock object.
 */
package com.evnotra.xji.ncamera.view.activitys.album.grid;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.text.TextUtils;
import android.util.SparseBooleanArray;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.evnotra.xji.ncamera.R;
import com.evnotra.xji.ncamera.common.logging.Logger;
import com.evnotra.xji.ncamera.model.datamanager.containers.UploadRecord;
import com.evnotra.xji.ncamera.view.activitys.album.data.AlbumItem;
import com.evnotra.xji.ncamera.view.activitys.album.data.BitmapLruCache;
import com.evnotra.xji.ncamera.view.activitys.camera.widget.menu.CheckableImageView;

import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Stack;

public class AlbumGridAdapter extends BaseAdapter implements AbsListView.OnScrollListener {

    static final String TAG = AlbumGridAdapter.class.getSimpleName();

    Context context;
    float frameOffset;
    float thumbnailSize;
    private ArrayList<AlbumItem> items;
    /**
     * One entry per ListView row: either a single separator item or up to columnCount grid items,
     * built by setItems.
     */
    public ArrayList<ArrayList<AlbumItem>> groups;
    /**
     * Held while rebuilding groups, while touching taskCache or queuing loads, and when evicting
     * thumbnails; GroupTaskCache takes it too when a task leaves the cache.
     */
    Object lock = new Object();
    /**
     * Load tasks by row position, capacity two; a row that already has an entry here gets no new
     * load from getView.
     */
    GroupTaskCache taskCache = new GroupTaskCache(this);

    /**
     * Scaled thumbnails keyed by item path, read by getView and trimmed by evictThumbnail.
     */
    BitmapLruCache thumbnailCache;
    /**
     * Rows waiting for a load while two tasks are cached; trimmed to rows near the screen on
     * scroll-state changes.
     */
    Stack<PendingLoad> pendingLoads = new Stack<PendingLoad>();
    private int separatorTopPadding;
    private int separatorBottomPadding;
    ItemClickListener clickListener;
    ItemLongClickListener longClickListener;
    /**
     * Cells per grid row; the default layout path forces values of zero or less to 3.
     */
    int columnCount = 3;
    /**
     * Last ListView parent seen by inflateRow; onScroll uses its window position to place the date
     * toast.
     */
    View lastParent;
    /**
     * Holds true entries only, keyed columnCount * row + column; with 3 columns, row 4 column 2 is
     * key 14.
     */
    SparseBooleanArray checkedStates;
    /**
     * Last state passed to onScrollStateChanged, so trimming runs only when the state actually
     * changes.
     */
    int scrollState = AbsListView.OnScrollListener.SCROLL_STATE_IDLE;
    int leftPadding;
    private int itemGap;
    AlbumCallback callback;

    /**
     * When false, taps and long presses both go to longClickListener; when true they toggle check
     * marks.
     */
    boolean selectionMode = false;

    int viewMode = 1;
    int defaultColumns = 3;

    private int itemWidth;
    ListView listView;

    /**
     * Reused date toast, created lazily in onScroll and cancelled when scrolling goes idle.
     */
    Toast toast;

    @Override
    public Object getItem(int position) {
        // Indexes the flat item list, while getCount and getView work by row index.
        return items.get(position);
    }

    /**
     * Sizes the thumbnail cache and lays out the grid from the display width, then builds the
     * rows.
     */
    public AlbumGridAdapter(Context context, ArrayList<AlbumItem> items, int columns) {
        super();
        this.columnCount = columns;
        this.context = context;
        this.items = items;
        // 4 bytes per ARGB_8888 pixel times the screen's pixels, one full-screen bitmap: 1080 x
        // 1920 gives 8,294,400, and the cache gets 1.2 times that, 9,953,280.
        int memoryClass = 4 * (context.getResources().getDisplayMetrics().widthPixels * context.getResources().getDisplayMetrics().heightPixels);

        thumbnailCache = new BitmapLruCache((int) (memoryClass * 1.2));
        Resources resources = this.context.getResources();
        separatorTopPadding = resources.getDimensionPixelSize(R.dimen.album_grid_separator_top_padding);
        separatorBottomPadding = resources.getDimensionPixelSize(R.dimen.album_grid_separator_bottom_padding);
        if (this.viewMode == 2) { // VIEWMODE_WIDE
            itemWidth = context.getResources().getDimensionPixelSize(R.dimen.album_grid_item_width);
            int noPaddingItemWidth = context.getResources().getDimensionPixelSize(R.dimen.album_grid_item_width_no_padding);
            int widthPaddingOffset = (itemWidth - noPaddingItemWidth);

            int leftItemPadding = context.getResources().getDimensionPixelSize(R.dimen.album_grid_item_left_padding);
            int rightItemPadding = context.getResources().getDimensionPixelSize(R.dimen.album_grid_item_right_padding);

            WindowManager wm = (WindowManager) this.context.getSystemService(Context.WINDOW_SERVICE);
            Display display = wm.getDefaultDisplay();

            int availableColumnWidth = display.getWidth() - (leftItemPadding + rightItemPadding - widthPaddingOffset);
            columnCount = availableColumnWidth / itemWidth;

            int exccedent = availableColumnWidth - (columnCount * itemWidth);

            if (exccedent <= 0) {
                exccedent = 0;
            } else {
                exccedent /= 2;
            }
            this.leftPadding = leftItemPadding + exccedent - (widthPaddingOffset / 2);

            itemGap = (availableColumnWidth - this.leftPadding * 2) / columnCount;
            itemGap -= itemWidth;
            itemGap /= 2;

            if (itemGap <= 0) {
                itemGap = 0;
            }
            itemGap += ((itemWidth - noPaddingItemWidth) / 2);

            frameOffset = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1.33f, this.context.getResources().getDisplayMetrics());

            frameOffset = (int) (frameOffset + 0.5);
            thumbnailSize = noPaddingItemWidth;
        } else if (context != null) {
            int spaceBetweenItems;

            if (columnCount <= 0) {
                columnCount = 3;
            }
            int leftItemPadding = context.getResources().getDimensionPixelSize(R.dimen.album_grid_item_left_padding);
            int rightItemPadding = context.getResources().getDimensionPixelSize(R.dimen.album_grid_item_right_padding);

            // 실제 좌우 패딩 값을 계산한다.
            final int decoratorHorizontalPadding = leftItemPadding + rightItemPadding;

            //사용할 수 있는 가로 사이즈에서 좌우 여백을 제외한 사이즈를 구한다.
            WindowManager wm = (WindowManager) this.context.getSystemService(Context.WINDOW_SERVICE);
            Display display = wm.getDefaultDisplay();


            // Example: a 1080 px display with 16 px left and right padding leaves 1048, so 3
            // columns give itemWidth 349.
            int availableColumnWidth = display.getWidth() - decoratorHorizontalPadding;


            //아이템 하나의 가로 사이즈를 구한다.
            itemWidth = availableColumnWidth / columnCount;

            if (columnCount > 1) {
                // 아이템 하나의 크기를 재고, 해당 row 에서 아이템 하나의 크기를 가지고 2 개 이상의 아이템 사이의 space 를 구한다.
                spaceBetweenItems = (availableColumnWidth - itemWidth * columnCount) / (columnCount - 1);
                spaceBetweenItems /= 2; // 아이템의 좌우 스페이스 값이 된다.
            } else {
                spaceBetweenItems = 0; // 아이템이 하나 있을 때.
            }

            // 아이템들 사이 간격은 최소 1 로 한다.
            itemGap = Math.max(spaceBetweenItems, 1);

            // decorator 영역의 패딩과 아이템들 사이의 space 를 이용해 첫번째 column 의 실제 left padding 을 구한다.
            this.leftPadding = leftItemPadding - itemGap < 0 ? 0 : leftItemPadding - itemGap;

            // Recomputes the cell width from the full display width minus row padding and a gap on
            // each side of every cell: (1080 - 2 * 15 - 2 * 1 * 3) / 3 = 348, and 30 + 3 * 348 =
            // 1074 fits in 1080.
            itemWidth = (display.getWidth() - leftPadding * 2 - itemGap * 2 * (columnCount)) / columnCount;
            // 1.33 dp in pixels, rounded to the nearest whole pixel by adding 0.5 and truncating:
            // 3.99 at density 3 becomes 4.
            frameOffset = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1.33f, this.context.getResources().getDisplayMetrics());

            frameOffset = (int) (frameOffset + 0.5);
            thumbnailSize = itemWidth;
        }

        // Grouping needs columnCount settled, so this runs after the layout math.
        this.setItems(items);
    }


    /**
     * Each separator (isChecked true and a non-empty title) gets a row of its own and closes the
     * row before it; other items fill rows of columnCount. With 3 columns, A, B, S, C, D, E, F
     * gives [A, B], [S], [C, D, E], [F].
     */
    public final void setItems(ArrayList<AlbumItem> items) {

        synchronized (lock) {
            this.items = items;
            // A null or empty list still replaces groups, giving zero rows; only a non-empty list
            // replaces checkedStates.
            groups = new ArrayList<ArrayList<AlbumItem>>();
            if (items != null && !items.isEmpty()) {

                ArrayList<AlbumItem> group = new ArrayList<AlbumItem>();

                for (AlbumItem item : items) {
                    boolean isSeperator = item.isChecked()
                            && !TextUtils.isEmpty(item.getTitle());

                    if (isSeperator) {
                        addGroup(group);

                        group = new ArrayList<AlbumItem>();
                        group.add(item);
                        addGroup(group);

                        group = new ArrayList<AlbumItem>();
                    } else {
                        group.add(item);
                        if (group.size() == columnCount) {
                            addGroup(group);
                            group = new ArrayList<AlbumItem>();
                        }
                    }
                }
                // Flushes the trailing partial row; addGroup skips it when empty, as after a
                // separator or a full row.
                addGroup(group);
                if (items != null && items.size() > 0) {
                    // A new array drops every earlier check mark, since keys from the old layout
                    // no longer match cells.
                    checkedStates = new SparseBooleanArray(groups.size() * columnCount);
                } else {
                    checkedStates = new SparseBooleanArray();
                }
            }
        }
    }

    /**
     * Returns the row of the first item whose path equals key, or -1 for a null key, no groups or
     * no match; it scans every item until a match.
     */
    public final int findGroupPosition(String key) {
        synchronized (lock) {
            if (groups == null || key == null) {
                return -1;
            }

            int i = 0;
            for (ArrayList<AlbumItem> group : groups) {
                if (group != null) {
                    for (AlbumItem item : group) {
                        if (key.equals(item.getPath())) {
                            return i;
                        }
                    }
                }
                i++;
            }

            return -1;
        }
    }

    private void addGroup(ArrayList<AlbumItem> group) {
        // Keeping empty groups out means every row has an item at index 0, which getItemViewType
        // and getView read.
        if (!group.isEmpty()) {
            groups.add(group);
        }
    }

    @Override
    public boolean isEnabled(int position) {
        // No row is selectable as a whole; taps reach the per-cell listeners set in getView.
        return false;
    }

    @Override
    public int getViewTypeCount() {
        // Type 0 is a separator and type 1 a grid row, so ListView only hands getView a recycled
        // view of the same kind.
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        // Same separator test as setItems, applied to the row's first item.
        AlbumItem item = groups.get(position).get(0);
        boolean isSeperator = item.isChecked()
                && !TextUtils.isEmpty(item.getTitle());

        return isSeperator ? 0 : 1;
    }

    @Override
    public long getItemId(int position) {
        // Rows have no stable ids.
        return -1;
    }

    @Override
    public int getCount() {
        return groups.size();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final ArrayList<AlbumItem> group = groups.get(position);
        final boolean isSeperator = getItemViewType(position) == 0;
        if (!isSeperator) {

            convertView = inflateRow(convertView, parent);

            final ViewHolder holder = (ViewHolder) convertView.getTag();
            // Records which row this recycled view now shows.
            holder.position = position;

            ArrayList<AlbumItem> missing = new ArrayList<AlbumItem>();

            for (int i = 0; i < columnCount; i++) {
                View item = holder.views[i];
                ImageView image = (ImageView) holder.views[i].findViewById(R.id.album_list_item_image);
                ImageView video = (ImageView) holder.views[i].findViewById(R.id.album_list_item_video);
                CheckableImageView ch = (CheckableImageView) holder.views[i].findViewById(R.id.album_list_item_check);
                // Short last row: leftover cells are hidden and lose their click listener so a
                // recycled cell does not act on an earlier item.
                if (i >= group.size()) {
                    item.setOnClickListener(null);
                    video.setVisibility(View.INVISIBLE);

                    // 0xFFFFFF has alpha 0, so this drawable is fully transparent.
                    image.setImageDrawable(new ColorDrawable(0xFFFFFF));
                    image.setVisibility(View.INVISIBLE);
                    ch.setVisibility(View.INVISIBLE);
                } else {

                    final AlbumItem record = group.get(i);
                    holder.records[i] = record;
                    ch.setVisibility(View.VISIBLE);
                    // Any encoded name other than "image" shows the video badge.
                    boolean isImage = "image".equals(record.getEncodedName());
                    if (!isImage) {
                        video.setVisibility(View.VISIBLE);
                    } else {
                        video.setVisibility(View.GONE);
                    }
                    image.setMinimumHeight(80);
                    image.setVisibility(View.VISIBLE);

                    final Bitmap scaledThumbnail = (Bitmap) thumbnailCache.get(record.getPath());
                    // A bitmap counts only if present, not recycled and of positive size;
                    // otherwise the cell is hidden and its record joins missing.
                    boolean ok = scaledThumbnail != null
                            && !scaledThumbnail.isRecycled()
                            && scaledThumbnail.getHeight() > 0
                            && scaledThumbnail.getWidth() > 0;
                    if (ok) {
                        thumbnailCache.get(record.getPath());
                        image.setScaleType(ImageView.ScaleType.FIT_CENTER);

                        image.setImageBitmap(scaledThumbnail);
                        image.setAlpha(255);
                    } else {
                        image.setVisibility(View.INVISIBLE);
                        image.setImageDrawable(null);
                        missing.add(record);
                    }

                    final int p = columnCount * position + i;
                    // Outside selection mode a tap goes to longClickListener just like a long
                    // press; inside it toggles the check, stores it through setItemChecked, then
                    // tells clickListener.
                    item.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            if (!selectionMode) {
                                if (longClickListener != null) {
                                    longClickListener.onItemLongClick(record);
                                }
                            } else {
                                CheckableImageView checkView = (CheckableImageView) v.findViewById(R.id.album_list_item_check);
                                boolean checked = !checkView.isChecked();
                                setItemChecked(record, checked);
                                checkView.setChecked(checked);
                                // The screen counts the checks and undoes one past its limit.
                                if (clickListener != null) {
                                    clickListener.onItemClick(record);
                                }
                            }
                        }
                    });
                    // Same toggle as a tap, but clickListener is not told; returning true consumes
                    // the long press.
                    item.setOnLongClickListener(new View.OnLongClickListener() {

                        @Override
                        public boolean onLongClick(View v) {
                            if (!selectionMode) {
                                if (longClickListener != null) {
                                    longClickListener.onItemLongClick(record);
                                }
                            } else {
                                CheckableImageView checkView = (CheckableImageView) v.findViewById(R.id.album_list_item_check);
                                boolean checked = !checkView.isChecked();
                                setItemChecked(record, checked);
                                checkView.setChecked(checked);
                            }
                            return true;
                        }
                    });

                    // Same key scheme setItemChecked uses, so a recycled cell shows the check
                    // stored for its new position.
                    final int idx = columnCount * position + i;
                    ch.setVisibility(View.VISIBLE);
                    ch.setSelectionMode(selectionMode);

                    // Outside selection mode the check is drawn cleared whatever checkedStates
                    // holds.
                    if (!selectionMode) {
                        ch.setChecked(false);
                    } else {
                        // Keeps the check view drawn above the thumbnail while selection is
                        // possible.
                        ch.bringToFront();
                        if (checkedStates == null) {
                            checkedStates = new SparseBooleanArray();
                        }
                        ch.setChecked(checkedStates.get(idx, false));
                    }
                }
            }

            // No load starts for a row when taskCache.get(position) returns something. Only when size()
            // reports under 2 does one run right away; otherwise it is pushed onto pendingLoads.
            synchronized (lock) {
                if (taskCache.get(position) == null && missing.size() > 0) {
                    // One PendingLoad carries all of the row's missing items, so a row costs one
                    // task however many thumbnails it lacks; a non-null get above also marks that
                    // row's task most recently used.
                    PendingLoad toload = new PendingLoad(this, (ListView) parent, position, missing);
                    if (taskCache.size() < 2) {
                        executeLoad(toload);
                    } else {
                        pendingLoads.removeElement(toload);
                        // Pushed last, so it sits above rows requested earlier on the stack.
                        pendingLoads.push(toload);
                        Logger.debug(TAG, "reserved " + position);
                    }
                }
            }
            return convertView;
        }

        // Seperator

        if (convertView == null) {
            // Separator views are reused as they are; only title, count and vertical padding are
            // rebound.
            convertView = LayoutInflater.from(context).inflate(R.layout.layout_album_adapter_seperator, parent, false);
        }
        ((TextView) convertView.findViewById(R.id.album_list_seperator_title)).setText(group.get(0).getTitle());
        ((TextView) convertView.findViewById(R.id.album_list_seperator_count)).setText(group.get(0).getCount() + "");
        convertView.setPadding(convertView.getPaddingLeft(), separatorTopPadding, convertView.getPaddingRight(), separatorBottomPadding);
        return convertView;
    }

    /**
     * A fresh view gets columnCount square cells, each with the three-state check frame, plus a
     * ViewHolder; a recycled view without a tag gets a holder built from its existing children.
     */
    private View inflateRow(View convertView, ViewGroup parent) {
        // Remembered so onScroll can place the date toast.
        lastParent = parent;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.layout_album_adapter_item, parent, false);
            // leftPadding on both ends puts equal space on each side of the row.
            convertView.setPadding(leftPadding, convertView.getPaddingTop(), leftPadding, convertView.getPaddingBottom());

            ViewHolder holder = new ViewHolder(this);
            holder.views = new View[columnCount];
            holder.records = new UploadRecord[columnCount];
            for (int i = 0; i < columnCount; i++) {
                View item = LayoutInflater.from(context).inflate(R.layout.layout_album_list_item, null);
                // Square cells: width and height are both itemWidth, with itemGap as padding
                // inside each side.
                ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(itemWidth, itemWidth);
                item.setPadding(itemGap, item.getPaddingTop(), itemGap, item.getPaddingBottom());
                ((ViewGroup) convertView).addView(item, params);
                holder.views[i] = item;
                ImageView frame = (ImageView) item.findViewById(R.id.album_list_item_check);

                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inPreferredConfig = Bitmap.Config.ARGB_8888;
                options.inInputShareable = true;
                options.inPurgeable = true;

                Bitmap difBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.frame_selected, options);
                Drawable pressedDrawableWithConstantSize = new BitmapDrawable(this.context.getResources(), difBitmap);
                pressedDrawableWithConstantSize.mutate();

                Drawable selectedDrawable = context.getResources().getDrawable(R.drawable.frame_non_selected);
                selectedDrawable.mutate();
                selectedDrawable.setBounds(pressedDrawableWithConstantSize.getBounds());

                Drawable defaultDrawable = context.getResources().getDrawable(R.drawable.frame_normal);
                defaultDrawable.mutate();
                selectedDrawable.setBounds(pressedDrawableWithConstantSize.getBounds());

                // drawables order within the StateListDrawable is very important.
                StateListDrawable stateListDrawable = new StateListDrawable();

                // StateListDrawable uses the first entry whose states all match: checkable and
                // checked shows the selected frame, checkable alone the non-selected frame, and
                // the empty set matches anything, so it has to stay last.
                stateListDrawable.addState(new int[]{
                        android.R.attr.state_checkable, android.R.attr.state_checked
                }, pressedDrawableWithConstantSize);
                stateListDrawable.addState(new int[]{
                        android.R.attr.state_checkable
                }, selectedDrawable);
                stateListDrawable.addState(new int[]{}, defaultDrawable);
                stateListDrawable.mutate();

                frame.setImageDrawable(stateListDrawable);
            }

            convertView.setTag(holder);
        } else if (convertView.getTag() == null) {
            ViewHolder holder = new ViewHolder(this);
            holder.views = new View[columnCount];
            holder.records = new UploadRecord[columnCount];
            for (int i = 0; i < columnCount; i++) {
                // Relies on the recycled row already holding columnCount cells in order.
                holder.views[i] = ((ViewGroup) convertView).getChildAt(i);
            }
            convertView.setTag(holder);
        }
        return convertView;
    }

    /**
     * Starts an ImageLoadTask for one row's missing items and records it in taskCache under the
     * row position; nothing happens when the load is null, has no items, or its ListView is gone.
     */
    void executeLoad(PendingLoad toLoad) {
        if (toLoad != null) {
            WeakReference<ListView> listRef = toLoad.listRef;
            ListView list = listRef.get();
            if (listRef == null || list == null) {
                return;
            }

            if (toLoad.items != null) {
                synchronized (lock) {
                    ImageLoadTask task = new ImageLoadTask(this, list, toLoad.position);

                    AlbumItem[] itemsArray = new AlbumItem[toLoad.items.size()];
                    toLoad.items.toArray(itemsArray);
                    task.execute(itemsArray);
                    // With two tasks already cached, this put evicts the least recently used row
                    // and GroupTaskCache marks that task done; if this row already had a task,
                    // that one is replaced and marked done instead.
                    taskCache.put(toLoad.position, task);

                    Logger.debug(TAG, "executed " + toLoad.position + " : " + taskCache.size());
                }
            }
        }
    }

    public final void setItemClickListener(ItemClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public final void setItemLongClickListener(ItemLongClickListener itemLongClickListener) {
        this.longClickListener = itemLongClickListener;
    }

    public final void setCallback(AlbumCallback callback) {
        this.callback = callback;
    }

    /**
     * Drops every queued load and evicts every task, each of which GroupTaskCache marks done.
     */
    public final void reset() {
        synchronized (lock) {
            pendingLoads.clear();
            taskCache.evictAll();
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

        if ((scrollState == SCROLL_STATE_IDLE || scrollState == SCROLL_STATE_TOUCH_SCROLL)) {
            if (this.scrollState != scrollState) {
                int first = view.getFirstVisiblePosition();
                int last = first + view.getChildCount() - 1;
                // Clamps the range to existing rows: with 15 rows and 8 children, last becomes 14
                // and first 7.
                if (last >= groups.size()) {
                    last = groups.size() - 1;
                    first = last - view.getChildCount() + 1;
                }
                int preloadMin = first - 1;
                int preloadMax = last + 1;

                // Collected first and removed afterwards, since removing during the for-each would
                // throw ConcurrentModificationException.
                List<PendingLoad> drop = new ArrayList<PendingLoad>();
                for (PendingLoad pl : pendingLoads) {
                    int p = pl.position;
                    if (p < preloadMin || p > preloadMax) {
                        drop.add(pl);
                    }
                }

                pendingLoads.removeAll(drop);
                cancelOffscreenLoads(first - view.getChildCount() / 4, last + view.getChildCount() / 4);
            }
        }


        // The toast is cancelled on idle even when the state did not change.
        if (scrollState == SCROLL_STATE_IDLE && toast != null) {
            toast.cancel();
        }
        this.scrollState = scrollState;
    }

    /**
     * Calls taskCache.remove for every position outside [first, last], visiting all getCount() rows
     * each time.
     */
    private void cancelOffscreenLoads(int first, int last) {
        // Removing a row with no task does nothing; removing one with a task makes GroupTaskCache
        // mark it done.
        int count = getCount();
        for (int p = 0; p < count; p++) {
            if (p < first || p > last) {
                synchronized (lock) {
                    taskCache.remove(p);
                }
            }
        }
    }

    @Override
    public void onScroll(AbsListView abslistview, int firstVisible, int lastVisible, int totalCount) {
        ArrayList<AlbumItem> group = null;
        if (groups != null && groups.size() > 0) {
            // firstVisible is used as a row index into groups.
            group = groups.get(firstVisible);
        }
        if (group != null && group.size() > 0) {

            UploadRecord currentRecord = group.get(0);

            //날짜가 없으면..
            if (items.get(0).getSize() != 0) {
                if (toast != null) {
                    toast.cancel();
                }
            } else {
                LayoutInflater inflater = (LayoutInflater)
                        context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                TextView alterTxt = null;
                // The toast and its TextView are built once and reused on later scroll events.
                if (toast == null) {
                    alterTxt = (TextView) inflater.inflate(R.layout.layout_album_date_toast,
                            null);
                    toast = new Toast(context.getApplicationContext());
                    toast.setView(alterTxt);
                    toast.setDuration(Toast.LENGTH_SHORT);
                } else {
                    alterTxt = (TextView) toast.getView();
                }

                int[] location = new int[2];

                // Without a parent from inflateRow the location stays 0, which later keeps the
                // toast hidden.
                if (lastParent != null) {
                    lastParent.getLocationInWindow(location);
                }

                toast.setMargin(0, -0.05f);
                // Top-right of the screen at the list's vertical window position, shifted by a
                // vertical margin of -0.05 of the screen height.
                toast.setGravity(Gravity.RIGHT | Gravity.TOP, 0, location[1] + 0);

                if (currentRecord != null && currentRecord.getSize() != 0) {
                    Date date = new Date(currentRecord.getSize());
                    SimpleDateFormat format = new SimpleDateFormat("yyyy. MM. dd");
                    alterTxt.setText(format.format(date));
                }

                // Shown only with a non-zero time and a known list position; a zero getSize also
                // leaves the previous text in place.
                if (currentRecord != null && currentRecord.getSize() != 0 && location[1] != 0) {
                    toast.show();
                }
            }
        }
    }

    /**
     * Switches selection mode on or off; a change clears all checked items.
     *
     * @param selectionMode Whether items can be checked.
     */
    public final void setSelectionMode(boolean selectionMode) {

        // A call with the current mode keeps existing checks.
        if (this.selectionMode != selectionMode) {
            this.selectionMode = selectionMode;
            if (checkedStates != null) {
                checkedStates.clear();
            }
        }
    }


    @Override
    public void notifyDataSetChanged() {
        // Waits for the lock, so the change is not announced while setItems or a load is changing
        // shared state.
        synchronized (lock) {
            super.notifyDataSetChanged();
        }
    }

    public final List<UploadRecord> getCheckedItems() {
        // Returns null rather than an empty list outside selection mode or when checkedStates was
        // never created.
        if (!selectionMode || checkedStates == null) {
            return null;
        }

        ArrayList<UploadRecord> checkedItems = new ArrayList<UploadRecord>();

        int idx;
        // Row-major walk over the keys setItemChecked writes; a row stops at its first item with
        // isChecked true, which skips separator rows.
        for (int pidx = 0; pidx < groups.size(); pidx++) {
            idx = 0;
            for (AlbumItem item : groups.get(pidx)) {
                if (item.isChecked()) {
                    break;
                }
                if (checkedStates.get(columnCount * pidx + idx, false)) {
                    checkedItems.add(item);
                }
                idx++;
            }
        }
        return checkedItems;
    }

    public final int getCheckedCount() {
        if (!selectionMode || checkedStates == null) {

            return 0;
        }
        // Counts stored keys; unchecking deletes its key instead of storing false, so this is the
        // number of checked cells.
        return checkedStates.size();
    }

    public final boolean selectItem(UploadRecord record) {
        // Returns false when the record is not found in any row.
        return setItemChecked(record, true);
    }


    /**
     * Finds the row by path and the column by indexOf within that row, then stores or deletes key
     * columnCount * row + column; returns false for null, an unknown path, or an item missing from
     * the row its path matched.
     */
    public final boolean setItemChecked(UploadRecord item, boolean checked) {
        if (item == null) {
            return false;
        }

        int pidx = findGroupPosition(item.getPath());
        if (pidx < 0 || pidx >= groups.size()) {
            return false;
        }

        ArrayList<AlbumItem> group = groups.get(pidx);

        int idx = group.indexOf(item);

        if (idx < 0 || idx >= columnCount) {
            return false;
        }
        if (checked) {
            int delkey = columnCount * pidx + idx;
            if (checkedStates.get(delkey, false)) {
                checkedStates.delete(delkey);
            }
            checkedStates.append(columnCount * pidx + idx, true);
        } else {
            checkedStates.delete(idx + pidx * columnCount);
        }

        return true;
    }

    public final void clearChecked() {
        // Does nothing before checkedStates exists; drawn checks change only when rows are
        // rebound.
        if (checkedStates == null) {
            return;
        }
        checkedStates.clear();
    }

    public final void evictThumbnail(String key) {
        // The next getView for that path finds no bitmap, hides the cell and starts or queues a
        // load for its row.
        synchronized (lock) {
            thumbnailCache.remove(key);
        }
    }


}
