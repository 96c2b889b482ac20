/*
 * Copies the contents of a zip bundled in the app's assets to a folder on disk, entry by entry,
 * keeping existing entries unless overWriteAll is true.
 */
package com.elravan.gallerylock.server.unzip;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * 资产解压缩
 */
public class AssetUnzipper {

    /**
     * 将assets目录中的zip文件解压到指定目录
     *
     * @param assetName     assets目录下的zip文件路径
     * @param outputDirPath 需要解压的目标地址
     */
    public static void unzipFromAssets(Context context, String assetName, String outputDirPath, boolean overWriteAll) throws IOException {

        File outputDir = new File(outputDirPath);
        // mkdirs also creates any missing parent folders of the target.
        if (!outputDir.exists()) {
            outputDir.mkdirs();
        }
        InputStream inputStream = context.getAssets().open(assetName);
        ZipInputStream zipInputStream = new ZipInputStream(inputStream);
        // 获取ZipInputStream中的ZipEntry条目,一个zip文件中可能包含多个ZipEntry,
        // 当getNextEntry方法的返回null时,则代表没有下一个ZipEntry了
        ZipEntry entry = null;
        // One 1 MiB buffer, 1,048,576 bytes, is reused for every entry.
        byte[] buffer = new byte[1024 * 1024];
        // 循环读取条目
        while ((entry = zipInputStream.getNextEntry()) != null) {
            // 如果是Zip条目是文件夹,则获取文件路径
            if (entry.isDirectory()) {
                // 需要保存的文件的全路径
                File tempFile = new File(outputDirPath + File.separator + entry.getName());
                // mkdir makes only the last level, so a directory entry needs its parent from an
                // earlier entry or from the output folder.
                if (overWriteAll || !tempFile.exists())
                    // 创建对应的文件夹
                    tempFile.mkdir();
            }
            // 如果是文件，则直接保存到指定的位置
            else {
                File tempFile = new File(outputDirPath + File.separator + entry.getName());
                // With overWriteAll an existing file is truncated by FileOutputStream and
                // rewritten. A file entry whose parent folder does not exist makes createNewFile
                // throw IOException.
                if (overWriteAll || !tempFile.exists()) {
                    // 创建文件
                    tempFile.createNewFile();
                    FileOutputStream fileOutputStream = new FileOutputStream(tempFile);
                    // 将当前ZipInputStream中的内容以字节的方式写入到FileOutputStream中
                    int count = 0;
                    try {
                        // read returns -1 at the end of the current entry, not the whole archive,
                        // so each loop copies one file.
                        while ((count = zipInputStream.read(buffer)) > 0) {
                            fileOutputStream.write(buffer, 0, count);
                        }
                    } finally {
                        // An IOException while writing still closes this stream; the zip stream
                        // stays open.
                        fileOutputStream.close();
                    }
                }
            }
        }
        // Closing the zip stream also closes the asset stream beneath it.
        zipInputStream.close();
    }
}
