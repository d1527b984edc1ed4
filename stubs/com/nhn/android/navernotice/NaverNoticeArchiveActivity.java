package com.nhn.android.navernotice;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

/**
 * Stand-in for the notice SDK's archive screen: shows the newest notice kept, if any.
 */
public class NaverNoticeArchiveActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView text = new TextView(this);
        NaverNoticeData notice = NoticeManager.getNewestNotice(this);
        text.setText(notice == null ? "" : notice.j());
        setContentView(text);
        setResult(RESULT_OK);
    }
}
