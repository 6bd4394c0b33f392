package cn.melvetor.fuck.saas.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.Toast;

import java.text.SimpleDateFormat;

public final class CommonUtil {

    public static int schoolId = -1;
    public static String schoolName = "";
    public static String version = "4.3.0";
    public static String token = "";
    public static long lastActionTime;
    /**
     * One shared formatter in the device's default time zone; SimpleDateFormat keeps internal
     * state, so it must not format from several threads at once.
     */
    @SuppressLint("SimpleDateFormat")
    public static final SimpleDateFormat DATE_FORMAT =
            new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");

    public static void showToastRes(Context context, int resId) {
        showToast(context, context.getString(resId));
    }

    /**
     * Without a Looper, makeText throws; the fallback posts the toast to the main thread, so a
     * worker-thread caller returns at once.
     */
    public static void showToast(final Context context, final String text) {
        try {
            Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
        } catch (RuntimeException e) {
            // Called from a thread without a Looper
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    public static boolean isEmpty(CharSequence text) {
        return TextUtils.isEmpty(text);
    }
}
