/*
 * Robolectric tests for expiry notifications. They check that the setting in MainActivity's
 * side-menu dialog registers the current Firebase token with every stored inventory, or
 * unregisters it. They also check that creating, importing and annulling inventories keep the
 * server's list for that token in step, that a token refresh resends everything, and that a push
 * message posts a notification that opens MainActivity. The expected state is read back from
 * `servidor`: seguidos() gives the codes the server links to the token, and codigos() gives the
 * local inventories. rechazarFirma() makes the server reject the next signature, so each failure
 * path can be tested.
 */
package edu.garvenex.aplicmult.tfm.medicamentario.android;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.design.widget.TextInputLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.widget.CheckBox;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.RemoteMessage;

import edu.garvenex.aplicmult.tfm.medicamentario.android.activity.DetalleInventarioActivity;
import edu.garvenex.aplicmult.tfm.medicamentario.android.activity.ListadoMedicamentosActivity;
import edu.garvenex.aplicmult.tfm.medicamentario.android.activity.MainActivity;
import edu.garvenex.aplicmult.tfm.medicamentario.android.model.Inventario;
import edu.garvenex.aplicmult.tfm.medicamentario.android.notification.NotificacionesInstanceIDService;
import edu.garvenex.aplicmult.tfm.medicamentario.android.notification.NotificacionesMessagingService;
import edu.garvenex.aplicmult.tfm.medicamentario.android.rest.RegistrarInventarioRequest;
import edu.garvenex.aplicmult.tfm.medicamentario.restws.client.beans.RespuestaBean;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.UUID;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class NotificacionesTest extends PruebaApp {

    /**
     * Boolean preference keys: NOTIFS holds the notification setting, and PENDIENTE marks a token
     * refresh that has not yet been sent.
     */
    private static final String NOTIFS = AppMedicamentario.NOTIFICACIONES_CAD;
    private static final String PENDIENTE = AppMedicamentario.TOKEN_NEEDS_REFRESHING;

    /**
     * Set by the listener of the registration request in the import step; it stays null until the
     * response arrives, which esperar polls for.
     */
    private RespuestaBean respuesta;

    @Test
    public void elAjusteRegistraYDaDeBajaElTokenConLosInventarios() throws Exception {
        // Fresh random codes, so the expected lists hold only this test's inventories.
        String a = codigo(), b = codigo();
        guardarInventario(a, "CASA", null);
        guardarInventario(b, "VIAJE", null);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();

        AlertDialog d = abrirAjuste(main);
        CheckBox casilla = d.findViewById(R.id.notificaciones_cad);
        // Starts unchecked because this test never saved NOTIFS as true.
        assertFalse(casilla.isChecked());
        casilla.performClick();
        aceptar(d);
        // Registration is asynchronous: right after accepting, at least one Volley request is
        // still pending, so the result is polled instead of asserted.
        assertTrue(peticionesEnCurso() > 0);
        esperar(() -> seguidos().equals(List.of(a, b)) && app().getBooleanFromSharedPreferences(NOTIFS));

        // Sin cambiar la casilla no se envía nada.
        guardarInventario(codigo(), "OTRO", null);
        // Reopening shows the saved checked state, and accepting it unchanged sends zero requests,
        // so the third inventory is never added to the token.
        d = abrirAjuste(main);
        assertTrue(((CheckBox) d.findViewById(R.id.notificaciones_cad)).isChecked());
        aceptar(d);
        assertEquals(0, peticionesEnCurso());
        assertEquals(List.of(a, b), seguidos());

        // Unchecking this time must empty the token's list and clear NOTIFS.
        d = abrirAjuste(main);
        d.findViewById(R.id.notificaciones_cad).performClick();
        aceptar(d);
        esperar(() -> seguidos().isEmpty() && !app().getBooleanFromSharedPreferences(NOTIFS));
    }

    @Test
    public void siElServidorRechazaElAjusteSeRestaura() throws Exception {
        String a = codigo();
        guardarInventario(a, "CASA", null);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();

        AlertDialog d = abrirAjuste(main);
        d.findViewById(R.id.notificaciones_cad).performClick();
        // The positive click runs inside rechazarFirma, so the server refuses it; the preference,
        // the followed list and the checkbox must all stay off.
        rechazarFirma(() -> d.getButton(DialogInterface.BUTTON_POSITIVE).performClick());
        esperar(() -> toast(R.string.mensaje_notificaciones_error_registro_nots));
        assertFalse(app().getBooleanFromSharedPreferences(NOTIFS));
        assertFalse(seguidos().contains(a));
        assertFalse(((CheckBox) abrirAjuste(main).findViewById(R.id.notificaciones_cad)).isChecked());
    }

    @Test
    public void registrarImportarYAnularActualizanLosInventariosDelToken() throws Exception {
        String a = codigo();
        guardarInventario(a, "CASA", null);
        // The setting is on before MainActivity starts, so each inventory created or imported
        // later must be added to the token's list.
        app().saveBooleanToSharedPreferences(NOTIFS, true);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();

        // Alta desde el botón flotante.
        main.findViewById(R.id.fab).performClick();
        DetalleInventarioActivity det = Robolectric.buildActivity(DetalleInventarioActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        String nombre = "NOTIF " + a;
        ((TextInputLayout) det.findViewById(R.id.nombreInventario)).getEditText().setText(nombre);
        det.findViewById(R.id.fab).performClick();
        esperar(det::isFinishing);
        // Index 1 because the new inventory is stored after `a`.
        String nuevo = codigos(main).get(1);
        assertEquals(List.of(a, nuevo), seguidos());

        // Importación desde el menú de un inventario importable de otro dispositivo.
        VolleyManager.getInstance(main).addToRequestQueue(new RegistrarInventarioRequest("AJENO", "",
                new ArrayList<>(), true, "CLAVE1", null, null, new Date(), r -> respuesta = r, null));
        // The request above puts an inventory on the server under key CLAVE1 without storing it
        // locally; waiting for `respuesta` yields its code to import.
        esperar(() -> respuesta != null);
        String imp = respuesta.getInventario().getCodigo();
        shadowOf(main).clickMenuItem(R.id.action_import);
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        ((TextInputLayout) d.findViewById(R.id.codigo)).getEditText().setText(imp);
        ((TextInputLayout) d.findViewById(R.id.clave)).getEditText().setText("CLAVE1");
        aceptar(d);
        // Import succeeds once three inventories exist locally, and the imported code is appended
        // to the token's list.
        esperar(() -> codigos(main).size() == 3);
        assertEquals(List.of(a, nuevo, imp), seguidos());

        // Anular el nuevo: si el servidor lo rechaza se conserva; si lo acepta, se borra.
        avanzar(100);
        // The card is found by its displayed name, because its position among the children isn't
        // assumed.
        RecyclerView lista = main.findViewById(R.id.recycler_view);
        for (int i = 0; i < lista.getChildCount(); i++) {
            if (nombre.equals(((TextView) lista.getChildAt(i).findViewById(R.id.cardTextView1)).getText().toString())) {
                lista.getChildAt(i).performClick();
            }
        }
        ListadoMedicamentosActivity listado = Robolectric.buildActivity(ListadoMedicamentosActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        SwipeRefreshLayout swipe = listado.findViewById(R.id.swipe_container);
        // Waits for the first refresh to end before using the menu.
        esperar(() -> !swipe.isRefreshing());
        shadowOf(listado).clickMenuItem(R.id.action_delete);
        AlertDialog confirmar = ShadowAlertDialog.getLatestAlertDialog();
        // With the signature rejected, the error toast shows, the activity stays open and no local
        // inventory is removed.
        rechazarFirma(() -> confirmar.getButton(DialogInterface.BUTTON_POSITIVE).performClick());
        esperar(() -> toast(R.string.mensaje_error_borrar_inventario));
        assertFalse(listado.isFinishing());
        assertEquals(List.of(a, nuevo, imp), codigos(main));

        shadowOf(listado).clickMenuItem(R.id.action_delete);
        // Holding `servidor` while accepting keeps the server from answering, so the count is
        // still 3 at that moment: local deletion waits for the server to accept.
        synchronized (servidor) {
            aceptar(ShadowAlertDialog.getLatestAlertDialog());
            assertEquals(3, codigos(main).size());
        }
        esperar(listado::isFinishing);
        assertTrue(toast(R.string.mensaje_ok_anulacion_inventario));
        assertEquals(List.of(a, imp), codigos(main));
        assertEquals(List.of(a, imp), seguidos());
    }

    @Test
    public void laRenovacionDelTokenEnviaTodosLosInventarios() throws Exception {
        String a = codigo(), b = codigo();
        guardarInventario(a, "CASA", null);
        AppMedicamentario app = app();
        app.saveBooleanToSharedPreferences(NOTIFS, true);
        // Marking the refresh as pending lets the test check that onTokenRefresh sends every
        // inventory and then clears the flag.
        app.saveBooleanToSharedPreferences(PENDIENTE, true);

        Robolectric.setupService(NotificacionesInstanceIDService.class).onTokenRefresh();
        esperar(() -> seguidos().equals(List.of(a)) && !app.getBooleanFromSharedPreferences(PENDIENTE));

        // Un arranque con la renovación pendiente la envía.
        guardarInventario(b, "VIAJE", null);
        app.saveBooleanToSharedPreferences(PENDIENTE, true);
        // Calling onCreate again acts as an app launch; with the flag set, it resends the list,
        // which now includes `b`.
        app.onCreate();
        esperar(() -> seguidos().equals(List.of(a, b)) && !app.getBooleanFromSharedPreferences(PENDIENTE));

        // Si el servidor la rechaza, queda pendiente.
        rechazarFirma(() -> Robolectric.setupService(NotificacionesInstanceIDService.class).onTokenRefresh());
        // After a rejected refresh, the flag must be set again so that a later launch retries.
        esperar(() -> app.getBooleanFromSharedPreferences(PENDIENTE));
    }

    @Test
    public void unMensajePushMuestraUnaNotificacionQueAbreLaApp() {
        Context app = app();
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        String canal = texto(R.string.default_notification_channel_id);
        // The channel must already exist after application startup, before any message arrives.
        assertNotNull(nm.getNotificationChannel(canal));
        NotificacionesMessagingService servicio = Robolectric.setupService(NotificacionesMessagingService.class);

        // A message without a notification part posts nothing, so get(0) below can only be the
        // second message's notification.
        servicio.onMessageReceived(new RemoteMessage(null));
        assertEquals(0, shadowOf(nm).size());
        servicio.onMessageReceived(new RemoteMessage(new RemoteMessage.Notification(
                "Medicamentos caducados", "Revise el botiquín", Constantes.FCM_ACTION_CLICK_INTENT)));

        Notification n = shadowOf(nm).getAllNotifications().get(0);
        assertEquals(canal, n.getChannelId());
        assertEquals("Medicamentos caducados", n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("Revise el botiquín", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // The content intent carries the click action Constantes.FCM_ACTION_CLICK_INTENT and must
        // resolve, through the package manager, to MainActivity.
        Intent abrir = shadowOf(n.contentIntent).getSavedIntent();
        ResolveInfo destino = app.getPackageManager().resolveActivity(abrir, 0);
        assertEquals(MainActivity.class.getName(), destino.activityInfo.name);
    }

    private static AppMedicamentario app() {
        return (AppMedicamentario) RuntimeEnvironment.getApplication();
    }

    private static String codigo() {
        // The first 8 characters of a UUID end just before its first hyphen, so the result is 8
        // uppercase hex characters, e.g. "3F2A9C1B".
        return UUID.randomUUID().toString().substring(0, 8).toUpperCase();
    }

    private static List<String> seguidos() {
        // Asserts compare this list with List.of(...), so both the order and duplicates matter.
        return servidor.inventariosDelToken(FirebaseInstanceId.getInstance().getToken());
    }

    private static List<String> codigos(Context context) {
        List<String> codigos = new ArrayList<>();
        // The tests rely on findAll order, for example index 1 being the second inventory saved.
        for (Inventario inv : Inventario.findAll(context)) {
            codigos.add(inv.getCodigo());
        }
        return codigos;
    }

    /** "Notificaciones" del menú lateral: el diálogo se abre pasados 200 ms. */
    private static AlertDialog abrirAjuste(MainActivity main) {
        ((NavigationView) main.findViewById(R.id.navigation)).getMenu()
                .performIdentifierAction(R.id.action_notifications, 0);
        // 300 ms covers the 200 ms delay before the dialog opens.
        avanzar(300);
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private static void aceptar(AlertDialog d) {
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Advancing by zero lets handlers queued by the click run before the caller checks
        // results.
        avanzar(0);
    }

    /** Peticiones de Volley aún sin terminar. */
    private static int peticionesEnCurso() throws Exception {
        // Reads VolleyManager's private queue through reflection, because it is not otherwise
        // exposed.
        Field cola = VolleyManager.class.getDeclaredField("mRequestQueue");
        cola.setAccessible(true);
        int[] n = {0};
        ((RequestQueue) cola.get(VolleyManager.getInstance(null))).cancelAll(r -> ++n[0] < 0);
        return n[0];
    }

    /**
     * Hace la acción y, cuando la app ya tiene su token de sesión pero aún no ha firmado (la respuesta
     * espera en el hilo principal), el mismo dispositivo pide otro: el servidor rechaza la firma ("-1").
     * Mientras se hace la acción se retiene el servidor para que la sesión no llegue antes.
     */
    private static void rechazarFirma(Runnable accion) throws Exception {
        synchronized (servidor) {
            accion.run();
            avanzar(0);
        }
        // Fails after 20 s if the session response never reaches the main thread.
        long limite = System.currentTimeMillis() + 20000;
        // Waits until the main looper has queued work, meaning the session token has arrived but
        // the signature has not been sent yet.
        while (shadowOf(Looper.getMainLooper()).isIdle()) {
            assertTrue(System.currentTimeMillis() < limite);
            Thread.sleep(10);
        }
        // Asking for a new session token for the same uuid, the current Firebase token, makes the
        // server reject the pending signature, as the comment above describes; the request itself
        // must return HTTP 200.
        HttpURLConnection c = (HttpURLConnection) new URL(Constantes.BASE_URL + Constantes.SERVICE_NAME
                + Constantes.DEVICE_SESSION_TOKEN_METHOD).openConnection();
        c.setDoOutput(true);
        c.getOutputStream().write(("uuid=" + FirebaseInstanceId.getInstance().getToken()).getBytes());
        assertEquals(200, c.getResponseCode());
    }
}
