package mivavo.lib.common;

import android.content.Context;
import android.content.res.AssetManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Files of the app on the device. The storages are tried in order: the external files dir, then
 * the internal files dir.
 */
public class UtilStorage {

    private static File[] getStorages(Context context) {
        return new File[]{context.getExternalFilesDir(null), context.getFilesDir()};
    }

    /**
     * Returns {@code <storage>/<folder>} on the first storage with minFreeSpace bytes usable, made
     * when create is true, or null when none qualifies.
     */
    public static File getStorageDirByMinFreeSpace(Context context, String folder, long minFreeSpace, boolean create) {
        for (File storage : getStorages(context)) {
            if (storage == null || storage.getUsableSpace() < minFreeSpace) {
                continue;
            }
            File dir = new File(storage, folder);
            if (create && !dir.isDirectory()) {
                dir.mkdirs();
            }
            if (!create || dir.isDirectory()) {
                return dir;
            }
        }
        return null;
    }

    /** Returns {@code <storage>/<folder>/<name>} on the first storage holding it, or null. */
    public static File getCacheFile(Context context, String folder, String name) {
        for (File storage : getStorages(context)) {
            if (storage == null) {
                continue;
            }
            File file = new File(new File(storage, folder), name);
            if (file.isFile()) {
                return file;
            }
        }
        return null;
    }

    /**
     * Returns {@code <storage>/<folder>/<subFolder>/<name>} on the first storage with
     * minFreeSpace bytes usable, its folders made; the file itself is made (empty) only when
     * createFile is true. Null when no storage qualifies.
     */
    public static File createCacheFile(Context context, long minFreeSpace, String folder, String subFolder,
                                       String name, boolean createFile) {
        File dir = getStorageDirByMinFreeSpace(context, folder + File.separator + subFolder, minFreeSpace, true);
        if (dir == null) {
            return null;
        }
        File file = new File(dir, name);
        if (createFile && !file.exists()) {
            try {
                file.createNewFile();
            } catch (IOException e) {
                return null;
            }
        }
        return file;
    }

    /** Copies the asset file or folder at path, with everything in it, to {@code <destDir>/<path>}. */
    public static void copyFileOrDir(AssetManager assets, Context context, String path, String destDir) {
        try {
            String[] children = assets.list(path);
            if (children == null || children.length == 0) {
                copyFile(assets, path, new File(destDir, path));
                return;
            }
            new File(destDir, path).mkdirs();
            for (String child : children) {
                copyFileOrDir(assets, context, path + "/" + child, destDir);
            }
        } catch (IOException e) {
            // what cannot be read is left uncopied
        }
    }

    private static void copyFile(AssetManager assets, String path, File dest) throws IOException {
        dest.getParentFile().mkdirs();
        try (InputStream in = assets.open(path); OutputStream out = new FileOutputStream(dest)) {
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
        }
    }
}
