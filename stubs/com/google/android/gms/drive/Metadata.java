// Stands in for Google's Drive metadata. Each folder of the local Drive keeps the titles and
// descriptions of its children in a sidecar file, ".metadata.properties"; a child with no entry
// there is titled by its file name.
package com.google.android.gms.drive;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Properties;

public class Metadata {

    static final String SIDECAR = ".metadata.properties";

    private final File file;
    private final Properties sidecar;

    Metadata(File file, Properties sidecar) {
        this.file = file;
        this.sidecar = sidecar;
    }

    public DriveId getDriveId() {
        return new DriveId(file.getPath());
    }

    public String getTitle() {
        return sidecar.getProperty(file.getName() + ".title", file.getName());
    }

    public String getDescription() {
        return sidecar.getProperty(file.getName() + ".description");
    }

    public boolean isFolder() {
        return file.isDirectory();
    }

    static synchronized Properties load(File dir) {
        Properties properties = new Properties();
        File sidecarFile = new File(dir, SIDECAR);
        if (sidecarFile.isFile()) {
            try (InputStream in = new FileInputStream(sidecarFile)) {
                properties.load(in);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return properties;
    }

    /**
     * A free name in dir after the title, numbered when the title is taken, as Drive allows two
     * children with one title. "/" becomes "_", and a leading "." gets a "_" (dot names are this
     * stand-in's own hidden files).
     */
    static synchronized File newChild(File dir, MetadataChangeSet changes) {
        String base = changes.title == null || changes.title.isEmpty() ? "Untitled" : changes.title.replace('/', '_');
        if (base.startsWith(".")) {
            base = "_" + base;
        }
        File child = new File(dir, base);
        for (int i = 1; child.exists(); i++) {
            child = new File(dir, base + " (" + i + ")");
        }
        return child;
    }

    static synchronized boolean save(File file, MetadataChangeSet changes) {
        File dir = file.getParentFile();
        Properties properties = load(dir);
        String name = file.getName();
        if (changes.title != null) {
            properties.setProperty(name + ".title", changes.title);
        }
        if (changes.description != null) {
            properties.setProperty(name + ".description", changes.description);
        }
        try (OutputStream out = new FileOutputStream(new File(dir, SIDECAR))) {
            properties.store(out, null);
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }
}
