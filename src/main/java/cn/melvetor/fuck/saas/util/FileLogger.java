/*
 * Appends text lines to log.txt in an app folder under /AppDev/ on external storage. log first
 * calls ensureDirectories to create both folder levels, then opens the file for append at a path
 * from buildPath. Any failure is printed and dropped, so callers never see an exception.
 */
package cn.melvetor.fuck.saas.util;

import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

/**
 * 保存日志文件.存储位置: 外部存储/AppDev/cn.melvetor.fuck.saas/log.txt .请在AndroidManifest.xml中添加储存权限(Storage权限)
 */
public class FileLogger {

    private static File getStorageRoot() {
        return Environment.getExternalStorageDirectory();
    }

    /**
     * Joins the parts with no separator, so each part carries its own slashes: root + "/AppDev/" +
     * folder + "/log.txt".
     */
    private static String buildPath(String... args) {
        StringBuffer stringBuffer = new StringBuffer();
        stringBuffer.append(getStorageRoot().toString());
        for (String arg : args) {
            stringBuffer.append(arg);
        }
        return stringBuffer.toString();
    }

    public static void log(String data) {
        try {
            if (ensureDirectories()) {
                try (OutputStream fileOutputStream =
                        new FileOutputStream(
                                buildPath(
                                        "/AppDev/", "cn.melvetor.fuck.saas", "/log.txt"),
                                true)) {
                    // Each call writes the data and then a newline.
                    fileOutputStream.write(data.getBytes("UTF-8"));
                    fileOutputStream.write("\n".getBytes("UTF-8"));
                    fileOutputStream.flush();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static boolean ensureDirectories() {
        try {
            File parent = new File(buildPath("/AppDev/"));
            File file = new File(buildPath("/AppDev/", "cn.melvetor.fuck.saas", "/"));
            if (!parent.exists()) {
                // mkdir creates one level only, so the parent must exist before the inner folder
                // is made.
                parent.mkdir();
            }
            if (!file.exists()) {
                file.mkdir();
            }
            // Existence is checked again because the mkdir results are ignored.
            return parent.exists() && file.exists();
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }
}
