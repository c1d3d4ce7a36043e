/*
 * Writes files and directory trees into one zip archive using 1 MB buffers. zipFiles opens the
 * output and calls addToZip for each top-level file. addToZip recurses into directories and builds
 * each entry name from its parent's name plus the file separator.
 */
package com.pelribex.logfeedback;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Collection;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

class ZipUtils {


    /**
     * Every given file or directory is added at the archive root. The stream is closed once all of
     * them are written, or on the first failure.
     */
    static void zipFiles(Collection<File> files, File zipFile) throws IOException {
        ZipOutputStream zos = new ZipOutputStream(new BufferedOutputStream(new FileOutputStream(zipFile), 1024 * 1024));
        try {
            for (File file : files) {
                addToZip(file, zos, "");
            }
        } finally {
            zos.close();
        }
    }


    private static void addToZip(File file, ZipOutputStream zout, String baseDir) throws FileNotFoundException, IOException {

        // At the root, baseDir is empty, so no separator is added. For example, a.log inside
        // directory logs becomes logs/a.log where the separator is '/'.
        String name = baseDir+ (baseDir.trim().length()==0?"":File.separator)+file.getName();
        //按 GB2312 重新解码条目名称
        name = new String(name.getBytes("8859_1"), "GB2312");
        // Only regular files become entries; a directory adds no entry of its own, so an empty
        // directory leaves nothing in the archive.
        if (!file.isDirectory()) {
            byte[] temp = new byte[1024 * 1024];
            int size;
            BufferedInputStream bis = new BufferedInputStream(new FileInputStream(file), 1024 * 1024);
            try {
                zout.putNextEntry(new ZipEntry(name));
                // Each pass writes only the bytes actually read, so a short final read does not
                // copy stale buffer contents.
                while (-1 != (size = bis.read(temp))) {
                    zout.write(temp, 0, size);
                }
            } finally {
                // The input file is closed even if writing fails; the entry is flushed and closed
                // only on the success path.
                bis.close();
            }
            zout.flush();
            zout.closeEntry();
        } else {
            File[] fileList = file.listFiles();
            for (File item : fileList) {
                addToZip(item, zout, name);
            }
        }

    }
}
