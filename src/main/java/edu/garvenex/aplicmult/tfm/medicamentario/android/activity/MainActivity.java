package edu.garvenex.aplicmult.tfm.medicamentario.android.activity;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.NavigationView;
import android.support.design.widget.TextInputLayout;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.firebase.iid.FirebaseInstanceId;

import edu.garvenex.android.util.CustomToast;
import edu.garvenex.android.util.Utils;
import edu.garvenex.aplicmult.tfm.medicamentario.android.AppMedicamentario;
import edu.garvenex.aplicmult.tfm.medicamentario.android.R;
import edu.garvenex.aplicmult.tfm.medicamentario.android.VolleyManager;
import edu.garvenex.aplicmult.tfm.medicamentario.android.adapter.ItemListado;
import edu.garvenex.aplicmult.tfm.medicamentario.android.adapter.ListadoAdapter;
import edu.garvenex.aplicmult.tfm.medicamentario.android.adapter.RecyclerItemClickListener;
import edu.garvenex.aplicmult.tfm.medicamentario.android.contentprovider.InventariosRegistradosContentProvider;
import edu.garvenex.aplicmult.tfm.medicamentario.android.model.Inventario;
import edu.garvenex.aplicmult.tfm.medicamentario.android.rest.AuthParams;
import edu.garvenex.aplicmult.tfm.medicamentario.android.rest.ImportarInventarioRequest;
import edu.garvenex.aplicmult.tfm.medicamentario.android.rest.TokenNotificacionesRequest;
import edu.garvenex.aplicmult.tfm.medicamentario.restws.client.beans.InventarioBean;
import edu.garvenex.aplicmult.tfm.medicamentario.restws.client.beans.RespuestaBean;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Actividad para la gestion del listado principal de inventarios.
 *
 */
public class MainActivity extends AppCompatActivity implements RecyclerItemClickListener {

    private DrawerLayout mDrawerLayout;
    private RecyclerView mRecyclerView;
    private ListadoAdapter mAdapter;
    private View mEmptyView;
    private TextView mEmptyViewText;
    private ImageView mEmptyViewImage;
    private FloatingActionButton mFab;

    /**
     * Inicializacion de la actividad.
     *
     * @param savedInstanceState estado de guardado de la aplicacion, si hubiera.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // indicamos archivo layout de la pantalla principal
        setContentView(R.layout.activity_main);

        // comprobamos si existe Google Play Services
        boolean gpsMissing = Utils.isGooglePlayServicesMissing(this);

        // gpsMissing must be computed before the drawer is set up because it decides whether the
        // notifications menu entry is visible.
        setupNavigationView(gpsMissing);

        // configuracion del FAB
        setupFab();

        // configuramos la barra de herramientas
        setupToolbar();

        // configuracion del componente de refresco
        ((SwipeRefreshLayout) findViewById(R.id.swipe_container)).setEnabled(false);

        // Inicializacion adaptador del listado principal
        mAdapter = new ListadoAdapter(new ArrayList<>(), this);
        // Inicializacion de la vista del listado
        mRecyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.setAdapter(mAdapter);

        // Inicializacion vista empty view
        mEmptyView = findViewById(R.id.empty_view);
        mEmptyViewText = (TextView) findViewById(R.id.empty_view_text);
        mEmptyViewImage = (ImageView) findViewById(R.id.empty_view_image);


    }

    /**
     * Obtiene la lista de mInventarios actual.
     */
    @Override
    public void onResume() {
        super.onResume();

        // inicializamos el inventario seleccionado
        ((AppMedicamentario)getApplication()).setCurrentInventory(null);

        // cargamos los inventarios registrados
        obtenerInventarios();
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        boolean result = false;
        int id = item.getItemId();
        switch (id) {
            case android.R.id.home:

                mDrawerLayout.openDrawer(GravityCompat.START);
                result = true;
                break;
            case R.id.action_import:

                showImportDialog();
                result = true;
                break;
            default:
                break;
        }

        // Items not handled here are passed to the superclass, so its default handling still
        // applies.
        if (!result) {
            result = super.onOptionsItemSelected(item);
        }

        return result;
    }

    /**
     * Gestion del boton nativo atras.
     */
    @Override
    public void onBackPressed() {

        // Back closes an open drawer first and only leaves the screen when the drawer is already
        // closed.
        if (mDrawerLayout.isDrawerOpen(GravityCompat.START))
            mDrawerLayout.closeDrawer(GravityCompat.START);
        else
            super.onBackPressed();


    }

    /**
     * Crea el menu de opciones.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        //inflate our custom menu with buttons
        getMenuInflater().inflate(R.menu.menu_import_inventario, menu);
        return true;
    }

    /**
     * Gestion del onClick para cada una de las filas en el listado.
     * Guarda el inventario seleccionado en la aplicacion y lanza la actividad del listado de medicamentos.
     */
    @Override
    public void onItemClick(ItemListado item) {

        // obtenemos el inventario actual
        Inventario currentInventory = Inventario.findById(this, item.getId());
        // guardamos inventario en objeto aplicacion
        AppMedicamentario app = (AppMedicamentario) getApplicationContext();
        // The selected inventory is kept in the application object so that the medicines list can
        // read it after the activity starts. It is set before startActivity for that reason.
        app.setCurrentInventory(currentInventory);


        // ejecucion vista listado medicamentos inventario
        Intent intent = new Intent(this, ListadoMedicamentosActivity.class);

        startActivity(intent);

    }

    /**
     * Configuracion del objeto de navegacion (menu hambuerguesa)
     */
    private void setupNavigationView(boolean gpsMissing) {

        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawerLayout);

        NavigationView navigationView = (NavigationView) findViewById(R.id.navigation);

        navigationView.setNavigationItemSelectedListener(new NavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(@NonNull MenuItem item) {
                switch (item.getItemId()) {
                    case R.id.action_about:
                        //animation is called in the main thread but after the delay
                        final Handler handlerAcercaDe = new Handler();
                        // The start is delayed by 200 ms so the drawer close animation below can
                        // begin before the new screen covers it. The Handler is created on the
                        // main thread, so the runnable runs there.
                        handlerAcercaDe.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                startActivity(new Intent(MainActivity.this, AcercaDeActivity.class));
                            }
                        }, 200L);

                        mDrawerLayout.closeDrawer(GravityCompat.START);
                        return true;
                    case R.id.action_exit:
                        //animation is called in the main thread but after the delay
                        final Handler handlerSalir = new Handler();
                        // Same 200 ms delay as the other drawer options. finish() runs after the
                        // drawer has started closing.
                        handlerSalir.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                finish();
                            }
                        }, 200L);

                        mDrawerLayout.closeDrawer(GravityCompat.START);
                        return true;
                    case R.id.action_notifications:
                        //animation is called in the main thread but after the delay
                        final Handler handlerNotificaciones = new Handler();
                        // The notification dialog opens 200 ms later so that it appears after the
                        // drawer close animation has started.
                        handlerNotificaciones.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                setupNotifications();
                            }
                        }, 200L);

                        mDrawerLayout.closeDrawer(GravityCompat.START);
                        return true;
                    case R.id.action_search:
                        //animation is called in the main thread but after the delay
                        final Handler handlerBuscar = new Handler();
                        // Same 200 ms delay so the drawer is closing before the search screen
                        // opens.
                        handlerBuscar.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                startActivity(new Intent(MainActivity.this, BusquedaMedicamentoActivity.class));
                            }
                        }, 200L);

                        mDrawerLayout.closeDrawer(GravityCompat.START);
                        return true;
                    default:
                        return false;
                }
            }
        });

        // ocultamos opcion configurar notificaciones si no hay Google Play Services
        if (gpsMissing)
            navigationView.getMenu().findItem(R.id.action_notifications).setVisible(false);
    }


    /**
     * Configuracion del Floating Action Button.
     */
    private void setupFab() {
        mFab = (FloatingActionButton) findViewById(R.id.fab);
        mFab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                launchNuevoInventario();

            }
        });
    }

    /**
     * Configuracion de la toolbar.
     */
    private void setupToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // boton de menu hamburguesa
        ActionBar ab = getSupportActionBar();
        // getSupportActionBar returns the toolbar set just above, so it must run after
        // setSupportActionBar.
        ab.setTitle(R.string.app_name);
        ab.setHomeAsUpIndicator(R.drawable.ic_menu);
        ab.setDisplayHomeAsUpEnabled(true);
        ab.setHomeActionContentDescription(R.string.accesibilidad_home_main_menu);
    }

    /**
     * Lanza la actividad con los detalles de un nuevo inventario.
     */
    private void launchNuevoInventario() {

        // lanzamos actividad para creacion de nuevo inventario
        Intent intent = new Intent(MainActivity.this, DetalleInventarioActivity.class);
        startActivity(intent);

    }

    /**
     * Obtiene los datos de los mInventarios registrados.
     */
    private void obtenerInventarios() {

        // obtenemos los datos de inventarios registrados
        List<Inventario> listaInventarios = Inventario.findAll(this);


        // pasamos la lista de items al adapatador del listado
        fillAdapter(getItemsListado(listaInventarios));

    }

    /**
     * Crea items para el listado en base a los objetos Inventario recuperados.
     */
    private List<ItemListado> getItemsListado(List<Inventario> inventarios) {

        // creamos la lista de item para el listado
        List<ItemListado> itemsListado = new ArrayList<>();
        // A null list from findAll yields an empty item list, which makes fillAdapter show the
        // empty view.
        if (inventarios != null) {
            for (Inventario inventario : inventarios) {
                itemsListado.add(ItemListado.fromInventario(inventario));
            }
        }


        return itemsListado;
    }

    /**
     * Rellena el adaptador del listado.
     *
     * @param listaItems lista con los elementos para el listado de mInventarios.
     */
    private void fillAdapter(List<ItemListado> listaItems) {

        // comprobamos items para mostrar vista correspondiente
        boolean emptyData = listaItems == null || listaItems.isEmpty();

        // obtenemos vista adecuada en funcion del resultado obtenido
        if (emptyData)
            showEmptyView(R.drawable.ic_inventory, R.string.mensaje_no_inventarios);
        else
            showRecyclerView();

        // cargamos datos recuperados en la vista
        mAdapter.setItems(listaItems);
    }

    /**
     * Muestra mensaje de validacion.
     */
    private void showEmptyView(int idDrawable, int idMensaje) {
        // The text and image are set before the view becomes visible, so the empty view never
        // shows old content.
        mEmptyViewText.setText(idMensaje);
        mEmptyViewImage.setImageResource(idDrawable);

        mRecyclerView.setVisibility(View.GONE);
        mEmptyView.setVisibility(View.VISIBLE);
    }

    /**
     * Muestra vista con el listado de items.
     */
    private void showRecyclerView() {
        mRecyclerView.setVisibility(View.VISIBLE);
        mEmptyView.setVisibility(View.GONE);
    }

    /**
     * muestra el dialogo para importar un inventario
     */
    private void showImportDialog() {
        // inflado del componente de captura de datos para aniadir inventario
        View promptsView = getLayoutInflater().inflate(R.layout.dialog_import_inventario, null);

        final TextInputLayout codigoInv = (TextInputLayout) promptsView.findViewById(R.id.codigo);

        final TextInputLayout pin = (TextInputLayout) promptsView.findViewById(R.id.clave);

        // mostrar dialogo para peticion de datos
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);

        alertDialogBuilder.setTitle(R.string.titulo_import_inventario);
        alertDialogBuilder.setMessage(R.string.mensaje_import_inventario);

        alertDialogBuilder.setView(promptsView);

        // The dialog cannot be dismissed with back or by touching outside; it closes only through
        // its buttons.
        alertDialogBuilder.setCancelable(false);
        final DialogInterface.OnClickListener positivo =
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int whichButton) {

                        // comprobamos que los campos estan informados
                        if (Utils.checkMandatoryField(codigoInv, R.string.mensaje_campo_obligatorio) &&
                            Utils.checkMandatoryField(pin, R.string.mensaje_campo_obligatorio)) {

                            // invocamos al servicio de importar de nuevo inventario
                            importarInventario(codigoInv.getEditText().getText().toString(),
                                    pin.getEditText().getText().toString());

                            // cerramos dialogo modal
                            dialog.dismiss();
                        }
                    }
                };
        alertDialogBuilder.setPositiveButton(android.R.string.yes, positivo);
        alertDialogBuilder.setNegativeButton(android.R.string.cancel,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int whichButton) {
                        dialog.cancel();
                    }
                });


        // crear dialogo de alerta
        final AlertDialog dialog = alertDialogBuilder.show();
        // The button is rebound after show(): an alert button closes its dialog after its
        // listener, so a missing field would close it with its error unseen.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                positivo.onClick(dialog, AlertDialog.BUTTON_POSITIVE);
            }
        });
    }

    /**
     * Importar un inventario determinado.
     *
     * @param codigo codigo del inventario.
     * @param clave pin necesario para la descarga.
     */
    private void importarInventario(String codigo, String clave) {

        AuthParams params = new AuthParams();
        params.setInv(codigo);

        // comprobamos si ha habilitado las notificaciones de caducidad de medicamentos
        // para obtener token de registro
        List<String> invs = null;
        String refreshedToken = null;

        AppMedicamentario appContext = (AppMedicamentario) getApplicationContext();
        // Token and inventory list are gathered only if the user has enabled expiry notifications.
        // Otherwise both stay null, and the import request carries no notification data.
        final boolean recibirNotifs = appContext.getBooleanFromSharedPreferences(AppMedicamentario.NOTIFICACIONES_CAD);
        if (recibirNotifs)  {
            // obtenemos token de registro
            refreshedToken = FirebaseInstanceId.getInstance().getToken();

            // recuperamos los inventarios registrados en la aplicacion
            // para suscribirse a notificaciones, si las tuviera
            if (refreshedToken != null) {
                List<Inventario> inventarios = Inventario.findAll(this);
                if (inventarios != null && !inventarios.isEmpty()) {
                    invs = new ArrayList<>();
                    for (Inventario inventario : inventarios) {
                        // The code being imported is left out of this list and travels separately
                        // as the first request argument. The list holds only the other inventories
                        // already registered on this device.
                        if (inventario != null && !inventario.getCodigo().equals(codigo))
                            invs.add(inventario.getCodigo());
                    }
                }
            }
        }


        // llamada para importar el inventario
        ImportarInventarioRequest request = new ImportarInventarioRequest(
                codigo,
                clave,
                invs,
                refreshedToken,
                params,
                new Response.Listener<RespuestaBean>() {
                    @Override
                    public void onResponse(RespuestaBean response) {

                        // Only a result of "0" counts as success. A null response or any other
                        // result shows the "inventory does not exist" message, and nothing is
                        // stored.
                        if (response != null && "0".equals(response.getResultado())) {
                            // si se devuelve el inventario correcto, lo aniadimos al listado de inventarios registrados
                            InventarioBean inventarioBean = response.getInventario();

                            String codigo = inventarioBean.getCodigo();
                            if (codigo != null) {

                                // comprobamos si el inventario ya existe
                                boolean exists = existsInventory(codigo);
                                if (!exists) {

                                    ContentValues values = new ContentValues();
                                    values.put("codigo", codigo);
                                    values.put("nombre", inventarioBean.getNombre());
                                    values.put("descripcion", inventarioBean.getDescripcion());
                                    // The stored pin is the one the user typed in the dialog, not
                                    // a value returned by the server.
                                    values.put("pin", clave);

                                    // formateo fecha
                                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                                    String date =  sdf.format(new Date());


                                    values.put("fecha", date);
                                    getContentResolver().insert(InventariosRegistradosContentProvider.CONTENT_URI, values);

                                    // recargamos datos
                                    onResume();
                                }
                            } else {
                                CustomToast.showToast(MainActivity.this, R.string.mensaje_inventario_no_existe, 5000);
                            }

                        } else {
                            CustomToast.showToast(MainActivity.this, R.string.mensaje_inventario_no_existe, 5000);
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        CustomToast.showToast(MainActivity.this, R.string.mensaje_error_obtener_inventario, 5000);
                    }
                }
        );

        // The request runs asynchronously. Volley delivers the listeners on the main thread, which
        // lets them update views and show toasts directly.
        VolleyManager.getInstance(this).addToRequestQueue(request);
    }

    /**
     * Comprueba si un inventario ya existe.
     *
     * @param codigo codigo del inventario a insertar.
     * @return TRUE si el inventario ya existe localmente. FALSE, en otro caso.
     */
    private boolean existsInventory(String codigo) {

        boolean exists = false;

        // informamos condicion de la query
        String selection = "codigo = ?";

        // informamos parametros para condicion de la query
        String[] selectionArgs = {codigo};
        // The code is passed as a selection argument rather than concatenated into the selection,
        // so its contents are not parsed as SQL.
        Cursor c = getContentResolver().query(InventariosRegistradosContentProvider.CONTENT_URI,
                null,
                selection,
                selectionArgs,
                null);

        // A null cursor is treated as "does not exist". Any row with a matching code counts as a
        // duplicate and also triggers the toast.
        if (c != null && c.getCount() > 0) {
            // inventario existe
            exists = true;
            CustomToast.showToast(this, R.string.mensaje_existe_inventario, 5000);
        }

        // cerrar cursor
        if (c != null)
            c.close();

        return exists;
    }

    /**
     * Configuracion de las notificaciones de caducidad.
     *
     */
    private void setupNotifications() {

        final AppMedicamentario appContext = (AppMedicamentario) getApplicationContext();

        View promptsView = getLayoutInflater().inflate(R.layout.dialog_notification, null);

        final CheckBox checkNotifsMed = (CheckBox) promptsView.findViewById(R.id.notificaciones_cad);

        // mostrar dialogo para la configuracion de notificaciones
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);

        alertDialogBuilder.setTitle(R.string.titulo_notificaciones);
        alertDialogBuilder.setMessage(R.string.mensaje_configuracion_notificaciones);

        alertDialogBuilder.setView(promptsView);

        // Not cancelable: the dialog closes only through "yes" or "cancel". Cancelling leaves the
        // preference untouched.
        alertDialogBuilder.setCancelable(false);
        alertDialogBuilder.setPositiveButton(android.R.string.yes,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int whichButton) {

                        final boolean recibirNotifs = checkNotifsMed.isChecked();
                        final boolean recibirNotOld =
                                appContext.getBooleanFromSharedPreferences(AppMedicamentario.NOTIFICACIONES_CAD);
                        // The server is contacted only when the checkbox differs from the stored
                        // preference. Confirming the dialog without changing the checkbox sends
                        // nothing and keeps the preference as it is.
                        boolean updRecibirNotifs = recibirNotifs != recibirNotOld;
                        if (updRecibirNotifs)  {
                            List<String> invs = null;
                            // obtenemos token de registro
                            String refreshedToken = FirebaseInstanceId.getInstance().getToken();
                            // A null or empty token means no request is sent and the stored
                            // preference stays unchanged. Only the error toast is shown.
                            if (!TextUtils.isEmpty(refreshedToken)) {
                                // recuperamos los inventarios registrados en la aplicacion
                                // para suscribirse a notificaciones, en su caso
                                if (recibirNotifs) {
                                    // When notifications are being enabled, every registered
                                    // inventory code is sent. When they are being disabled, invs
                                    // stays null and the token is sent with no inventory list.
                                    List<Inventario> inventarios = Inventario.findAll(MainActivity.this);
                                    if (inventarios != null && !inventarios.isEmpty()) {
                                        invs = new ArrayList<>();
                                        for (Inventario inventario : inventarios) {
                                            if (inventario != null)
                                                invs.add(inventario.getCodigo());
                                        }
                                    }
                                }

                                // registramos el token
                                TokenNotificacionesRequest request =
                                        new TokenNotificacionesRequest(
                                                invs,
                                                null,
                                                refreshedToken,
                                                new Response.Listener<RespuestaBean>() {
                                                    @Override
                                                    public void onResponse(RespuestaBean response) {

                                                        if (response != null &&
                                                                response.getResultado() != null &&
                                                                response.getResultado().equals("0")
                                                                ) {
                                                            // si todo ha ido bien, actualizamos la opcion de recibir notificaciones
                                                            appContext.saveBooleanToSharedPreferences(AppMedicamentario.NOTIFICACIONES_CAD, recibirNotifs);
                                                        } else {
                                                            // This branch runs only when the checkbox differs
                                                            // from the stored value, so !recibirNotifs is the
                                                            // previous setting. Storing it rolls the preference
                                                            // back after a rejected registration. For example,
                                                            // if the user ticks the box (true) over a stored
                                                            // false, a non-"0" result saves false again.
                                                            appContext.saveBooleanToSharedPreferences(AppMedicamentario.NOTIFICACIONES_CAD, !recibirNotifs);
                                                            CustomToast.showToast(MainActivity.this, R.string.mensaje_notificaciones_error_registro_nots, 5000);

                                                        }
                                                    }
                                                },
                                                new Response.ErrorListener() {
                                                    @Override
                                                    public void onErrorResponse(VolleyError error) {

                                                        // Network or server error: the preference rolls back
                                                        // to the previous value, which is always
                                                        // !recibirNotifs here, and the user is told the
                                                        // registration failed.
                                                        appContext.saveBooleanToSharedPreferences(AppMedicamentario.NOTIFICACIONES_CAD, !recibirNotifs);
                                                        CustomToast.showToast(MainActivity.this, R.string.mensaje_notificaciones_error_registro_nots, 5000);

                                                    }
                                                }
                                        );

                                VolleyManager.getInstance(MainActivity.this).addToRequestQueue(request);


                            } else {
                                // error registro token de registro para notificaciones
                                CustomToast.showToast(MainActivity.this, R.string.mensaje_notificaciones_error_registro_nots, 5000);


                            }

                        }

                        // cerramos dialogo modal
                        dialog.dismiss();
                    }
                });
        alertDialogBuilder.setNegativeButton(android.R.string.cancel,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int whichButton) {
                        dialog.cancel();
                    }
                });

        // Se inicializa a las preferencias del usuario almacenadas historicamente
        checkNotifsMed.setChecked(
                appContext.getBooleanFromSharedPreferences(AppMedicamentario.NOTIFICACIONES_CAD));


        // crear dialogo de alerta
        alertDialogBuilder.show();
    }
}
