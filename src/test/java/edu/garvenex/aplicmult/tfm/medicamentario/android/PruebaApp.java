package edu.garvenex.aplicmult.tfm.medicamentario.android;

import android.content.ContentValues;
import android.os.Looper;

import com.android.volley.RequestQueue;

import edu.garvenex.aplicmult.tfm.medicamentario.android.contentprovider.InventariosRegistradosContentProvider;
import edu.garvenex.aplicmult.tfm.medicamentario.stub.MedicamentarioRESTService;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.net.URI;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Base de las pruebas: arranca una vez el sustituto del servicio REST en el puerto de
 * Constantes.BASE_URL (lo fija pom.xml) y da una cola de Volley nueva a cada prueba.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class PruebaApp {

    protected static MedicamentarioRESTService servidor;

    @Before
    public void prepararApp() throws Exception {
        if (servidor == null) {
            servidor = MedicamentarioRESTService.start(URI.create(Constantes.BASE_URL).getPort());
        }
        Field instancia = VolleyManager.class.getDeclaredField("mInstance");
        instancia.setAccessible(true);
        Object anterior = instancia.get(null);
        if (anterior != null) {
            Field cola = VolleyManager.class.getDeclaredField("mRequestQueue");
            cola.setAccessible(true);
            ((RequestQueue) cola.get(anterior)).stop();
            instancia.set(null, null);
        }
    }

    /** Procesa el hilo principal, por donde Volley entrega las respuestas, hasta que se cumpla la condición. */
    protected static void esperar(BooleanSupplier condicion) throws InterruptedException {
        long limite = System.currentTimeMillis() + 20000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condicion.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > limite) {
                fail("La condición no se cumplió a tiempo");
            }
            Thread.sleep(20);
        }
    }

    /** Avanza el reloj del hilo principal (los retardos del menú lateral). */
    protected static void avanzar(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    protected static String texto(int resId) {
        return RuntimeEnvironment.getApplication().getString(resId);
    }

    protected static boolean toast(int resId) {
        return texto(resId).equals(ShadowToast.getTextOfLatestToast());
    }

    /** Guarda un inventario en el dispositivo a través del content provider, como hace la app. */
    protected static void guardarInventario(String codigo, String nombre, String pin) {
        ContentValues values = new ContentValues();
        values.put("codigo", codigo);
        values.put("nombre", nombre);
        values.put("descripcion", "");
        values.put("pin", pin);
        values.put("fecha", "2026-01-01");
        RuntimeEnvironment.getApplication().getContentResolver()
                .insert(InventariosRegistradosContentProvider.CONTENT_URI, values);
    }
}
