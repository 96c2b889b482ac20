/*
 * A help screen whose behaviour comes entirely from AbsActivity; it adds no members of its own.
 */
package com.elravan.gallerylock;

import com.android.sdk.activity.AbsActivity;

public class HelpActivity extends AbsActivity {
}
