/*
 * Screen with no code of its own; all behaviour comes from AbsActivity.
 */
package com.elravan.gallerylock;

import com.android.sdk.activity.AbsActivity;

public class PlayActivity extends AbsActivity{
}
