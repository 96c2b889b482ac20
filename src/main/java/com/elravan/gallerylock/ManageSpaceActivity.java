/*
 * Finishes itself as soon as it is created, so launching it shows no content.
 */
package com.elravan.gallerylock;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

public class ManageSpaceActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        finish();
    }
}
