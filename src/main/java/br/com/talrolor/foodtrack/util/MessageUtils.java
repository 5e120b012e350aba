package br.com.talrolor.foodtrack.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

public class MessageUtils {

    /**
     * Shows the message as a toast; it may be called from any thread, the toast is shown on the
     * main one.
     */
    public static void showMessage(final String message, final Context context) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(context, message, Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * The versionCode of the manifest.
     */
    public static int getAppVersion(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            throw new RuntimeException("Pacote não encontrado: " + e);
        }
    }
}
