/*
 * Checks that each JsonUtils getter returns its default when the text is null, unparseable or
 * lacks the key: 0 for getJsonInt, 10 for getJsonIntOrTen and 3.99f for getJsonDouble. Otherwise
 * each returns the stored number.
 */
package com.elravan.gallerylock.tool.c;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class JsonUtilsTest {

    @Test
    public void missingOrBrokenSettingsGiveTheDefaults() {
        assertEquals(0, JsonUtils.getJsonInt(null, "main_full"));
        assertEquals(0, JsonUtils.getJsonInt("{broken", "main_full"));
        assertEquals(0, JsonUtils.getJsonInt("{}", "main_full"));
        assertEquals(1, JsonUtils.getJsonInt("{\"main_full\":1}", "main_full"));
        assertEquals(10, JsonUtils.getJsonIntOrTen(null, "version"));
        assertEquals(10, JsonUtils.getJsonIntOrTen("{broken", "version"));
        assertEquals(10, JsonUtils.getJsonIntOrTen("{}", "version"));
        assertEquals(12, JsonUtils.getJsonIntOrTen("{\"version\":12}", "version"));
        // The float 3.99f widens to a double that is not exactly 3.99, and the delta is 0, so the
        // default must be the float value itself.
        assertEquals(3.99f, JsonUtils.getJsonDouble(null, "price_forever"), 0);
        assertEquals(3.99f, JsonUtils.getJsonDouble("{broken", "price_forever"), 0);
        assertEquals(4.5, JsonUtils.getJsonDouble("{\"price_forever\":4.5}", "price_forever"), 0);
    }
}
