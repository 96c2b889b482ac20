/*
 * Covers the similar-image finder's hash test and its grouping. isSimilarText compares two hex
 * hashes by how many digits differ. The grouping test overrides queryImages to hand in a fixed
 * list, so groupSimilarImages never touches MediaStore. Groups are runs of neighbours that share a
 * size, lie close in time and have similar hashes; the latest run comes first, and within each
 * group only the brightest image gets isNormal.
 */
package com.android.recycle.bin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class SimilarImageFinderTest {
    /**
     * B differs from A in exactly ten digits and C in eleven, which puts B and C on either side of
     * the limit.
     */
    private static final String A = "0000000000000000";
    private static final String B = "ffffffffff000000";
    private static final String C = "fffffffffff00000";

    @Test
    public void hashesDifferingInAtMostTenDigitsAreSimilar() {
        SimilarImageFinder finder = new SimilarImageFinder();
        assertTrue(finder.isSimilarText(A, B));
        assertFalse(finder.isSimilarText(A, C));
        // An empty hash does not match even an all-zero one.
        assertFalse(finder.isSimilarText("", A));
    }

    @Test
    public void runsOfSimilarNeighboursFormGroupsNewestFirst() {
        // Gaps of 10 s keep a run going, while the 16 s gap starts a new one. The last two are
        // another size and 11 digits apart, so they form no group, which leaves runs 0–2 and 3–4.
        final ArrayList<ImageInfo> images = new ArrayList<>(Arrays.asList(
                image("100", "10:00:00", A, 50),
                image("100", "10:00:10", B, 90),
                image("100", "10:00:20", B, 10),
                image("100", "10:00:36", B, 10), // 16 s after its neighbour
                image("100", "10:00:40", B, 20),
                image("50", "10:00:41", A, 0), // another size
                image("50", "10:00:42", C, 0))); // 11 digits apart
        SimilarImageFinder finder = new SimilarImageFinder() {
            @Override
            public ArrayList<ImageInfo> queryImages(Context context) {
                return images;
            }
        };
        // The second argument is passed as null here.
        ArrayList<ArrayList<ImageInfo>> groups = finder.groupSimilarImages(RuntimeEnvironment.getApplication(), null);
        assertEquals(2, groups.size());
        // The later run, at 10:00:36 to 10:00:40, is returned before the earlier one.
        assertEquals(images.subList(3, 5), groups.get(0));
        assertEquals(images.subList(0, 3), groups.get(1));
        // The brightest image of a group is the one kept.
        assertTrue(images.get(1).isNormal);
        assertFalse(images.get(0).isNormal || images.get(2).isNormal);
    }

    private static ImageInfo image(String size, String time, String hash, int avgPixel) {
        ImageInfo image = new ImageInfo();
        image.width = size;
        image.height = size;
        image.tagDatetime = "2024:01:01 " + time;
        image.hash = hash;
        image.avgPixel = avgPixel;
        return image;
    }
}
