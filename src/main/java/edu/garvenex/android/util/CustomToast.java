package edu.garvenex.android.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

/**
 * Toast con duración indicada en milisegundos.
 */
public class CustomToast {

    /**
     * Muestra el mensaje y lo cancela pasados millis milisegundos.
     */
    public static void showToast(Context context, int resId, int millis) {
        final Toast toast = Toast.makeText(context, resId,
                millis <= 2000 ? Toast.LENGTH_SHORT : Toast.LENGTH_LONG);
        toast.show();
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                toast.cancel();
            }
        }, millis);
    }
}
