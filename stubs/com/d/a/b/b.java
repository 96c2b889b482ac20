// Stands in for AndServer 1.x's file lister (obfuscated name com.d.a.b.b).
package com.d.a.b;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class b {

    /**
     * The path of every file under dir, in its sub-directories too.
     */
    public List<String> a(String dir) {
        List<String> paths = new ArrayList<>();
        add(new File(dir), paths);
        return paths;
    }

    private void add(File dir, List<String> paths) {
        File[] children = dir.listFiles();
        if (children == null) {
            return;
        }
        for (File child : children) {
            if (child.isDirectory()) {
                add(child, paths);
            } else {
                paths.add(child.getPath());
            }
        }
    }
}
