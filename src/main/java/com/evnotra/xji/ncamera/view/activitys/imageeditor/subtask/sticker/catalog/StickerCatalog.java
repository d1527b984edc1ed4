package com.evnotra.xji.ncamera.view.activitys.imageeditor.subtask.sticker.catalog;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;

import com.evnotra.xji.ncamera.common.config.AppInitializer;
import com.evnotra.xji.ncamera.common.logging.Logger;
import com.evnotra.xji.ncamera.common.util.AppUtils;
import com.evnotra.xji.ncamera.model.datamanager.sticker.StickerLoader;
import com.evnotra.xji.ncamera.view.activitys.imageeditor.subtask.sticker.loader.ImageLoader;
import com.nhn.android.device.camera.CameraCallback;
import com.nhn.android.sticker.download.StickerDownloadListener;
import com.nhn.android.sticker.model.Sticker;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

/**
 * The sticker catalog: the categories the sticker server lists, each with two tab icons and a set
 * of stickers that is downloaded on request. All of it is kept in one folder: metadata.xml (the
 * list), version.txt, the tab icons, and the files of the downloaded sets. The list and the files
 * come from the server address AppInitializer.getStickersUrl(); file names in the list are
 * relative to it. The bundled list and icons are copied in first (init).
 * <pre>
 * &lt;stickers&gt;&lt;category name="animal" on="animal_on.png" off="animal_off.png"&gt;
 *   &lt;sticker name="animal_01" image="animal/animal_01.png" thumb="animal/animal_01_thum.png"/&gt;
 * &lt;/category&gt;&lt;/stickers&gt;
 * </pre>
 */
public final class StickerCatalog {
    static final String TAG = StickerCatalog.class.getSimpleName();

    /** Error code given to the download listener when a file cannot be fetched. */
    public static final int ERROR_NETWORK = 502;

    /** Guards loadFinished together with the waiting listeners. */
    public static final Object lock = new Object();
    public static final Object stateLock = lock;
    /** Held while the list is loaded and checked. */
    public static final Object listLock = new Object();

    /** Every category passed its check in the last load, so the catalog need not load again. */
    public volatile boolean isLoaded;
    /** The load has ended, whatever its outcome. */
    public volatile boolean loadFinished;

    private final File dir;
    private final ArrayList<Category> categories = new ArrayList<Category>();
    private final ArrayList<CameraCallback> listeners = new ArrayList<CameraCallback>();
    private volatile StickerDownloadListener downloadListener;
    private volatile boolean stopped;

    private static final class Category {
        String name;
        String on;
        String off;
        /** name, image file, thumbnail file of each sticker */
        final ArrayList<String[]> files = new ArrayList<String[]>();
        List<Sticker> stickers;
        int count;
    }

    public StickerCatalog(String path) {
        dir = new File(path);
    }

    /** Creates the folder and copies the bundled list and icons into it, once. */
    public void init() {
        dir.mkdirs();
        StickerLoader.copyStickers(dir.getAbsolutePath());
    }

    /** The whole load in one call: the list (from the server when online), then every check. */
    public void load(boolean online) {
        init();
        synchronized (listLock) {
            if (!(online && loadList(true))) {
                loadList(false);
            }
            boolean all = true;
            for (int i = 0; i < getCount(); i++) {
                all &= checkSticker(i);
            }
            isLoaded = all;
        }
        loadFinished = true;
    }

    /**
     * Reads the list. Online, the server's version is compared with the stored one first and a
     * newer list replaces the stored one. Returns false when the list cannot be had.
     */
    public boolean loadList(boolean online) {
        try {
            if (online) {
                String version = new String(fetch(AppInitializer.getStickersVersionUrl()), "UTF-8").trim();
                File versionFile = new File(dir, "version.txt");
                File metadata = new File(dir, "metadata.xml");
                if (!metadata.exists() || !versionFile.exists()
                        || !version.equals(new String(read(versionFile), "UTF-8").trim())) {
                    write(metadata, fetch(AppInitializer.getStickersUrl()));
                    write(versionFile, version.getBytes("UTF-8"));
                }
            }
            ArrayList<Category> list = parse(new File(dir, "metadata.xml"));
            synchronized (categories) {
                categories.clear();
                categories.addAll(list);
            }
            return true;
        } catch (Exception e) {
            Logger.debug(TAG, "sticker list not loaded: " + e);
            return false;
        }
    }

    private static ArrayList<Category> parse(File file) throws Exception {
        ArrayList<Category> list = new ArrayList<Category>();
        NodeList nodes = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(file)
                .getElementsByTagName("category");
        for (int i = 0; i < nodes.getLength(); i++) {
            Element element = (Element) nodes.item(i);
            Category category = new Category();
            category.name = element.getAttribute("name");
            category.on = element.getAttribute("on");
            category.off = element.getAttribute("off");
            NodeList stickers = element.getElementsByTagName("sticker");
            for (int k = 0; k < stickers.getLength(); k++) {
                Element sticker = (Element) stickers.item(k);
                category.files.add(new String[] { sticker.getAttribute("name"),
                        sticker.getAttribute("image"), sticker.getAttribute("thumb") });
            }
            list.add(category);
        }
        return list;
    }

    /**
     * Makes sure the category's two tab icons are here, fetching missing ones, and loads its
     * stickers when the set was downloaded before. False when an icon is missing.
     */
    public boolean checkSticker(int index) {
        Category category = category(index);
        if (category == null || !ensure(category.on) || !ensure(category.off)) {
            return false;
        }
        if (category.stickers == null && isDownloaded(category)) {
            loadCategory(index);
            category.count = category.stickers.size();
        }
        return true;
    }

    private boolean ensure(String name) {
        File file = new File(dir, name);
        if (file.exists()) {
            return true;
        }
        try {
            write(file, fetch(resolve(name)));
            return true;
        } catch (IOException e) {
            Logger.debug(TAG, "sticker file not fetched: " + name + " " + e);
            return false;
        }
    }

    private boolean isDownloaded(Category category) {
        for (String[] sticker : category.files) {
            if (!new File(dir, sticker[1]).exists() || !new File(dir, sticker[2]).exists()) {
                return false;
            }
        }
        return !category.files.isEmpty();
    }

    public void onAllLoaded() {
        isLoaded = true;
    }

    public void addOnLoadedListener(CameraCallback callback) {
        synchronized (listeners) {
            listeners.add(callback);
        }
    }

    /** Tells the waiting listeners, on the main thread, that the load has ended. */
    public void notifyListeners() {
        final ArrayList<CameraCallback> waiting;
        synchronized (listeners) {
            waiting = new ArrayList<CameraCallback>(listeners);
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                for (CameraCallback callback : waiting) {
                    callback.onComplete();
                }
            }
        });
    }

    /** Drops the listeners once they have been told. */
    public void cleanUp() {
        synchronized (listeners) {
            listeners.clear();
        }
    }

    public int getCount() {
        synchronized (categories) {
            return categories.size();
        }
    }

    private Category category(int index) {
        synchronized (categories) {
            return index >= 0 && index < categories.size() ? categories.get(index) : null;
        }
    }

    public int indexOf(String name) {
        synchronized (categories) {
            for (int i = 0; i < categories.size(); i++) {
                if (categories.get(i).name.equals(name)) {
                    return i;
                }
            }
        }
        return -1;
    }

    public String getStickerName(int index) {
        Category category = category(index);
        return category == null ? null : category.name;
    }

    /** The category's tab icon: the "on" one, or with off set the "off" one; null if missing. */
    public Drawable getThumbnail(int index, boolean off) {
        Category category = category(index);
        if (category == null) {
            return null;
        }
        File file = new File(dir, off ? category.off : category.on);
        return file.exists() ? Drawable.createFromPath(file.getPath()) : null;
    }

    /** True for a category whose set has not been downloaded yet. */
    public boolean hasItem(int index) {
        Category category = category(index);
        return category != null && category.count == 0;
    }

    public void setDownloadListener(StickerDownloadListener listener) {
        downloadListener = listener;
    }

    /** Asks a download still running to stop before its next file. */
    public void stop() {
        stopped = true;
    }

    public void cancelPending() {
        stop();
    }

    public boolean prepareDownload(int index) {
        stopped = false;
        return category(index) != null;
    }

    /**
     * Fetches the set's images and thumbnails that are not here yet, telling the listener the
     * progress. False when stopped or when a file cannot be fetched.
     */
    public boolean downloadCategory(int index) {
        Category category = category(index);
        StickerDownloadListener listener = downloadListener;
        if (listener != null) {
            listener.onDownloadStarted();
        }
        int total = category.files.size() * 2;
        int done = 0;
        try {
            for (String[] sticker : category.files) {
                for (int k = 1; k <= 2; k++) {
                    if (stopped) {
                        return false;
                    }
                    File file = new File(dir, sticker[k]);
                    if (!file.exists()) {
                        write(file, fetch(resolve(sticker[k])));
                    }
                    listener = downloadListener;
                    if (listener != null) {
                        listener.onDownloadProgress(++done, total);
                    }
                }
            }
            return true;
        } catch (IOException e) {
            Logger.debug(TAG, "sticker set not downloaded: " + category.name + " " + e);
            listener = downloadListener;
            if (listener != null) {
                listener.onDownloadFailed(ERROR_NETWORK);
            }
            return false;
        }
    }

    /** Lists the set's stickers whose files are here. */
    public void loadCategory(int index) {
        Category category = category(index);
        ArrayList<Sticker> stickers = new ArrayList<Sticker>();
        for (String[] sticker : category.files) {
            File image = new File(dir, sticker[1]);
            if (image.exists()) {
                stickers.add(new Sticker(sticker[0], image.getAbsolutePath(),
                        new File(dir, sticker[2]).getAbsolutePath()));
            }
        }
        category.stickers = stickers;
    }

    public List<Sticker> getStickerList(int index) {
        Category category = category(index);
        return category == null ? null : category.stickers;
    }

    public void setStickerCount(int index, int count) {
        Category category = category(index);
        if (category != null) {
            category.count = count;
        }
    }

    /** Ends a download: the next one starts with no stop request and no listener. */
    public void finishDownload() {
        stopped = false;
        downloadListener = null;
    }

    /** Decodes a downloaded sticker's image by its name; null for a name no loaded set has. */
    public Bitmap loadBitmap(String stickerName) {
        synchronized (categories) {
            for (Category category : categories) {
                if (category.stickers == null) {
                    continue;
                }
                for (Sticker sticker : category.stickers) {
                    if (sticker.getStickerName().equals(stickerName)) {
                        return ImageLoader.decode(sticker.getImagePath());
                    }
                }
            }
        }
        return null;
    }

    private static String resolve(String name) throws IOException {
        String base = AppInitializer.getStickersUrl();
        if (base == null) {
            throw new IOException("no sticker server address");
        }
        return new URL(new URL(base), name).toString();
    }

    private static byte[] fetch(String address) throws IOException {
        if (address == null) {
            throw new IOException("no sticker server address");
        }
        HttpURLConnection connection = (HttpURLConnection) new URL(address).openConnection();
        try {
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + connection.getResponseCode() + " for " + address);
            }
            return readAll(connection.getInputStream());
        } finally {
            connection.disconnect();
        }
    }

    private static byte[] read(File file) throws IOException {
        return readAll(new FileInputStream(file));
    }

    private static byte[] readAll(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int count;
            while ((count = in.read(buffer)) != -1) {
                out.write(buffer, 0, count);
            }
            return out.toByteArray();
        } finally {
            in.close();
        }
    }

    private static void write(File file, byte[] data) throws IOException {
        file.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(file);
        boolean done = false;
        try {
            out.write(data);
            out.close();
            done = true;
        } finally {
            if (!done) {
                AppUtils.closeQuietly(out);
                file.delete();
            }
        }
    }
}
