/*
 * File-system helpers on plain path strings: existence and size checks, directory creation,
 * copying a file and then deleting its source, name and extension parsing, one-level deletion and
 * external storage queries. findExternalSdCardPath is the one multi-step flow: it takes vold mount
 * points from /proc/mounts, keeps those also listed in /system/etc/vold.fstab, then drops missing,
 * blacklisted, primary-storage and tiny ones. Read failures in the two parsers are printed and
 * give a shorter list rather than an exception, so the search sees fewer candidates. The helpers
 * keep no state.
 */
package com.evnotra.xji.ncamera.common.util;

import android.os.Environment;
import android.os.StatFs;

import com.evnotra.xji.ncamera.common.logging.Logger;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;

public class FileUtils {
    private static final String TAG = FileUtils.class.getSimpleName();

    public static boolean fileExists(String path) {
        File toFile = new File(path);
        return toFile.exists();
    }

    public static void ensureDirectory(String destDir) {
        if (destDir != null) {
            File file = new File(destDir);
            if (!file.exists()) {
                // The mkdirs result is ignored here; createDirectory is the variant that reports
                // it.
                file.mkdirs();
                Logger.debug(TAG, "makeDirectorys - " + destDir);
            }
        }
    }

    public static boolean createDirectory(String path) {
        if (path == null) {
            return false;
        } else {
            File destDir = new File(path);
            if (!destDir.exists()) {
                return destDir.mkdirs();
            } else {
                // This is also true when the path already exists as a regular file, since only
                // exists() is checked.
                return true;
            }
        }
    }

    /**
     * 파일원천주소에서 목적파일주소로 파일을 복제한다.<br>
     * 복제후 원천파일을 지운다.
     *
     * @param srcFile 원천파일의 이름
     * @param dstFile 목적파일의 이름
     */
    public static void copyFile(String srcFile, String dstFile) {
        File fromFile = new File(srcFile);
        if (fromFile.exists()) {
            File toFile = new File(dstFile);
            FileInputStream inBuf = null;
            FileOutputStream outBuf = null;
            byte[] buf = new byte[1024];
            boolean copied = false;
            try {
                if (toFile.exists()) {
                    // An existing destination is replaced: it is deleted and recreated empty
                    // before copying.
                    toFile.delete();
                }
                toFile.createNewFile();

                inBuf = new FileInputStream(fromFile);
                outBuf = new FileOutputStream(toFile);
                int count = 0;
                while ((count = inBuf.read(buf)) > 0) {
                    outBuf.write(buf, 0, count);
                }
                copied = true;
            } catch (FileNotFoundException fe) {
                Logger.info(TAG, fe.toString());
            } catch (IOException ie) {
                Logger.info(TAG, ie.toString());
            } finally {
                if (outBuf != null) {
                    try {
                        outBuf.flush();
                        outBuf.close();
                    } catch (IOException ie) {
                        // A failure while flushing or closing the output clears copied, so the
                        // source file is kept.
                        copied = false;
                        Logger.info(TAG, ie.toString());
                    }
                }
                if (inBuf != null) {
                    try {
                        inBuf.close();
                    } catch (IOException ie) {
                        Logger.info(TAG, ie.toString());
                    }
                }
            }

            // The source is deleted only after a complete copy and both streams have been closed.
            if (copied) {
                fromFile.delete();
            }
        }
    }

    /**
     * 파일의 부모 디렉토리가 없으면 생성한다. 생성하지 못하면 IllegalStateException을 던진다.
     *
     * @param filePath 작업할 파일 경로
     */
    public static void ensureParentDirectory(String filePath) {
        File parentDirectory = new File(filePath).getParentFile();
        // exists() is checked first because mkdirs returns false for a directory that is already
        // there.
        if (!parentDirectory.exists() && !parentDirectory.mkdirs()) {
            throw new IllegalStateException("Couldn't create dir: " + parentDirectory);
        }
    }

    public static boolean isExternalStorageMounted() {
        return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
    }


    /**
     * 외부저장기억공간 아래의 절대등록소를 돌려준다.
     *
     * @return 외부저장기억공간 아래의 절대등록소를 돌려준다.
     */
    public static File getExternalStorageDirectory() {
        return Environment.getExternalStorageDirectory();
    }

    @SuppressWarnings("deprecation")
    public static long getExternalStorageFreeSpace() {
        StatFs stat = new StatFs(Environment.getExternalStorageDirectory().toString());
        // The cast to long comes before the multiply, so the product cannot overflow int:
        // 4096-byte blocks × 1,000,000 free blocks is 4,096,000,000, above the int maximum of
        // 2,147,483,647.
        return (long) stat.getBlockSize() * stat.getFreeBlocks();
    }

    /**
     * 파일크기를 얻는다.
     *
     * @param path 파일주소
     * @return 파일크기
     */
    public static long getFileSize(String path) {
        long size = 0;

        File file = new File(path);

        if (file != null && file.exists()) {
            // A missing file and an empty file both give 0.
            size = file.length();
        }
        return size;
    }


    public static String getFileName(String path) {
        // This returns the text after the last slash: "a/b/c.jpg" gives "c.jpg", a path with no
        // slash comes back whole since -1 + 1 is 0, a trailing slash gives "", and null gives "".
        return (path == null) ? "" : (path.substring(path.lastIndexOf("/") + 1, path.length()));
    }

    public static void deleteFileOrDirectory(String path) {
        try {
            File file = new File(path);

            // 디렉토리인 경우
            if (file.isDirectory()) {
                // Only direct children are removed; File.delete fails on a non-empty subdirectory,
                // and the delete of this directory then fails too because it is not empty.
                File[] fileList = file.listFiles();
                if (fileList != null && fileList.length > 0) {
                    // 디렉토리 바로 아래의 파일들을 지운다.
                    for (File tmpFile : fileList) {
                        tmpFile.delete();
                    }
                }
            }
            // 파일인 경우는 곧바로 지운다.
            file.delete();
        } catch (Exception e) {
            // A failed File.delete returns false instead of throwing, so only exceptions reach
            // this print.
            e.printStackTrace();
        }
    }

    @SuppressWarnings("unused")
    public static String getFileExtension(String fileName) {
        String extension = null;
        try {
            if (fileName != null) {
                fileName = fileName.toLowerCase();
                // The name is lowercased and the text after its last dot taken: "Photo.JPG" gives
                // "jpg", "name." gives "", and a name with no dot gives null.
                int dotIndex = fileName.lastIndexOf(".");
                if (dotIndex != -1) {
                    extension = fileName.substring(dotIndex + 1);
                }
            }
        } catch (Exception e) {
        }

        return extension;
    }

    @SuppressWarnings("deprecation")
    public static String findExternalSdCardPath() {
        List<String> mountMediaPaths = readMountPoints();
        List<String> vildStorageMountPaths = readVoldFstabPaths();

        for (int i = 0; i < mountMediaPaths.size(); i++) {
            String mount = mountMediaPaths.get(i);

            // remove(i--) steps the index back, so the element that moves into slot i is checked
            // next.
            if (!vildStorageMountPaths.contains(mount)) {
                mountMediaPaths.remove(i--);
                continue;
            }

            File root = new File(mount);

            if (!(root.exists() && root.isDirectory())) {
                mountMediaPaths.remove(i--);
                continue;
            }

            if (!isUsableStoragePath(mount)) {
                mountMediaPaths.remove(i--);
                continue;
            }

            StatFs stats = new StatFs(mount);
            // Mounts with fewer than 1,048,576 bytes in total are dropped; the block size is
            // widened to long before the multiply.
            long totalSize = (long) stats.getBlockSize() * stats.getBlockCount();
            if (totalSize < 1048576)
                mountMediaPaths.remove(i--);
        }

        // 정확하게 한개만 있는 경우만 옳바른것으로 안다.
        if (mountMediaPaths.size() == 1)
            return mountMediaPaths.get(0);

        return null;
    }

    private static List<String> readMountPoints() {
        List<String> mounts = new ArrayList<String>();
        Scanner scanner = null;
        try {
            scanner = new Scanner(new File("/proc/mounts"));
            while (scanner.hasNext()) {
                String line = scanner.nextLine();
                if (line.startsWith("/dev/block/vold/")) {
                    String[] lineElements = line.split("[ \t]+");
                    // The second whitespace-separated field is the mount point, so
                    // "/dev/block/vold/x /mnt/ext vfat rw" yields "/mnt/ext".
                    String mountPoint = lineElements[1];

                    mounts.add(mountPoint);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (scanner != null) {
                scanner.close();
            }
        }
        return mounts;
    }

    private static List<String> readVoldFstabPaths() {
        List<String> paths = new ArrayList<String>();
        Scanner scanner = null;
        try {
            scanner = new Scanner(new File("/system/etc/vold.fstab"));
            while (scanner.hasNext()) {
                String line = scanner.nextLine();
                if (line.startsWith("dev_mount")) {
                    String[] lineElements = line.split("[ \t]+");
                    // The third field is the mount point, cut at its first colon, so
                    // "/mnt/ext:auto" becomes "/mnt/ext".
                    String mountPoint = lineElements[2];
                    if (mountPoint.contains(":")) {
                        mountPoint = mountPoint.substring(0, mountPoint.indexOf(":"));
                    }

                    paths.add(mountPoint);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (scanner != null) {
                scanner.close();
            }
        }
        return paths;
    }

    private static boolean isUsableStoragePath(String path) {
        boolean isUsable = true;

        // Blacklist some paths
        String[] blacklist = new String[]{"/dev", "/mnt/asec",
                "/mnt/obb", "/system",
                "/data", "/cache",
                "/efs", "/firmware"};

        for (String dirname : blacklist) {
            // contains matches anywhere in the path, so "/storage/data1" is rejected by "/data"
            // and "/mnt/ext/system" by "/system".
            if (path.contains(dirname))
                return false;
        }

        // The primary external storage itself is not counted.
        File primaryExternalStorage = Environment.getExternalStorageDirectory();
        String defaultPrimaryExternalPath = primaryExternalStorage.getAbsolutePath();
        // The comparison is exact text, so the same directory written with a trailing slash is not
        // excluded.
        if (defaultPrimaryExternalPath.equals(path)) {
            isUsable = false;
        }

        return isUsable;
    }

}
