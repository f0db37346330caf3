/*
 * Robolectric tests of the medicine flows against the server. They cover searching the catalogue,
 * viewing details and their document links, registering a medicine with expiry date, dose, notes,
 * photo and person, editing, voiding into the history, refreshing, and marking near expiry dates
 * in red. Setup data goes straight to the server through nuevoInventario and nuevoMedicamento,
 * which send requests with enviar. Each reply lands in the shared field respuesta through oyente,
 * and fallo turns any network error into a failure. abrir keeps the listing's controller in
 * listado so that volver can hand it the detail screen's result and restart it.
 */
package edu.garvenex.aplicmult.tfm.medicamentario.android;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.provider.MediaStore;
import android.support.design.widget.NavigationView;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.Fragment;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.Request;
import com.bumptech.glide.Glide;
import com.android.volley.Response;

import edu.garvenex.aplicmult.tfm.medicamentario.android.activity.BusquedaMedicamentoActivity;
import edu.garvenex.aplicmult.tfm.medicamentario.android.activity.DetalleMedicamentoActivity;
import edu.garvenex.aplicmult.tfm.medicamentario.android.activity.ListadoMedicamentosActivity;
import edu.garvenex.aplicmult.tfm.medicamentario.android.activity.MainActivity;
import edu.garvenex.aplicmult.tfm.medicamentario.android.fragment.SearchFragment;
import edu.garvenex.aplicmult.tfm.medicamentario.android.rest.AuthParams;
import edu.garvenex.aplicmult.tfm.medicamentario.android.rest.BuscarMedicamentoRequest;
import edu.garvenex.aplicmult.tfm.medicamentario.android.rest.LeerInventarioRequest;
import edu.garvenex.aplicmult.tfm.medicamentario.android.rest.RegistrarInventarioRequest;
import edu.garvenex.aplicmult.tfm.medicamentario.android.rest.RegistrarMedicamentoRequest;
import edu.garvenex.aplicmult.tfm.medicamentario.restws.client.beans.MedicamentoBean;
import edu.garvenex.aplicmult.tfm.medicamentario.restws.client.beans.RespuestaBean;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPackageManager;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MedicamentosTest extends PruebaApp {

    /**
     * Full catalogue name, compared exactly against card titles by tarjeta.
     */
    private static final String OMEPRAZOL = "OMEPRAZOL 20 mg CÁPSULAS DURAS GASTRORRESISTENTES";

    /**
     * Written by oyente. enviar clears it before each request, so it only ever holds the reply to
     * the latest one.
     */
    private RespuestaBean respuesta;
    private final Response.Listener<RespuestaBean> oyente = r -> respuesta = r;
    /**
     * Turns any Volley error into an AssertionError instead of a silent null reply.
     */
    private final Response.ErrorListener fallo = e -> { throw new AssertionError(e); };
    /**
     * Set only by abrir. volver reads it, so volver is valid only after abrir in the same test.
     */
    private ActivityController<ListadoMedicamentosActivity> listado;

    @Test
    public void buscaEnElCatalogoDesdeElCajon() throws Exception {
        BusquedaMedicamentoActivity b = busquedaDesdeElCajon();
        SearchFragment dialogo = buscar(b, "");
        assertEquals(texto(R.string.mensaje_campo_obligatorio),
                ((TextInputLayout) dialogo.getView().findViewById(R.id.nombreBusqueda)).getError().toString());
        // An empty name leaves the dialog showing with the mandatory-field error.
        assertTrue(dialogo.getDialog().isShowing());

        // Sin tildes y con otras mayúsculas.
        buscar(b, "capsulas DURAS");
        cargado(b);
        // Three catalogue entries match. Two of them are checked by exact name.
        assertEquals(3, cuenta(b));
        tarjeta(b, OMEPRAZOL);
        tarjeta(b, "AMOXICILINA 500 mg CÁPSULAS DURAS");
        // A valid search dismisses the dialog.
        assertFalse(dialogo.isAdded());

        // The FAB reopens the search dialog. A name with no match only raises a toast and keeps
        // the three earlier results.
        b.findViewById(R.id.fab).performClick();
        buscar(b, "aspirina");
        esperar(() -> toast(R.string.mensaje_medicamento_no_existe));
        assertEquals(3, cuenta(b));
    }

    @Test
    public void detalleFueraDeUnInventarioAbreSusEnlaces() throws Exception {
        BusquedaMedicamentoActivity b = busquedaDesdeElCajon();
        // The search was opened from the drawer, so the detail belongs to no inventory.
        buscar(b, "ibuprofeno");
        cargado(b);
        String nombre = "IBUPROFENO 600 mg COMPRIMIDOS RECUBIERTOS CON PELÍCULA";
        DetalleMedicamentoActivity d = detalle(b, nombre);
        assertEquals(nombre, ((TextView) d.findViewById(R.id.nombreMedicamento)).getText().toString());
        List<String> urls = new ArrayList<>();
        // Each link button starts an ACTION_VIEW Intent. urls collects their data in the order
        // prospecto, ficha técnica, aviso.
        for (int id : new int[] {R.id.prospecto, R.id.fichaTecnica, R.id.aviso}) {
            d.findViewById(id).performClick();
            Intent web = shadowOf(d).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, web.getAction());
            urls.add(web.getDataString());
        }
        String docs = "https://cima.medicamentario.example/docs/CN-650394/";
        assertEquals(Arrays.asList(docs + "prospecto.html", docs + "ficha_tecnica.html",
                "https://cima.medicamentario.example/avisos/CN-650394.html"), urls);
        // Outside an inventory the local fields, the photo picker, the local-data title and the
        // save button are all hidden, and avisoBusquedaInventario is shown instead.
        for (int id : new int[] {R.id.fechaCaducidad, R.id.dosisMedicamento, R.id.notasMedicamento,
                R.id.seleccionFotografia, R.id.tituloDatosLocalesMedicamento, R.id.fab}) {
            assertEquals(View.GONE, d.findViewById(id).getVisibility());
        }
        assertEquals(View.VISIBLE, d.findViewById(R.id.avisoBusquedaInventario).getVisibility());

        // Sin URL de aviso, su botón no se muestra.
        d = detalle(b, "IBUPROFENO 400 mg COMPRIMIDOS");
        assertEquals(View.GONE, d.findViewById(R.id.aviso).getVisibility());
        // The other links still show while the aviso button is hidden.
        assertEquals(View.VISIBLE, d.findViewById(R.id.prospecto).getVisibility());
    }

    @Test
    public void registraUnMedicamentoEnElInventario() throws Exception {
        String codigo = nuevoInventario("BOTIQUIN REGISTRO");
        ListadoMedicamentosActivity l = abrir("BOTIQUIN REGISTRO");
        // The new inventory has no medicines yet, so the empty view shows its message.
        assertEquals(texto(R.string.mensaje_no_medicamentos_inventario), vacia(l));
        l.findViewById(R.id.fab).performClick();
        BusquedaMedicamentoActivity b = Robolectric.buildActivity(BusquedaMedicamentoActivity.class,
                shadowOf(l).getNextStartedActivity()).setup().get();
        buscar(b, "omeprazol");
        cargado(b);
        DetalleMedicamentoActivity d = detalle(b, OMEPRAZOL);
        // Searched from inside an inventory, avisoBusquedaInventario is hidden, unlike the drawer
        // case.
        assertEquals(View.GONE, d.findViewById(R.id.avisoBusquedaInventario).getVisibility());

        d.findViewById(R.id.fechaCaducidad_text).performClick();
        AlertDialog selector = ShadowAlertDialog.getLatestAlertDialog();
        ((DatePicker) selector.findViewById(R.id.dialog_date_picker)).updateDate(2031, Calendar.JUNE, 15);
        selector.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        avanzar(0);
        // updateDate takes a zero-based month, so Calendar.JUNE (5) shows as 06, and the field
        // reads day/month/year.
        assertEquals("15/06/2031", campo(d, R.id.fechaCaducidad));
        escribir(d, R.id.dosisMedicamento, "1 cada 8 h");
        escribir(d, R.id.notasMedicamento, "En ayunas");

        // Una cámara que atienda ACTION_IMAGE_CAPTURE y su miniatura en el extra "data".
        ComponentName camara = new ComponentName("com.camara", "com.camara.Camara");
        ShadowPackageManager pm = shadowOf(d.getPackageManager());
        pm.addActivityIfNotPresent(camara);
        IntentFilter filtro = new IntentFilter(MediaStore.ACTION_IMAGE_CAPTURE);
        filtro.addCategory(Intent.CATEGORY_DEFAULT);
        // The filter needs CATEGORY_DEFAULT because implicit Intents only resolve to activities
        // that declare it. Without it no camera would match.
        pm.addIntentFilterForActivity(camara, filtro);
        d.findViewById(R.id.seleccionFotografia).performClick();
        // The photo button starts the capture for a result. Its Intent is kept so the result can
        // be delivered to it.
        Intent captura = shadowOf(d).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, captura.getAction());
        Bitmap miniatura = Bitmap.createBitmap(16, 16, Bitmap.Config.ARGB_8888);
        miniatura.eraseColor(Color.BLUE);
        // Returned as RESULT_OK with a 16 by 16 bitmap under "data", the way capture apps return a
        // thumbnail.
        shadowOf(d).receiveResult(captura, Activity.RESULT_OK, new Intent().putExtra("data", miniatura));

        // Only ANA is ticked, so the server later lists exactly one person, ANA.
        casilla(d, "ANA").performClick();
        d.findViewById(R.id.fab).performClick();
        esperar(d::isFinishing);
        Intent vuelta = shadowOf(d).getNextStartedActivity();
        assertEquals(ListadoMedicamentosActivity.class.getName(), vuelta.getComponent().getClassName());
        // Saving returns by starting the listing with FLAG_ACTIVITY_CLEAR_TOP, not only by
        // finishing.
        assertTrue((vuelta.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);

        ListadoMedicamentosActivity l2 = cargado(
                Robolectric.buildActivity(ListadoMedicamentosActivity.class, vuelta).setup().get());
        View t = tarjeta(l2, OMEPRAZOL);
        assertEquals("15/06/2031", ((TextView) t.findViewById(R.id.cardTextView2)).getText().toString());
        ImageView imagen = t.findViewById(R.id.cardImageView);
        // The card shows the expiry date, and once Glide completes, a rounded drawable made from
        // the photo.
        esperar(() -> imagen.getDrawable() instanceof RoundedBitmapDrawable);

        // Una foto que aún carga no llega a la tarjeta si esta pasa a otro medicamento.
        nuevoMedicamento(codigo, "loratadina", null);
        l2.onRefresh();
        cargado(l2);
        RecyclerView lista = l2.findViewById(R.id.recycler_view);
        RecyclerView.ViewHolder h = lista.getChildViewHolder(tarjeta(l2, OMEPRAZOL));
        int otra = lista.getChildAdapterPosition(tarjeta(l2, "LORATADINA 10 mg COMPRIMIDOS"));
        Glide.clear((View) h.itemView.findViewById(R.id.cardImageView));
        // Clearing the view's request and Glide's memory cache makes the next bind of the
        // omeprazol row start a fresh load that is still pending.
        Glide.get(l2).clearMemory();
        ((RecyclerView.Adapter) lista.getAdapter()).onBindViewHolder(h, h.getAdapterPosition());
        ((RecyclerView.Adapter) lista.getAdapter()).onBindViewHolder(h, otra);
        // The holder was bound to omeprazol and straight after to loratadina, so the first load
        // must not end on it.
        ImageView reciclada = h.itemView.findViewById(R.id.cardImageView);
        // Glide guarda en la etiqueta de la vista su petición pendiente.
        esperar(() -> !(reciclada.getTag() instanceof com.bumptech.glide.request.Request)
                || ((com.bumptech.glide.request.Request) reciclada.getTag()).isComplete());
        // The loratadina row must not show the omeprazol photo once any request on the view is
        // done.
        assertFalse(reciclada.getDrawable() instanceof RoundedBitmapDrawable);

        MedicamentoBean m = leer(codigo).get(0);
        assertEquals("1 cada 8 h", m.getDosis());
        assertEquals("En ayunas", m.getNotas());
        // The expiry date comes back from the server on the same calendar day.
        assertEquals("15/06/2031", new SimpleDateFormat("dd/MM/yyyy").format(m.getFechaCaducidad()));
        assertEquals(1, m.getPersonas().size());
        // personas holds the one chosen id, and personasInv resolves it to ANA.
        assertEquals("ANA", m.getPersonasInv().get(m.getPersonas().get(0)));
        assertNotNull(m.getFotografia());
    }

    @Test
    public void editaUnMedicamentoDesdeElListado() throws Exception {
        String codigo = nuevoInventario("BOTIQUIN EDICION");
        nuevoMedicamento(codigo, "loratadina", null);
        DetalleMedicamentoActivity d = detalle(abrir("BOTIQUIN EDICION"), "LORATADINA 10 mg COMPRIMIDOS");
        // A medicine opened from its own inventory is editable: save button and delete item
        // present.
        assertEquals(View.VISIBLE, d.findViewById(R.id.fab).getVisibility());
        assertNotNull(menu(d).findItem(R.id.action_delete));
        // nuevoMedicamento registered dose "1 diaria" for the first person only, so ANA is ticked
        // and LUIS is not.
        assertEquals("1 diaria", campo(d, R.id.dosisMedicamento));
        assertTrue(casilla(d, "ANA").isChecked());
        assertFalse(casilla(d, "LUIS").isChecked());

        escribir(d, R.id.dosisMedicamento, "2 diarias");
        d.findViewById(R.id.fab).performClick();
        // The save is confirmed by toast only after the server answers, then the stored dose is
        // checked.
        esperar(() -> toast(R.string.mensaje_ok_editar_medicamento));
        assertEquals("2 diarias", leer(codigo).get(0).getDosis());
    }

    @Test
    public void anulaUnMedicamentoYPasaAlHistorico() throws Exception {
        String codigo = nuevoInventario("BOTIQUIN ANULACION");
        nuevoMedicamento(codigo, "metamizol", null);
        ListadoMedicamentosActivity l = abrir("BOTIQUIN ANULACION");
        String nombre = "METAMIZOL 575 mg CÁPSULAS DURAS";
        DetalleMedicamentoActivity d = detalle(l, nombre);
        // Cancelar la anulación devuelve el botón de guardar.
        shadowOf(d).clickMenuItem(R.id.action_delete);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        avanzar(500);
        assertEquals(View.VISIBLE, d.findViewById(R.id.fab).getVisibility());
        shadowOf(d).clickMenuItem(R.id.action_delete);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Confirming voids the medicine and finishes the detail screen.
        esperar(d::isFinishing);
        // volver hands the result to the listing and reloads it, and the current list is now
        // empty.
        volver(d);
        assertEquals(0, cuenta(l));
        assertEquals(texto(R.string.mensaje_no_medicamentos_inventario), vacia(l));

        // The history item switches the listing to voided medicines and changes the toolbar title.
        shadowOf(l).clickMenuItem(R.id.action_history);
        cargado(l);
        assertEquals(texto(R.string.titulo_historico_inventario), titulo(l));
        DetalleMedicamentoActivity h = detalle(l, nombre);
        // A voided medicine opens read-only: disabled fields and checkboxes, no save button, and
        // an empty menu.
        assertFalse(h.findViewById(R.id.dosisMedicamento).isEnabled());
        assertFalse(h.findViewById(R.id.fechaCaducidad).isEnabled());
        assertFalse(casilla(h, "ANA").isEnabled());
        assertNotEquals(View.VISIBLE, h.findViewById(R.id.fab).getVisibility());
        assertEquals(0, menu(h).size());
        shadowOf(h).clickMenuItem(android.R.id.home);
        // Leaving by the home button sets result code 1 and finishes.
        assertEquals(1, shadowOf(h).getResultCode());
        assertTrue(h.isFinishing());
    }

    @Test
    public void refrescaElListadoYAvisaSiElServidorFalla() throws Exception {
        String codigo = nuevoInventario("BOTIQUIN REFRESCO");
        // The nanoTime suffix makes a code the server never registered. It exists only on the
        // device.
        guardarInventario("PERDIDO-" + System.nanoTime(), "BOTIQUIN PERDIDO", null);
        ListadoMedicamentosActivity l = abrir("BOTIQUIN REFRESCO");
        assertEquals(0, cuenta(l));
        nuevoMedicamento(codigo, "salbutamol", null);
        // The medicine was added on the server after the listing opened, so it shows only after
        // onRefresh reloads.
        l.onRefresh();
        cargado(l);
        tarjeta(l, "SALBUTAMOL 100 microgramos/dosis SUSPENSIÓN PARA INHALACIÓN");

        // El servidor no conoce el código: aviso y, sin nada listado, la vista de error.
        ListadoMedicamentosActivity p = abrir("BOTIQUIN PERDIDO");
        // The failed load raises a toast and, with nothing listed, shows the refresh-error text in
        // the empty view.
        assertTrue(toast(R.string.mensaje_error_obtener_medicamentos));
        assertEquals(View.VISIBLE, p.findViewById(R.id.empty_view).getVisibility());
        assertEquals(texto(R.string.mensaje_error_obtener_medicamentos_refresco), vacia(p));
    }

    @Test
    public void marcaEnRojoSoloLasCaducidadesDeLaProximaSemana() throws Exception {
        String codigo = nuevoInventario("BOTIQUIN CADUCIDADES");
        // Expiry dates about five years ahead (1825 days), yesterday (-1) and three days ahead.
        // Only the last two are drawn in red.
        nuevoMedicamento(codigo, "paracetamol 500", dentroDe(5 * 365));
        nuevoMedicamento(codigo, "ibuprofeno 400", dentroDe(-1));
        nuevoMedicamento(codigo, "amoxicilina 500", dentroDe(3));
        ListadoMedicamentosActivity l = abrir("BOTIQUIN CADUCIDADES");
        assertNotEquals(Color.RED, caducidad(l, "PARACETAMOL 500 mg COMPRIMIDOS").getCurrentTextColor());
        assertEquals(Color.RED, caducidad(l, "IBUPROFENO 400 mg COMPRIMIDOS").getCurrentTextColor());
        assertEquals(Color.RED, caducidad(l, "AMOXICILINA 500 mg CÁPSULAS DURAS").getCurrentTextColor());

        // Una tarjeta roja reutilizada para una caducidad lejana deja el rojo.
        RecyclerView lista = l.findViewById(R.id.recycler_view);
        RecyclerView.ViewHolder roja = lista.getChildViewHolder(tarjeta(l, "IBUPROFENO 400 mg COMPRIMIDOS"));
        ((RecyclerView.Adapter) lista.getAdapter()).onBindViewHolder(roja,
                lista.getChildAdapterPosition(tarjeta(l, "PARACETAMOL 500 mg COMPRIMIDOS")));
        // Rebinding the red holder to the far-off date must reset the colour, not only turn it red
        // when needed.
        assertNotEquals(Color.RED, ((TextView) roja.itemView.findViewById(R.id.cardTextView2)).getCurrentTextColor());
    }

    @Test
    public void atrasDesdeUnMedicamentoActualNoPasaAlHistorico() throws Exception {
        String codigo = nuevoInventario("BOTIQUIN ATRAS");
        nuevoMedicamento(codigo, "omeprazol", null);
        ListadoMedicamentosActivity l = abrir("BOTIQUIN ATRAS");
        DetalleMedicamentoActivity d = detalle(l, OMEPRAZOL);
        // Back from a current medicine keeps the listing on the current view, with its title and
        // the omeprazol card.
        d.onBackPressed();
        volver(d);
        assertEquals(texto(R.string.titulo_medicamentos_inventario), titulo(l));
        tarjeta(l, OMEPRAZOL);
    }

    /** Abre la búsqueda desde la opción "Buscar" del menú lateral, sin inventario. */
    private static BusquedaMedicamentoActivity busquedaDesdeElCajon() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((NavigationView) main.findViewById(R.id.navigation)).getMenu().performIdentifierAction(R.id.action_search, 0);
        // Gives MainActivity 300 ms to start the search screen before its Intent is taken.
        avanzar(300);
        return Robolectric.buildActivity(BusquedaMedicamentoActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
    }

    /** Escribe el nombre en el diálogo de búsqueda abierto y pulsa Buscar. */
    private static SearchFragment buscar(BusquedaMedicamentoActivity b, String nombre) {
        // Runs pending work so the dialog fragment is attached before the fragment list is read.
        avanzar(0);
        SearchFragment dialogo = null;
        // The last SearchFragment found wins. With none, dialogo stays null and the next line
        // throws a NullPointerException.
        for (Fragment f : b.getSupportFragmentManager().getFragments()) {
            if (f instanceof SearchFragment) {
                dialogo = (SearchFragment) f;
            }
        }
        ((TextInputLayout) dialogo.getView().findViewById(R.id.nombreBusqueda)).getEditText().setText(nombre);
        dialogo.getView().findViewById(R.id.btnBuscar).performClick();
        // Lets the search request and any dismissal start before callers wait or assert.
        avanzar(0);
        return dialogo;
    }

    /** Abre desde MainActivity el inventario con ese nombre y espera su listado. */
    private ListadoMedicamentosActivity abrir(String nombre) throws InterruptedException {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        tarjeta(main, nombre).performClick();
        // The controller is kept in listado so volver can later drive this listing's lifecycle.
        listado = Robolectric.buildActivity(ListadoMedicamentosActivity.class,
                shadowOf(main).getNextStartedActivity()).setup();
        return cargado(listado.get());
    }

    /** Espera a que termine la carga del listado (el indicador de refresco se oculta). */
    private static <T extends Activity> T cargado(T a) throws InterruptedException {
        SwipeRefreshLayout s = a.findViewById(R.id.swipe_container);
        esperar(() -> !s.isRefreshing());
        return a;
    }

    /** La vuelta del detalle al listado: le entrega su resultado y el listado se reinicia. */
    private void volver(DetalleMedicamentoActivity d) throws InterruptedException {
        // Delivers the code and Intent the detail set, matched by the detail's own Intent. Then
        // the stop, restart and resume cycle reloads the list as on a real return.
        shadowOf(listado.get()).receiveResult(d.getIntent(), shadowOf(d).getResultCode(), shadowOf(d).getResultIntent());
        listado.pause().stop().restart().resume();
        cargado(listado.get());
    }

    private static DetalleMedicamentoActivity detalle(Activity origen, String titulo) {
        tarjeta(origen, titulo).performClick();
        return Robolectric.buildActivity(DetalleMedicamentoActivity.class,
                shadowOf(origen).getNextStartedActivity()).setup().get();
    }

    private static View tarjeta(Activity a, String titulo) {
        // Runs 50 ms of pending work first. Throws AssertionError when no laid-out card has
        // exactly that title, so it also serves as an assertion.
        avanzar(50);
        RecyclerView lista = a.findViewById(R.id.recycler_view);
        for (int i = 0; i < lista.getChildCount(); i++) {
            View t = lista.getChildAt(i);
            if (titulo.equals(((TextView) t.findViewById(R.id.cardTextView1)).getText().toString())) {
                return t;
            }
        }
        throw new AssertionError("No se lista " + titulo);
    }

    private static TextView caducidad(Activity a, String titulo) {
        return tarjeta(a, titulo).findViewById(R.id.cardTextView2);
    }

    /**
     * Counts adapter items, not only the rows laid out.
     */
    private static int cuenta(Activity a) {
        return ((RecyclerView) a.findViewById(R.id.recycler_view)).getAdapter().getItemCount();
    }

    private static String vacia(Activity a) {
        return ((TextView) a.findViewById(R.id.empty_view_text)).getText().toString();
    }

    private static String titulo(Activity a) {
        return ((Toolbar) a.findViewById(R.id.toolbar)).getTitle().toString();
    }

    private static android.view.Menu menu(Activity a) {
        // Pending work runs first so that a menu built by posted work is in the toolbar.
        avanzar(0);
        return ((Toolbar) a.findViewById(R.id.toolbar)).getMenu();
    }

    private static String campo(Activity a, int id) {
        return ((TextInputLayout) a.findViewById(id)).getEditText().getText().toString();
    }

    private static void escribir(Activity a, int id, String valor) {
        ((TextInputLayout) a.findViewById(id)).getEditText().setText(valor);
    }

    /**
     * Returns the first CheckBox in main_container whose label matches exactly. Names are upper
     * case here, as nuevoInventario registers them.
     */
    private static CheckBox casilla(Activity a, String persona) {
        ViewGroup contenedor = a.findViewById(R.id.main_container);
        for (int i = 0; i < contenedor.getChildCount(); i++) {
            View v = contenedor.getChildAt(i);
            if (v instanceof CheckBox && persona.equals(((CheckBox) v).getText().toString())) {
                return (CheckBox) v;
            }
        }
        throw new AssertionError("Sin casilla para " + persona);
    }

    private static Date dentroDe(int dias) {
        Calendar c = Calendar.getInstance();
        // Shifts today by whole days, keeping the time of day. For example, -1 gives this time
        // yesterday.
        c.add(Calendar.DATE, dias);
        return c.getTime();
    }

    /** Envía una petición de la app y espera su respuesta. */
    private RespuestaBean enviar(Request<RespuestaBean> peticion) throws InterruptedException {
        // Cleared first, so the wait below ends only on this request's reply.
        respuesta = null;
        VolleyManager.getInstance(RuntimeEnvironment.getApplication()).addToRequestQueue(peticion);
        esperar(() -> respuesta != null);
        return respuesta;
    }

    /** Registra en el servidor un inventario con dos personas y lo guarda en el dispositivo. */
    private String nuevoInventario(String nombre) throws InterruptedException {
        // Not importable, with no key and an empty description, and persons ANA and LUIS. It is
        // stored on the device without a PIN so that abrir finds its card.
        String codigo = enviar(new RegistrarInventarioRequest(nombre, "", Arrays.asList("ANA", "LUIS"),
                false, null, null, null, new Date(), oyente, fallo)).getInventario().getCodigo();
        guardarInventario(codigo, nombre, null);
        return codigo;
    }

    /** Registra en el inventario el primer resultado de la búsqueda, para ANA y con dosis "1 diaria". */
    private void nuevoMedicamento(String codigo, String busqueda, Date caducidad) throws InterruptedException {
        // Searches within the inventory and takes the first hit with its first person id.
        MedicamentoBean c = enviar(new BuscarMedicamentoRequest(busqueda, codigo, oyente, fallo)).getMedicamentos().get(0);
        // subList is a view of the copied key list, so it is copied again before being sent.
        List<Long> personas = new ArrayList<>(c.getPersonasInv().keySet()).subList(0, 1);
        // Registration must return resultado "0", with dose "1 diaria" and the given expiry date,
        // which may be null.
        assertEquals("0", enviar(new RegistrarMedicamentoRequest(codigo, c.getCodigo(), caducidad, "1 diaria", "", "",
                new ArrayList<>(personas), auth(codigo), oyente, fallo)).getResultado());
    }

    private List<MedicamentoBean> leer(String codigo) throws InterruptedException {
        // Reads the inventory's current medicines, signed with the inventory's own code.
        return enviar(new LeerInventarioRequest(codigo, auth(codigo), oyente, fallo)).getMedicamentos();
    }

    private static AuthParams auth(String codigo) {
        // Sets only inv to the inventory code, the same as the helper in InventariosTest.
        AuthParams a = new AuthParams();
        a.setInv(codigo);
        return a;
    }
}
