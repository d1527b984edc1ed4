/* Stand-in for the statistics SDK (com.nhncorp.android.sacommons.lcs): the Activity base its
 * screens extend, here a plain Activity. */
package com.nhncorp.android.sacommons.lcs;

import android.app.Activity;

public class LCSRequestSuperActivity extends Activity {
}
