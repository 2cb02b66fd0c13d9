package com.talmelin.core.utils;

import android.content.Context;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Locale;

public class FileUtils {
    private static final String TAG = FileUtils.class.getSimpleName();

    /**
     * Size in bytes of the biggest file under the directory.
     */
    public static long biggestFileFromDirectory(File directory) {
        long biggest = 0;
        File[] files = directory.listFiles();
        // listFiles is null for a plain file or an unreadable directory, which then count by their
        // own length. An empty directory gives 0.
        if (files == null) return directory.length();
        for (File file : files) biggest = Math.max(biggest, file.isDirectory() ? biggestFileFromDirectory(file) : file.length());
        return biggest;
    }

    /**
     * Reads to the end of the stream; closing both streams is left to the caller.
     */
    private static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[32 * 1024];
        int read;
        while ((read = in.read(buffer)) != -1) out.write(buffer, 0, read);
    }

    /**
     * Copies the named files of an assets folder into dstPath (created if needed). A file that
     * cannot be copied is logged and skipped.
     */
    public static void copyAssets(Context context, String dstPath, String assetsFolder, String[] files) {
        // Existing files with the same names are overwritten.
        new File(dstPath).mkdirs();
        for (String name : files) {
            try (InputStream in = context.getAssets().open(assetsFolder + "/" + name);
                 OutputStream out = new FileOutputStream(new File(dstPath, name))) {
                copy(in, out);
            } catch (IOException e) {
                Log.e(TAG, "copyAssets " + assetsFolder + "/" + name + ": " + e.getMessage());
            }
        }
    }

    /**
     * Copies an assets folder and all it holds into dstPath.
     */
    public static void copyAssetsFolder(Context context, String assetsFolder, String dstPath) throws IOException {
        String[] names = context.getAssets().list(assetsFolder);
        new File(dstPath).mkdirs();
        for (String name : names) {
            String path = assetsFolder + "/" + name;
            String[] children = context.getAssets().list(path);
            // An asset path that lists no children is opened as a file.
            if (children != null && children.length > 0) {
                copyAssetsFolder(context, path, dstPath + "/" + name);
            } else {
                try (InputStream in = context.getAssets().open(path);
                     OutputStream out = new FileOutputStream(new File(dstPath, name))) {
                    copy(in, out);
                }
            }
        }
    }

    public static boolean deleteFile(String path) {
        return new File(path).delete();
    }

    /**
     * Deletes a file, or a directory with everything in it.
     */
    public static void deleteRecursive(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) deleteRecursive(child);
        }
        // The result is ignored; a file that cannot be deleted simply stays.
        file.delete();
    }

    /**
     * Moves a directory to dst. A plain rename is tried first; otherwise the content is copied and
     * the source deleted, either as a whole or, with fileByFile, each file right after its copy so
     * that only one file's size of extra space is needed.
     */
    public static void directoryMove(File src, File dst, boolean fileByFile) throws IOException {
        if (dst.getParentFile() != null) dst.getParentFile().mkdirs();
        // Renaming is tried only when dst is absent. renameTo fails across file systems, which
        // makes the code fall back to copying.
        if (!dst.exists() && src.renameTo(dst)) return;
        copyDirectory(src, dst, fileByFile);
        // If the copy throws, this line is not reached and src keeps every file not yet copied.
        deleteRecursive(src);
    }

    private static void copyDirectory(File src, File dst, boolean deleteEach) throws IOException {
        dst.mkdirs();
        File[] children = src.listFiles();
        if (children == null) return;
        for (File child : children) {
            File target = new File(dst, child.getName());
            if (child.isDirectory()) {
                copyDirectory(child, target, deleteEach);
            } else {
                try (InputStream in = new FileInputStream(child); OutputStream out = new FileOutputStream(target)) {
                    copy(in, out);
                }
                // The source file is deleted only after its copy is closed. The emptied
                // directories are removed by deleteRecursive afterwards.
                if (deleteEach) child.delete();
            }
        }
    }

    /**
     * Free bytes of the storage that holds the books.
     */
    public static long getAvailableSize() {
        // Measures the parent directory of the books path, so that path must have a parent.
        return new File(com.talmelin.core.managers.ContentManager.getInstance().getBooksPath()).getParentFile().getUsableSpace();
    }

    public static long getFolderSize(File directory) {
        File[] files = directory.listFiles();
        if (files == null) return directory.length();
        long size = 0;
        for (File file : files) size += file.isDirectory() ? getFolderSize(file) : file.length();
        return size;
    }

    public static boolean notEnoughDiskSpace(long needed) {
        // Exactly the free space also counts as not enough.
        return needed >= getAvailableSize();
    }

    /**
     * The file's text, or null when it cannot be read.
     */
    public static String readFile(String path, String encoding) {
        File file = new File(path);
        // Null for a missing path or a directory.
        if (!file.isFile()) return null;
        try (InputStream in = new FileInputStream(file)) {
            return readStream(in, encoding);
        } catch (IOException e) {
            Log.e(TAG, "readFile " + path + ": " + e.getMessage());
            return null;
        }
    }

    /**
     * The UTF-8 text of an asset, or null when it does not exist.
     */
    public static String readFileToStringFromAssets(Context context, String path) {
        try (InputStream in = context.getAssets().open(path)) {
            return readStream(in, "UTF-8");
        } catch (IOException e) {
            Log.e(TAG, "readFileToStringFromAssets " + path + ": " + e.getMessage());
            return null;
        }
    }

    private static String readStream(InputStream in, String encoding) throws IOException {
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        copy(in, out);
        // An unknown encoding name throws an unchecked exception instead of returning null.
        return out.toString(Charset.forName(encoding).name());
    }

    /**
     * Moves the file at src onto dst, replacing dst.
     */
    public static boolean renameFile(String dst, String src) {
        // The argument order is dst first, then src.
        File target = new File(dst);
        // dst is deleted before the rename, so it is gone even when the rename fails.
        target.delete();
        return new File(src).renameTo(target);
    }

    /**
     * Human readable size, e.g. 1536 gives "1.5 KB".
     */
    public static String sizeFormatter(long size) {
        if (size < 1024) return size + " B";
        String[] units = {"KB", "MB", "GB", "TB"};
        double value = size;
        // Starts at -1 because the first division by 1024 reaches KB. For example, 1048576 gives
        // "1.0 MB". Sizes above 1024 TB stay in TB.
        int unit = -1;
        while (value >= 1024 && unit < units.length - 1) {
            value /= 1024;
            unit++;
        }
        // The default locale may print a comma instead of a dot, e.g. "1,5 KB".
        return String.format(Locale.getDefault(), "%.1f %s", value, units[unit]);
    }

    /**
     * The output file is closed here; inputStream is left open for the caller.
     */
    public static void writeFile(File file, BufferedInputStream inputStream) throws IOException {
        try (OutputStream out = new FileOutputStream(file)) {
            copy(inputStream, out);
        }
    }

    /**
     * Writes one line per item.
     */
    public static void writeFile(String path, ArrayList<String> lines) {
        try (OutputStream out = new FileOutputStream(path)) {
            // Every line ends with "\n", including the last. A write error is logged, and the
            // lines written before it remain in the file.
            for (String line : lines) out.write((line + "\n").getBytes("UTF-8"));
        } catch (IOException e) {
            Log.e(TAG, "writeFile " + path + ": " + e.getMessage());
        }
    }
}
