/*
 * Shows the text style screen as two tabs, HISTORY and FONT, each paged as a FontListFragment
 * inside a TabHost and a ViewPager joined by TabsPagerAdapter. The chosen TabType is kept in the
 * static selectedTabType, so it outlives this activity and is returned to the caller when back is
 * pressed. onCreate takes the starting tab from the intent's textTabType extra, then from the
 * static value, and otherwise uses FONT.
 */
package com.obbevia.view.activitys.imageeditor.subtask.sticker.viewpager;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.widget.ImageView;
import android.widget.TabHost;

import com.evnotra.xji.ncamera.R;

import java.util.ArrayList;

/**
 * 텍스트 기능을 담당하는 Activity
 */
public class TextFragmentTabsPager extends BaseFragmentActivity {
    /**
     * 선택된 텍스트 탭타입
     */
    static TabType selectedTabType;
    /**
     * 탭 태그 목록
     */
    public static final ArrayList<String> tabTags = new ArrayList<String>();

    TabHost tabHost;
    TabsPagerAdapter tabsAdapter;
    ViewPager viewPager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.camera_brush_tab_layout);

        ((ImageView)findViewById(R.id.deco_title_text)).setImageResource(R.drawable.title_style);
        // -1 when the caller gives no height; the value goes into the arguments of every tab.
        int height = getIntent().getIntExtra("gridHeight", -1);

        tabHost = (TabHost) findViewById(android.R.id.tabhost);
        tabHost.setup();
        viewPager = (ViewPager) findViewById(R.id.pager);
        tabsAdapter = new TabsPagerAdapter(this, tabHost, viewPager);

        // Tabs are added HISTORY first and FONT second, so FONT is at index 1, which
        // setCurrentTab(1) below relies on.
        tabsAdapter.addTab(tabHost.newTabSpec(TabType.HISTORY.toString()).setIndicator(createTabIcon(R.drawable.btn_stl_recent)),
                FontListFragment.class,
                createArguments(TabType.HISTORY, height));

        tabsAdapter.addTab(tabHost.newTabSpec(TabType.FONT.toString()).setIndicator(createTabIcon(R.drawable.btn_font_text)),
                FontListFragment.class,
                createArguments(TabType.FONT, height));

        if (savedInstanceState != null) {
            tabHost.setCurrentTabByTag(savedInstanceState.getString("tab"));
        }

        TabType textTabType = (TabType) getIntent().getSerializableExtra("textTabType");
        // An intent extra replaces the stored type; when there is neither, FONT is chosen and
        // stored.
        if (textTabType != null || selectedTabType != null) {
            if (textTabType != null) {
                selectedTabType = textTabType;
            }
            tabHost.setCurrentTab(selectedTabType.value);
        } else {
            selectedTabType = TabType.FONT;
            tabHost.setCurrentTab(1);
        }
    }

    /**
     * Arguments 를 생성한다.
     * @param brushTapType
     * @param height
     */
    private static Bundle createArguments(TabType brushTapType, int height) {
        Bundle args = new Bundle();
        args.putSerializable("textTabType", brushTapType);
        args.putInt("gridHeight", height);
        return args;
    }

    /**
     * back key event
     */
    @Override
    public void onBackPressed() {
        Intent data = new Intent();
        data.putExtra("textTabType", selectedTabType);

        // An activity embedded in a parent has its result delivered through that parent, so the
        // result is set there instead.
        if(getParent() == null){
            setResult(0, data);
        }else{
            getParent().setResult(0, data);
        }

        super.onBackPressed();
    }

    /**
     * 탭 아이콘을 생성한다.
     * @param imageResource 이미지 리소스
     */
    private ImageView createTabIcon(int imageResource) {
        ImageView imageView = new ImageView(this);
        imageView.setBackgroundResource(imageResource);
        return imageView;
    }

    /**
     * 상태를 저장한다.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saved under the key tab, which onCreate reads when the activity is recreated.
        outState.putString("tab", tabHost.getCurrentTabTag());
    }

}
