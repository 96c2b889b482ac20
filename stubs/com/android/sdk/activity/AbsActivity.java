// Stands in for the maker's SDK activity base class.
package com.android.sdk.activity;

import android.app.Activity;

public class AbsActivity extends Activity {
}
