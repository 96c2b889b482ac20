package com.elravan.gallerylock.server;

import android.os.Environment;
import android.text.TextUtils;

import com.d.a.b.b;
import com.d.a.f;

import java.io.File;
import java.util.Map;

/**
 * Maps web paths to the resources of the project.
 */
public class SafeBoxPathMapper extends com.d.a.c.a_2 {

    /**
     * The root directory of the server mapping.
     */   
    private String rootPath;
    private b pathLister;
    /**
     * Create path.
     */
    public SafeBoxPathMapper(String rootPath) {
        super(rootPath);
        if (TextUtils.isEmpty(rootPath))
            throw new NullPointerException("The RootPath can not be null.");
        // rootPath holds the result of the inherited a(...), not the raw argument.
        this.rootPath = a(rootPath);
        this.pathLister = new b();
    }

    /**
     * Mapping file path to all parts of all dependent resources.
     *
     * @param map the path collection all dependent resources.
     */
    @Override
    public void a(Map<String, f> map) {
        // The same resource serves the empty path, the root with and without a trailing separator,
        // and the root's default entry.
        f mapperResource = new com.d.a.a.b(a);
        // The specified root directory path resources.
        map.put("", mapperResource);
        map.put(rootPath, mapperResource);
        map.put(rootPath + File.separator, mapperResource);
        // The root resource under the root directory.
        map.put(rootPath + File.separator + a, mapperResource);
        // Sub-directory.
        for (String path : pathLister.a(b(rootPath))) {
            
            mapperResource = new com.d.a.a.b(path);
            map.put(path, mapperResource);
            // Each path is also mapped with the external-storage safe box prefix removed, so it
            // can be requested relative to that folder.
            String url = path.replace(Environment.getExternalStorageDirectory().getAbsolutePath()+ "/picture/."+"safeBox", "");
            map.put(url, mapperResource);
        }
    }

  
}
