package com.ak.android.base.util;

import android.os.Environment;
import android.text.TextUtils;

import com.ak.android.base.app.AppContext;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.json.JSONException;
import org.json.JSONObject;

public final class FileUtils {
    public final static int TYPE_INTERNAL = 0;
    public final static int TYPE_EXTERNAL = 1;

    /**
     * The returned path always ends with a separator, so callers can append a file name directly.
     * Any type other than TYPE_EXTERNAL resolves to the app's internal files directory.
     */
    private static String getBaseDir(int type) {
        String basePath;
        switch (type) {
            case TYPE_EXTERNAL:
                basePath = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator;
                break;
            case TYPE_INTERNAL:
            default:
                basePath = AppContext.getContext().getFilesDir().getAbsolutePath() + File.separator;
                break;
        }
        return basePath;
    }

    /**
     * Reads the whole file in 1024-char chunks through FileReader, which uses the platform default
     * charset. An empty file yields "". Failures while closing after a complete read are ignored.
     */
    public static String readFileToString(File file) throws IOException {
        StringBuffer contents = new StringBuffer();
        char[] bytes = new char[1024];
        int bytesRead;
        FileReader reader = new FileReader(file);
        try {
            while ((bytesRead = reader.read(bytes)) != -1) {
                contents.append(bytes, 0, bytesRead);
            }
        } finally {
            CollectionUtils.closeQuietly(reader);
        }

        return contents.toString();
    }

    /**
     *  Returns null if the file name is empty or has no extension.
     */
    private static String getFileExtension(String fileName) {
        String ext = null;
        if (TextUtils.isEmpty(fileName)) {
            return ext;
        }

        // Only the text after the last dot is returned, so "a.tar.gz" gives "gz". A trailing dot,
        // as in "a.", gives an empty string, not null.
        if (fileName.contains(".")) {
            ext = fileName.substring(fileName.lastIndexOf(".") + 1);
        }

        return ext;
    }

    /**
     * Delete a file or directory if it is over <code>maxAge</code> old.
     */
    private static void deleteIfOlderThan(File file, long maxAge)
    {
        // maxAge is in milliseconds and is compared with the last-modified time. A directory is
        // only removed when File.delete() succeeds on it, which requires it to be empty. The
        // outcome is not reported.
        long now = System.currentTimeMillis();
        if (now - file.lastModified() > maxAge)
        {
            file.delete();
        }
    }

    /**
     * Copies one file to another.
     * @param fin File to copy
     * @param fout File that should contain a copy of fin.
     * @return Always true.
     * @throws IOException
     */
    private static boolean copyFile(File fin, File fout) throws IOException {
        // Opening the output stream would truncate the source when both paths are the same file,
        // so identical absolute paths return before any stream is opened.
        if (fin.getAbsolutePath().equals(fout.getAbsolutePath())) {
            return true;
        }

        File directory = fout.getParentFile();
        if (!directory.exists()) {
            directory.mkdirs();
        }

        FileInputStream fin_stream = new FileInputStream(fin);
        BufferedInputStream bufin = new BufferedInputStream(fin_stream);
        FileOutputStream fout_stream = null;
        BufferedOutputStream bufout = null;
        try {
            fout_stream = new FileOutputStream(fout);
            bufout = new BufferedOutputStream(fout_stream);

            byte[] buffer = new byte[5 * 1024];
            int bytesRead;
            while ((bytesRead = bufin.read(buffer)) != -1) {
                bufout.write(buffer, 0, bytesRead);
            }

            bufout.flush();
        } finally {
            // Closes the buffered streams before the streams they wrap, on failure too.
            CollectionUtils.closeQuietly(bufout);
            CollectionUtils.closeQuietly(fout_stream);
            CollectionUtils.closeQuietly(bufin);
            CollectionUtils.closeQuietly(fin_stream);
        }

        return true;
    }

    /**
     * Writes a string to a file. If the file doesn't exist, the file, including any missing parent directories,
     * is created. If the file exists, it is overwritten.
     * @param file The file to create.
     * @param data The data to write.
     * @return Always true.
     * @throws IOException
     */
    public static boolean writeStringToFile(File file, String data) throws IOException {
        // Any existing file is removed and recreated, so afterwards it holds only data. The path
        // must have a parent part, because getParentFile() is dereferenced.
        if (file.exists()) {
            file.delete();
        }

        File parent = file.getParentFile();
        if (!parent.exists()) {
            parent.mkdirs();
        }

        if (!file.exists()) {
            file.createNewFile();
        }

        FileWriter writer = new FileWriter(file, false);

        try {
            writer.write(data);
            writer.flush();
        } finally {
            CollectionUtils.closeQuietly(writer);
        }

        return true;
    }

    /**
     * Recursively deletes a directory and all of its children. If <code>dir</code> is a file, then just that
     * file is deleted.
     * @param dir Directory to delete. Can be a file, hence no deletion of children will occur.
     * @return True if the directory and all children were deleted successfully.
     */
    public static boolean deleteRecursively(File dir) {
        // Children are deleted before their directory because File.delete() only removes empty
        // directories. The non-short-circuit & attempts every child even after a failure. A null
        // argument returns true.
        boolean deleteSuccessful = true;
        if (dir != null) {
            if (dir.isDirectory()) {
                File[] children = dir.listFiles();
                if (children != null && children.length > 0) {
                    for (int i = 0; i < children.length; ++i) {
                        deleteSuccessful = deleteRecursively(children[i]) & deleteSuccessful;
                    }
                }
            }

            deleteSuccessful = dir.delete() & deleteSuccessful;
        }

        return deleteSuccessful;
    }

    /**
     * Uses directory paths rather than File.equals().
     */
    private static boolean isSubDirectory(File parent, File child) {
        // Both arguments must exist as directories; otherwise the result is false.
        if (!parent.isDirectory() || !child.isDirectory()) {
            return false;
        }

        String childAbsolutePath =  child.getAbsolutePath();
        String parentAbsolutePath = parent.getAbsolutePath();

        // For example, with parent "/a/b", the child "/a/b/c" passes, because a separator follows
        // the prefix. The children "/a/bc" and "/a/bc/d" fail and so does "/a/b" itself.
        return childAbsolutePath.startsWith(parentAbsolutePath + File.separator);
    }

    /**
     * Overwrites the file with the given string.
     * @param src File to write.
     * @return Always true.
     */
    private static boolean overwriteFile(File src, String val) throws IOException {
        return writeStringToFile(src, val);
    }

    private static ArrayList readLines(File src) throws IOException {
        // Holds each line without its terminator. An empty file gives an empty list.
        ArrayList lines = new ArrayList();
        FileReader reader = new FileReader(src);
        BufferedReader buffered = new BufferedReader(reader);

        try {
            for (String line = buffered.readLine(); line != null; line = buffered.readLine()) {
                lines.add(line);
            }
        } finally {
            CollectionUtils.closeQuietly(reader);
        }

        return lines;
    }

    private static boolean copyDirectory(File fin, File fout) throws IOException {
        boolean success = false;

        // The destination is created before the subdirectory check, because isSubDirectory returns
        // false unless both paths already exist as directories.
        if (!fout.exists()) {
            success = fout.mkdirs();
        }
        else {
            success = true;
        }

        // Copying into itself or into its own subtree would recurse without end, so it is refused.
        if (FileUtils.isSubDirectory(fin, fout) || fin.getAbsolutePath().equals(fout.getAbsolutePath())) {
            return false;
        }

        File[] children = fin.listFiles();
        if (children == null || children.length <= 0) {
            return success;
        }

        for (File f : children) {
            if (f.isFile()) {
                // & keeps copying the remaining children after a false result. An IOException from
                // copyFile still aborts the whole copy.
                success = copyFile(f, new File(fout, f.getName())) & success;
            }
            else if (f.isDirectory()) {
                success = copyDirectory(new File(fin, f.getName()), new File(fout, f.getName())) & success;
            }
        }

        return success;
    }

    /**
     *  Returns JSON information about a file including: canRead, canWrite, isHidden, lastModified, and length.
     * @return JSON encoded file information.
     * @throws JSONException
     */
    private static String fileInfoToJson(File file) throws JSONException {
        // For a missing file, lastModified and length are both 0.
        JSONObject obj = new JSONObject();
        obj.put("canRead", file.canRead());
        obj.put("canWrite", file.canWrite());
        obj.put("isHidden", file.isHidden());
        obj.put("lastModified", file.lastModified());
        obj.put("length", file.length());

        return obj.toString();
    }

    /**
     * Extracts a zip file into a directory.
     * @param src The zip file to extract.
     * @param dst The destination directory where the uncompressed files are placed.
     * @throws IOException
     */
    private static void unzipFile(File src, File dst) throws IOException {
        ZipInputStream zipin = null;
        FileInputStream fis = null;
        FileOutputStream fos = null;

        if (!dst.exists()) {
            dst.mkdirs();
        }
        String dstPath = dst.getCanonicalPath() + File.separator;

        try {
            fis = new FileInputStream(src);
            zipin = new ZipInputStream(fis);
            for (ZipEntry entry = zipin.getNextEntry(); entry != null; entry = zipin.getNextEntry()) {
                String filepath = entry.getName();
                // An entry whose name leads out of dst, such as "../a", is refused.
                if (!(new File(dst, filepath).getCanonicalPath() + File.separator).startsWith(dstPath)) {
                    throw new IOException("Zip entry outside the destination: " + filepath);
                }
                if (entry.isDirectory()) {
                    // Directory entry names end in "/", which is stripped here: "img/" becomes "img".
                    File dir = new File(dst, filepath.substring(0, filepath.length() - 1));
                    if (!dir.exists()) {
                        dir.mkdirs();
                    }
                }
                else {
                    File outfile = new File(dst,  filepath);
                    // Parents are created here because a file entry can come before its directory
                    // entry, or have none.
                    if (!outfile.getParentFile().exists()) {
                        outfile.getParentFile().mkdirs();
                    }

                    if (outfile.exists()) {
                        outfile.delete();
                    }

                    fos = new FileOutputStream(outfile);
                    int bytesRead;
                    byte[] buffer = new byte[1024];
                    // read() returns -1 at the end of the current entry, not at the end of the
                    // archive.
                    while ((bytesRead = zipin.read(buffer)) != -1) {
                        fos.write(buffer, 0, bytesRead);
                    }

                    fos.flush();
                    CollectionUtils.closeQuietly(fos);
                }

            }
        } finally {
            CollectionUtils.closeQuietly(fos);
            CollectionUtils.closeQuietly(zipin);
            CollectionUtils.closeQuietly(fis);
        }
    }
}
