package com.elravan.gallerylock.tool.store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class PreferenceStoreTest {

    @Test
    public void albumKeysSurviveARestartUntilRemoved() {
        Context context = RuntimeEnvironment.getApplication();
        PreferenceStore.instance = null;
        PreferenceStore.getInstance(context).put("keys", new ArrayList<>(Arrays.asList("main", "trip")));
        PreferenceStore.instance = null;
        PreferenceStore store = PreferenceStore.getInstance(context);
        assertEquals(Arrays.asList("main", "trip"), store.get("keys"));
        store.remove("keys");
        PreferenceStore.instance = null;
        assertNull(PreferenceStore.getInstance(context).get("keys"));
    }
}
