/*
 * Checks the progress values that FileOperation.copyWithProgress reports through a
 * PercentListener, and that the copy has the source's length. Each case writes size zero bytes to
 * a temporary file and copies it beside itself with a ".copy" suffix.
 */
package com.elravan.gallerylock.tool.media;

import static org.junit.Assert.assertEquals;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FileOperationTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void progressCountsWholeChunksRoundedUpFromTheItemsIndex() throws Exception {
        // 1,500 bytes are two 1 KB chunks: half, then all of the file; under 1 KB is one chunk.
        assertEquals(Arrays.asList(0.5, 1.0), copy(1500, 0));
        // A 500-byte file is one chunk, reported as index plus the whole file: 2 + 1.0 = 3.0. An
        // empty file reports nothing.
        assertEquals(Arrays.asList(3.0), copy(500, 2));
        assertEquals(Arrays.asList(), copy(0, 0));
    }

    private List<Double> copy(int size, int index) throws Exception {
        File source = folder.newFile();
        try (FileOutputStream out = new FileOutputStream(source)) {
            out.write(new byte[size]);
        }
        final List<Double> reported = new ArrayList<>();
        // The true, the 0 and the "" stay fixed in every case, so only size and index change what
        // is reported.
        FileOperation.getInstance().copyWithProgress(source.getPath(), source.getPath() + ".copy", true,
                new Crypto.PercentListener() {
                    @Override
                    public void onProgress(double d) {
                        reported.add(d);
                    }
                }, index, 0, "");
        assertEquals(size, new File(source.getPath() + ".copy").length());
        return reported;
    }
}
