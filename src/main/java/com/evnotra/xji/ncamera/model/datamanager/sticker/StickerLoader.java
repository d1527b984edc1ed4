/*
 * Copies bundled raw resources into a directory on disk. copyStickers writes the version and
 * metadata files through copyRawResource, then reads a JSON tab list from another raw resource and
 * copies each listed sticker after resolving its resourceId name to a raw resource id.
 * copyRawResource leaves any existing file in place, so an existing metadata file marks a copy
 * that has already run. startSync chooses between two index ranges before starting a thread.
 */
package com.evnotra.xji.ncamera.model.datamanager.sticker;

import android.content.res.Resources;

import com.evnotra.xji.ncamera.R;
import com.evnotra.xji.ncamera.controller.Controller;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StickerLoader {

    static final String TAG = StickerLoader.class.getSimpleName();

    public static void startSync(int index) {

        // Index 114 to 116 inclusive starts this thread and index 108 or lower starts the one
        // below. The ranges don't overlap, so at most one thread starts; an index such as 110 or
        // 120 starts none.
        if (index >= 114 && index <= 116) {
            new Thread(new Runnable() {

                public void run() {
                }
            }).start();
        }
        if (index <= 108) {
            new Thread(new Runnable() {

                public void run() {
                }
            }).start();
        }
    }

    // Copies the version file, the metadata and every sticker named in the tab list into dir.
    public static void copyStickers(String dir) {
        InputStream stream = null;
        Resources resources = Controller.getInstance().getResources();
        // Collects the whole tab list as one string, joining lines with CRLF, which the JSON
        // parser reads as whitespace.
        String content = "";
        BufferedReader reader = null;
        try {
            copyRawResource(resources, R.raw.cameraapp_stickers_version, dir, "version.txt");

            // Metadata already present: the stickers have been copied before.
            if (!copyRawResource(resources, R.raw.camera_stickers, dir, "metadata.xml"))
                return;

            stream = resources.openRawResource(R.raw.sticker_tab_list);
            reader = new BufferedReader(new InputStreamReader(stream));

            String line;
            while ((line = reader.readLine()) != null) {
                content = content + line + "\r\n";
            }

            // The text must be a JSON array of objects with string fields resourceId and fileName.
            // A missing field throws JSONException, which ends the loop but keeps the files
            // already copied.
            JSONArray array = new JSONArray(content);
            for (int i = 0; i < array.length(); i++) {
                JSONObject item = array.getJSONObject(i);
                // getIdentifier returns 0 for an unknown name. openRawResource(0) then throws
                // Resources.NotFoundException, which passes through copyRawResource and ends this
                // loop in the catch below.
                copyRawResource(resources,
                        resources.getIdentifier(item.getString("resourceId"), "raw",
                                Controller.getInstance().getPackageName()),
                        dir, item.getString("fileName"));
            }
        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        } finally {
            // The stream is closed separately because the reader is still null if opening the
            // resource or building the reader failed.
            try {
                if (reader != null)
                    reader.close();
                if (stream != null)
                    stream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns false when path/fileName already exists as a regular file. Otherwise it creates the
     * directory if needed, streams the resource into the file in 8 KB chunks and returns true.
     */
    static boolean copyRawResource(Resources res, int resId, String path,
                                   String fileName) {
        InputStream is = null;
        OutputStream os = null;
        try {

            File myFilesDir = new File(path);

            if (!myFilesDir.exists())
                myFilesDir.mkdirs();

            String absolutePathFile = path + File.separator + fileName;

            File file = new File(absolutePathFile);

            // Existing files are never overwritten, which is what makes the early return in
            // copyStickers work.
            if (file.exists() && file.isFile())
                return false;

            is = res.openRawResource(resId);

            os = new FileOutputStream(new File(path, fileName));

            byte[] buffer = new byte[8192];

            int count = 0;

            while ((count = is.read(buffer)) != -1) {
                os.write(buffer, 0, count);
            }

            return true;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException ex) {
            ex.printStackTrace();
            // An IO failure after the output was opened deletes the partial file, so the existence
            // check above won't treat it as complete on a later call.
            if (os != null)
                new File(path, fileName).delete();
        } finally {

            if (is != null) {

                try {
                    is.close();
                } catch (IOException e) {

                }
            }
            if (os != null) {

                try {
                    // Flushes before closing. Close errors are swallowed here so they can't
                    // replace the method's return value.
                    os.flush();
                    os.close();
                } catch (IOException e) {

                }
            }
        }

        return true;
    }
}
