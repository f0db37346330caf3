/*
 * End-to-end Robolectric tests of the inventory flows against the server, reached through the
 * app's Volley queue. The flows are creating an inventory from the main screen, importing one by
 * code and PIN, opening an empty one, editing, removing one from the device, and the server's
 * check of request signatures. registrar creates inventories on the server and detallar reads them
 * back. Both go through enviar, which queues a request on VolleyManager's single queue and waits
 * for a reply or an error. Robolectric does not launch started activities on its own, so each next
 * screen is built from the Intent the previous one fired.
 */
package edu.garvenex.aplicmult.tfm.medicamentario.android;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.design.widget.TextInputLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;

import edu.garvenex.aplicmult.tfm.medicamentario.android.activity.DetalleInventarioActivity;
import edu.garvenex.aplicmult.tfm.medicamentario.android.activity.ListadoMedicamentosActivity;
import edu.garvenex.aplicmult.tfm.medicamentario.android.activity.MainActivity;
import edu.garvenex.aplicmult.tfm.medicamentario.android.model.Inventario;
import edu.garvenex.aplicmult.tfm.medicamentario.android.rest.AnularInventarioRequest;
import edu.garvenex.aplicmult.tfm.medicamentario.android.rest.AuthParams;
import edu.garvenex.aplicmult.tfm.medicamentario.android.rest.DetallarInventarioRequest;
import edu.garvenex.aplicmult.tfm.medicamentario.android.rest.RegistrarInventarioRequest;
import edu.garvenex.aplicmult.tfm.medicamentario.restws.client.beans.InventarioBean;
import edu.garvenex.aplicmult.tfm.medicamentario.restws.client.beans.RespuestaBean;
import edu.garvenex.aplicmult.tfm.medicamentario.restws.client.utils.HttpRequestCanonicalizer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BiFunction;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class InventariosTest extends PruebaApp {

    @Test
    public void creaUnInventarioDesdeLaPantallaPrincipal() throws Exception {
        // Kept as a controller so the main screen can later be paused and resumed to reload its
        // list.
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        main.get().findViewById(R.id.fab).performClick();
        // getNextStartedActivity takes the Intent the FAB fired. Building the detail screen from
        // it passes along whatever extras MainActivity set.
        Intent intent = shadowOf(main.get()).getNextStartedActivity();
        assertEquals(DetalleInventarioActivity.class.getName(), intent.getComponent().getClassName());
        DetalleInventarioActivity d = Robolectric.buildActivity(DetalleInventarioActivity.class, intent).setup().get();

        // Sin nombre no se registra nada.
        d.findViewById(R.id.fab).performClick();
        // The name field shows the mandatory-field error instead of saving.
        assertEquals(texto(R.string.mensaje_campo_obligatorio),
                ((TextInputLayout) d.findViewById(R.id.nombreInventario)).getError().toString());

        escribir(d, R.id.nombreInventario, "botiquin alta");
        escribir(d, R.id.descripcionInventario, "Armario del baño");
        escribir(d, R.id.personaInventario, "Ana");
        // Each tap of btnAddPersona adds the typed name as a view inside main_container, which is
        // where vista looks.
        d.findViewById(R.id.btnAddPersona).performClick();
        escribir(d, R.id.personaInventario, "Luis");
        d.findViewById(R.id.btnAddPersona).performClick();
        ViewGroup contenedor = d.findViewById(R.id.main_container);
        // Tapping a person's view removes it, so only Luis reaches the server, as the last
        // assertion checks.
        vista(contenedor, "Ana").performClick();
        assertNull(vista(contenedor, "Ana"));
        // The key field stays hidden until the importable switch is on, and turning it on also
        // shows the code field.
        assertEquals(View.GONE, d.findViewById(R.id.clave).getVisibility());
        d.findViewById(R.id.inv_importable_switch).performClick();
        assertEquals(View.VISIBLE, d.findViewById(R.id.clave).getVisibility());
        assertEquals(View.VISIBLE, d.findViewById(R.id.codigo).getVisibility());
        escribir(d, R.id.clave, "llave");
        // Saving waits for the server, so esperar polls until the detail screen is finishing.
        d.findViewById(R.id.fab).performClick();
        esperar(d::isFinishing);

        // Exactly one inventory is stored on the device after the save.
        List<Inventario> guardados = Inventario.findAll(d);
        assertEquals(1, guardados.size());
        // Pause and resume make MainActivity reload its list. avanzar(0) then lets the rows lay
        // out before the first card is read.
        main.pause().resume();
        avanzar(0);
        RecyclerView lista = main.get().findViewById(R.id.recycler_view);
        // The name was typed as "botiquin alta" and comes back upper case, both on the card and on
        // the server.
        assertEquals("BOTIQUIN ALTA", ((TextView) lista.getChildAt(0).findViewById(R.id.cardTextView1)).getText().toString());

        // The stored code serves both as the inventory to read and as the signer, the pairing the
        // server accepts.
        InventarioBean enServidor = detallar(guardados.get(0).getCodigo(), guardados.get(0).getCodigo()).getInventario();
        assertEquals("BOTIQUIN ALTA", enServidor.getNombre());
        assertEquals(Collections.singletonList("Luis"), enServidor.getPersonas());
    }

    @Test
    public void importaUnInventarioConCodigoYPin() throws Exception {
        // registrar creates it as importable with key PIN7, so only that PIN imports it.
        String codigo = registrar("BOTIQUIN IMPORTADO");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();

        // Los dos campos son obligatorios; el diálogo sigue abierto con el error.
        AlertDialog vacio = importar(main, "", "PIN7");
        assertTrue(vacio.isShowing());
        assertEquals(texto(R.string.mensaje_campo_obligatorio), error(vacio, R.id.codigo));
        // A second attempt with the code but an empty PIN marks the key field instead.
        assertEquals(texto(R.string.mensaje_campo_obligatorio), error(importar(main, codigo, ""), R.id.clave));

        // A wrong PIN is reported as "inventory does not exist" and stores nothing.
        importar(main, codigo, "OTRA");
        esperar(() -> toast(R.string.mensaje_inventario_no_existe));
        assertTrue(Inventario.findAll(main).isEmpty());

        importar(main, codigo, "PIN7");
        RecyclerView lista = main.findViewById(R.id.recycler_view);
        // The right PIN stores the inventory once the server answers, so the check waits for the
        // adapter to reach one item.
        esperar(() -> lista.getAdapter().getItemCount() == 1);
        avanzar(0);
        assertEquals("BOTIQUIN IMPORTADO", ((TextView) lista.getChildAt(0).findViewById(R.id.cardTextView1)).getText().toString());
        assertEquals(codigo, Inventario.findAll(main).get(0).getCodigo());

        // Ya guardado: se avisa y no se guarda otra vez.
        importar(main, codigo, "PIN7");
        // The repeated import still reaches the server, but it only raises the "already exists"
        // toast, and the device keeps a single entry.
        esperar(() -> toast(R.string.mensaje_existe_inventario));
        assertEquals(1, Inventario.findAll(main).size());
    }

    @Test
    public void abreUnInventarioSinMedicamentos() throws Exception {
        String codigo = registrar("BOTIQUIN VACIO");
        // Registered on the server and stored locally under the same code, so abrir finds one card
        // and the listing loads with no medicines.
        guardarInventario(codigo, "BOTIQUIN VACIO", null);
        ListadoMedicamentosActivity l = abrir(Robolectric.buildActivity(MainActivity.class).setup().get());

        assertEquals(View.VISIBLE, l.findViewById(R.id.empty_view).getVisibility());
        assertEquals(View.GONE, l.findViewById(R.id.recycler_view).getVisibility());
    }

    @Test
    public void editaUnInventario() throws Exception {
        String codigo = registrar("BOTIQUIN EDITAR");
        guardarInventario(codigo, "BOTIQUIN EDITAR", null);
        ListadoMedicamentosActivity l = abrir(Robolectric.buildActivity(MainActivity.class).setup().get());
        // The edit menu item starts DetalleInventarioActivity. Its Intent is taken and built as
        // the next screen.
        shadowOf(l).clickMenuItem(R.id.action_edit);
        DetalleInventarioActivity d = Robolectric.buildActivity(DetalleInventarioActivity.class,
                shadowOf(l).getNextStartedActivity()).setup().get();

        // Los campos se rellenan con lo que responde el servidor.
        esperar(() -> campo(d, R.id.nombreInventario).equals("BOTIQUIN EDITAR"));
        // The description Cocina and the persons Ana and Luis come from the server, since only the
        // code and name were stored on the device.
        assertEquals("Cocina", campo(d, R.id.descripcionInventario));
        assertEquals(codigo, campo(d, R.id.codigo));
        // The key field is visible because registrar made the inventory importable.
        assertEquals(View.VISIBLE, d.findViewById(R.id.clave).getVisibility());
        ViewGroup contenedor = d.findViewById(R.id.main_container);
        assertTrue(vista(contenedor, "Ana") != null && vista(contenedor, "Luis") != null);

        escribir(d, R.id.nombreInventario, "botiquin editado");
        escribir(d, R.id.descripcionInventario, "Despensa");
        // The persons are left untouched, so the server still lists Ana and Luis after the save.
        d.findViewById(R.id.fab).performClick();
        esperar(() -> toast(R.string.mensaje_ok_editar_inventario));

        InventarioBean enServidor = detallar(codigo, codigo).getInventario();
        assertEquals("BOTIQUIN EDITADO", enServidor.getNombre());
        assertEquals("Despensa", enServidor.getDescripcion());
        assertEquals(Arrays.asList("Ana", "Luis"), enServidor.getPersonas());
    }

    @Test
    public void anulaUnInventarioDelDispositivo() throws Exception {
        String codigo = registrar("BOTIQUIN ANULAR");
        guardarInventario(codigo, "BOTIQUIN ANULAR", null);
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        ListadoMedicamentosActivity l = abrir(main.get());

        shadowOf(l).clickMenuItem(R.id.action_delete);
        // Delete asks for confirmation, and the positive button confirms it.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        avanzar(0);
        assertTrue(toast(R.string.mensaje_ok_anulacion_inventario));
        // A successful removal finishes the listing screen.
        assertTrue(l.isFinishing());

        // Back on the main screen, pause and resume reload a list that is now empty.
        main.pause().resume();
        assertEquals(View.VISIBLE, main.get().findViewById(R.id.empty_view).getVisibility());
        assertEquals(0, ((RecyclerView) main.get().findViewById(R.id.recycler_view)).getAdapter().getItemCount());
    }

    @Test
    public void elServidorRechazaFirmasAjenasYAnulaInventarios() throws Exception {
        String a = registrar("BOTIQUIN FIRMA A");
        String b = registrar("BOTIQUIN FIRMA B");

        // Reading a signed as a gives resultado "0", as the other successful calls here do. Signed
        // as b it gives something else, so the server ties the signature to the inventory.
        assertEquals("0", detallar(a, a).getResultado());
        assertNotEquals("0", detallar(a, b).getResultado());

        assertEquals("0", enviar((ok, ko) -> new AnularInventarioRequest(a, auth(a), ok, ko)).getResultado());
        // Once a is voided, reading it fails even with its own signature, while b still reads
        // fine.
        assertNotEquals("0", detallar(a, a).getResultado());
        assertEquals("0", detallar(b, b).getResultado());

        // La cabecera canónica conserva su nombre entero.
        assertTrue(HttpRequestCanonicalizer.CanonicalizeHttpRequest(a, "m", "GET", null, null, null, 7,
                Collections.singletonMap("date", "7"), Collections.emptyMap()).contains("\ndate:7\n"));
    }

    /** Desde la pantalla principal pulsa la primera tarjeta y abre el listado, ya cargado. */
    private static ListadoMedicamentosActivity abrir(MainActivity main) throws InterruptedException {
        // Runs before getChildAt(0), which is null until the rows are laid out.
        avanzar(0);
        ((RecyclerView) main.findViewById(R.id.recycler_view)).getChildAt(0).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(ListadoMedicamentosActivity.class.getName(), intent.getComponent().getClassName());
        ListadoMedicamentosActivity l = Robolectric.buildActivity(ListadoMedicamentosActivity.class, intent).setup().get();
        // The listing counts as loaded when its empty view shows the no-medicines message, so
        // abrir only works for inventories with no medicines.
        esperar(() -> texto(R.string.mensaje_no_medicamentos_inventario)
                .equals(((TextView) l.findViewById(R.id.empty_view_text)).getText().toString()));
        return l;
    }

    /** Menú importar de la pantalla principal: rellena el diálogo y lo acepta. */
    private static AlertDialog importar(MainActivity main, String codigo, String pin) {
        shadowOf(main).clickMenuItem(R.id.action_import);
        // Each call opens a fresh import dialog and returns it, so callers can check its field
        // errors. getLatestAlertDialog returns the one just shown.
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        ((TextInputLayout) d.findViewById(R.id.codigo)).getEditText().setText(codigo);
        ((TextInputLayout) d.findViewById(R.id.clave)).getEditText().setText(pin);
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Lets the server call or the validation started by the positive button make progress
        // before the caller checks the result.
        avanzar(0);
        return d;
    }

    private static String error(AlertDialog d, int id) {
        CharSequence e = ((TextInputLayout) d.findViewById(id)).getError();
        // Null when the field has no error, otherwise the error's text.
        return e == null ? null : e.toString();
    }

    private static void escribir(android.app.Activity a, int id, String valor) {
        ((TextInputLayout) a.findViewById(id)).getEditText().setText(valor);
    }

    private static String campo(android.app.Activity a, int id) {
        return ((TextInputLayout) a.findViewById(id)).getEditText().getText().toString();
    }

    /** La vista de persona con ese nombre, o null. */
    private static View vista(ViewGroup contenedor, String nombre) {
        // Returns the first TextView child whose text equals nombre exactly, and null when none
        // does. Views of other types are skipped.
        for (int i = 0; i < contenedor.getChildCount(); i++) {
            View v = contenedor.getChildAt(i);
            if (v instanceof TextView && nombre.equals(((TextView) v).getText().toString())) {
                return v;
            }
        }
        return null;
    }

    private static AuthParams auth(String codigo) {
        // Only inv is set. Tests pass a different code here to sign as another inventory.
        AuthParams p = new AuthParams();
        p.setInv(codigo);
        return p;
    }

    /** Registra en el servidor un inventario importable con clave PIN7, personas Ana y Luis. */
    private static String registrar(String nombre) throws InterruptedException {
        // Creates an importable inventory with description Cocina and key PIN7. Only the code the
        // server assigns is returned.
        return enviar((ok, ko) -> new RegistrarInventarioRequest(nombre, "Cocina", Arrays.asList("Ana", "Luis"),
                true, "PIN7", null, null, new Date(), ok, ko)).getInventario().getCodigo();
    }

    private static RespuestaBean detallar(String codigo, String firmante) throws InterruptedException {
        // codigo is the inventory read and firmante the code put in AuthParams. They differ when
        // testing a foreign signature.
        return enviar((ok, ko) -> new DetallarInventarioRequest(codigo, auth(firmante), ok, ko));
    }

    /** Envía la petición por la cola de la app y espera su respuesta. */
    private static RespuestaBean enviar(BiFunction<Response.Listener<RespuestaBean>, Response.ErrorListener,
            Request<RespuestaBean>> peticion) throws InterruptedException {
        // Both listeners write into r, so the first reply or error ends the wait. A VolleyError
        // fails the assertion, with its text in the message.
        AtomicReference<Object> r = new AtomicReference<>();
        // Uses the app's own singleton queue, so requests carry the same timeout and retry policy
        // as in the app.
        VolleyManager.getInstance(RuntimeEnvironment.getApplication())
                .addToRequestQueue(peticion.apply(r::set, r::set));
        esperar(() -> r.get() != null);
        assertTrue("Error de red: " + r.get(), r.get() instanceof RespuestaBean);
        return (RespuestaBean) r.get();
    }
}
