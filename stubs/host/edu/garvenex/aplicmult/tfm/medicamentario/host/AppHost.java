/*
 * Sustituto del host Android (no se reconstruye Android): arranca Medicamentario en Robolectric a
 * partir de su manifiesto, primero la Application y después la actividad lanzadora, e imprime lo
 * que muestra la pantalla principal: su título y los inventarios, o el mensaje de lista vacía.
 * Confía en el certificado autofirmado del sustituto del servicio REST (stubs/server).
 */
package edu.garvenex.aplicmult.tfm.medicamentario.host;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import edu.garvenex.aplicmult.tfm.medicamentario.android.R;
import edu.garvenex.aplicmult.tfm.medicamentario.stub.MedicamentarioRESTService;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import javax.net.ssl.HttpsURLConnection;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AppHost {

    public static void main(String[] args) throws Exception {
        System.setProperty("robolectric.usePreinstrumentedJars", "false");
        HttpsURLConnection.setDefaultSSLSocketFactory(MedicamentarioRESTService.contextoTls().getSocketFactory());
        Result result = JUnitCore.runClasses(AppHost.class);
        for (Failure failure : result.getFailures()) {
            System.err.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void arrancar() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        Intent lanzadora = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Class<? extends Activity> clase = Class.forName(lanzadora.getComponent().getClassName()).asSubclass(Activity.class);
        Activity actividad = Robolectric.buildActivity(clase, lanzadora).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        System.out.println("== " + ((AppCompatActivity) actividad).getSupportActionBar().getTitle() + " ==");
        if (actividad.findViewById(R.id.empty_view).getVisibility() == View.VISIBLE) {
            System.out.println(((TextView) actividad.findViewById(R.id.empty_view_text)).getText());
        }
        RecyclerView lista = actividad.findViewById(R.id.recycler_view);
        for (int i = 0; i < lista.getChildCount(); i++) {
            View fila = lista.getChildAt(i);
            System.out.println("- " + ((TextView) fila.findViewById(R.id.cardTextView1)).getText()
                    + " | " + ((TextView) fila.findViewById(R.id.cardTextView2)).getText());
        }
    }
}
