/*
 * Packs a folder tree into a zip archive, extracts archives into a folder, and appends text lines
 * to files. zip sets the shared static parentPath, then zipFile walks the source tree recursively
 * and names each entry by cutting parentPath out of the file's absolute path. unzip drops the
 * first path segment of each entry name, uses isWithin to confirm the target stays under the
 * destination, and creates folders as needed. In zip and unzip, an IOException is logged and
 * turned into a false return.
 */
package com.elvizo.vnstudio.managers;

import android.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

public class ZipManager {

    private static ZipManager zipManager;
    private static String TAG = ZipManager.class.getName();
    /**
     * Written by each zip call and read by zipFile; zip calls must not overlap, since each one
     * overwrites this value.
     */
    private static String parentPath = "";
    private static final int BUFFER_SIZE = 8192;

    public static ZipManager getInstance() {
        if (zipManager == null) {
            zipManager = new ZipManager();
        }
        return zipManager;
    }

    public boolean zip(String sourcePath, String destinationPath, String zipFileName, Boolean includeParent) {
        new File(destinationPath).mkdirs();
        ZipOutputStream zos = null;

        try {
            // Appends a slash so the file name is joined as a child: /sd/backup plus data.zip
            // becomes /sd/backup/data.zip.
            if(!destinationPath.endsWith("/")){
                destinationPath += "/";
            }
            String zipFilePath = destinationPath + zipFileName;
            File zipFile = new File(zipFilePath);
            if (!zipFile.exists()) {
                zipFile.createNewFile();
            }
            FileOutputStream fout = new FileOutputStream(zipFile);
            zos = new ZipOutputStream(new BufferedOutputStream(fout));
            // With sourcePath /sd/data/photos, true gives parentPath /sd/data/ and entries such as
            // photos/a.jpg; false gives parentPath /sd/data/photos and entries such as /a.jpg.
            if (includeParent) {
                parentPath = new File(sourcePath).getParent()+"/";
            } else {
                parentPath = sourcePath;
            }
            zipFile(zos, sourcePath);
            // Closing writes the central directory; a failure there leaves no usable archive.
            zos.close();
            return true;
        } catch (IOException e) {
            // A missing source folder also ends up here and leads to the false return below.
            Log.d(TAG, e.getMessage());
        } finally {
            // Runs on both paths, so the stream is closed even when writing was interrupted;
            // errors from this close are ignored.
            if (zos != null) {
                try {
                    zos.close();
                } catch (IOException e) {
                }
            }
        }
        return false;
    }

    /**
     * Recursively adds the files under path, naming entries relative to parentPath.
     */
    private void zipFile(ZipOutputStream zos, String path) throws IOException {
        File folder = new File(path);
        // listFiles returns null when path is not a readable directory; that case becomes an
        // exception, so zip returns false.
        final File[] files = folder.listFiles();
        if (files == null)
            throw new FileNotFoundException("Not a folder: " + path);
        for (final File file : files) {
            // Only regular files become entries, and folders are walked, so an empty folder leaves
            // no trace in the archive.
            if (!file.isDirectory()) {

                byte bytesRead[] = new byte[BUFFER_SIZE];
                FileInputStream fi = new FileInputStream(file.getPath());
                BufferedInputStream origin = new BufferedInputStream(fi,
                        BUFFER_SIZE);
                // String.replace removes every occurrence of parentPath, and it is matched against
                // absolute paths, so sourcePath must be absolute.
                String zipEntryPath = file.getAbsolutePath().replace(
                        parentPath, "");
                ZipEntry entry = new ZipEntry(zipEntryPath);
                zos.putNextEntry(entry);
                int count = -1;
                // Each read may fill fewer than BUFFER_SIZE bytes, so only count bytes are
                // written.
                while ((count = origin.read(bytesRead, 0, BUFFER_SIZE)) != -1) {
                    zos.write(bytesRead, 0, count);
                }
                origin.close();
            } else {
                zipFile(zos, file.getPath());
            }
        }
    }

    public Boolean unzip(String zipFilePath,String destinationPath){
        ZipInputStream zis = null;
        try {
            zis = new ZipInputStream(new BufferedInputStream(new FileInputStream(zipFilePath)));
            byte[] buffer = new byte[BUFFER_SIZE];
            ZipEntry ze = null;
            // The canonical form resolves .. and symbolic links and gives the fixed root every
            // entry is checked against; a null destination means the working directory.
            String destinationRoot = (destinationPath == null ? new File("") : new File(destinationPath)).getCanonicalPath();

            while ((ze = zis.getNextEntry()) != null) {
                String fileName = ze.getName();
                // Drops everything up to the first slash: photos/a.jpg becomes a.jpg, a.jpg stays
                // unchanged, and photos/ becomes empty, which maps to the destination itself.
                fileName = fileName.substring(fileName.indexOf("/")+1);
                File file = new File(destinationPath, fileName);
                // Rejects names that climb out of the destination, such as x/../../f; the
                // exception ends the whole extraction with false and leaves files already written
                // in place.
                if (!isWithin(destinationRoot, file.getCanonicalPath()))
                    throw new FileNotFoundException("Invalid path: " + file.getAbsolutePath());
                // A directory entry creates itself and a file entry creates its parent, so
                // archives without separate directory entries still extract.
                File dir = ze.isDirectory() ? file : file.getParentFile();
                if (!dir.isDirectory() && !dir.mkdirs())
                    throw new FileNotFoundException("Invalid path: " + dir.getAbsolutePath());
                if (ze.isDirectory()){
                    continue;
                }
                FileOutputStream fout = new FileOutputStream(file);
                try {
                    int count;
                    // read returns -1 at the end of the current entry, not the end of the archive,
                    // so each file receives only its own bytes.
                    while ((count = zis.read(buffer)) != -1) {
                        fout.write(buffer, 0, count);
                    }
                } finally {
                    fout.close();
                }
            }

            return true;
        } catch (IOException e) {
            Log.d(TAG, e.getMessage());
        } finally {
            if(zis!=null){
                try {
                    zis.close();
                } catch (IOException e) {
                }
            }
        }
        return false;
    }

    /**
     * Equal paths count as inside. Appending the separator first stops /data/out from accepting
     * /data/outside/f.
     */
    private static boolean isWithin(String root, String candidate) {
        if (candidate.equals(root)) {
            return true;
        }
        String prefix = root.endsWith(File.separator) ? root : root + File.separator;
        return candidate.startsWith(prefix);
    }

    /**
     * Appends data plus the platform line separator to path followed by fileName; the two are
     * joined with no separator, so path must end with one, as in /sd/logs/ and status.txt. Errors
     * are only logged.
     */
    public static void saveToFile(String path, String data, String fileName) {
        try {
            new File(path).mkdirs();
            File file = new File(path + fileName);
            if (!file.exists()) {
                file.createNewFile();
            }
            FileOutputStream fOut = new FileOutputStream(file, true);
            String statusData = data + System.getProperty("line.separator");
            // getBytes encodes with the platform default charset.
            fOut.write(statusData.getBytes());
            fOut.close();
        } catch (FileNotFoundException e) {
            Log.d(TAG, e.getMessage());
        } catch (IOException e) {
            Log.d(TAG, e.getMessage());
        }
    }
}
