package edu.garvenex.aplicmult.tfm.medicamentario.android.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.firebase.iid.FirebaseInstanceId;

import edu.garvenex.android.util.CustomToast;
import edu.garvenex.aplicmult.tfm.medicamentario.android.AppMedicamentario;
import edu.garvenex.aplicmult.tfm.medicamentario.android.R;
import edu.garvenex.aplicmult.tfm.medicamentario.android.VolleyManager;
import edu.garvenex.aplicmult.tfm.medicamentario.android.adapter.ItemListado;
import edu.garvenex.aplicmult.tfm.medicamentario.android.adapter.ListadoAdapter;
import edu.garvenex.aplicmult.tfm.medicamentario.android.adapter.RecyclerItemClickListener;
import edu.garvenex.aplicmult.tfm.medicamentario.android.model.Inventario;
import edu.garvenex.aplicmult.tfm.medicamentario.android.rest.AuthParams;
import edu.garvenex.aplicmult.tfm.medicamentario.android.rest.LeerHistoricoRequest;
import edu.garvenex.aplicmult.tfm.medicamentario.android.rest.LeerInventarioRequest;
import edu.garvenex.aplicmult.tfm.medicamentario.android.rest.TokenNotificacionesRequest;
import edu.garvenex.aplicmult.tfm.medicamentario.restws.client.beans.MedicamentoBean;
import edu.garvenex.aplicmult.tfm.medicamentario.restws.client.beans.RespuestaBean;

import java.util.ArrayList;
import java.util.List;

/**
 * Vista principal con el listado de medicamentos del inventario seleccionado.
 * <p>
 * La vista principal se organiza en:
 *
 * <ul>
 * <li>FloatingActionButton para acceder a la vista de búsqueda y añadir un medicamento.</li>
 * <li>Toolbar para mostrar el título, botonera para navegación
 * y acceso al menú de opciones del inventario.</li>
 * <li>Listado de medicamentos del inventario o vista vacía si no hay medicamentos.</li>
 * </ul>
 */
public class ListadoMedicamentosActivity extends AppCompatActivity
        implements SwipeRefreshLayout.OnRefreshListener, RecyclerItemClickListener {

    private RecyclerView mRecyclerView;
    private View mEmptyView;
    private TextView mEmptyViewText;
    private ImageView mEmptyViewImage;
    private ListadoAdapter mAdapter;
    private SwipeRefreshLayout mSwipeRefreshLayout;

    /**
     * Becomes true only after a history load succeeds or a child screen returns result code 1.
     * Nothing in this class sets it back to false, so later refreshes keep loading the history.
     */
    private boolean isHistorico = false;
    private Inventario currentInventario;

    /**
     * Inicialización de los componentes de la Vista y carga de los datos
     * a mostrar en el RecyclerView con el listado de medicamentos del inventario.
     *
     * @param savedInstanceState Identificador del estado de la Activity guardado
     *                           con onSaveInstanceState(Bundle). Normalmente es null,
     *                           el estado inicial de la Activity.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_listado_medicamentos);

        // Every request and the delete use this inventory's code and id.
        currentInventario = ((AppMedicamentario)getApplicationContext()).getCurrentInventory();

        setupFab();
        setupToolbar();

        mSwipeRefreshLayout = findViewById(R.id.swipe_container);
        mSwipeRefreshLayout.setOnRefreshListener(this);
        mSwipeRefreshLayout.setColorSchemeResources(R.color.colorPrimary, R.color.colorPrimaryDark, R.color.colorPrimaryDark);

        // Starts empty, so getItemCount() is 0 until the first successful load.
        mAdapter = new ListadoAdapter(new ArrayList<>(), this);

        mRecyclerView = findViewById(R.id.recycler_view);
        // Fixed size tells the RecyclerView that content changes do not resize it.
        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.setAdapter(mAdapter);

        mEmptyView = findViewById(R.id.empty_view);
        mEmptyViewText = findViewById(R.id.empty_view_text);
        mEmptyViewImage = findViewById(R.id.empty_view_image);

        // Reloads whichever list the screen is in. The same choice is repeated in onRefresh and
        // onRestart so a pull-to-refresh or a return from another screen stays in that mode.
        if (isHistorico) {
            obtenerHistoricoMedicamentos();
        } else {
            obtenerMedicamentos();
        }
    }

    @Override
    public void onRefresh() {
        if (isHistorico) {
            obtenerHistoricoMedicamentos();
        } else {
            obtenerMedicamentos();
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        if (isHistorico) {
            obtenerHistoricoMedicamentos();
        } else {
            obtenerMedicamentos();
        }
    }

    /**
     * Acción a realizar cuando se pulsa sobre un medicamento del listado.
     * El detalle del medicamento muestra información y permite el mantenimiento del medicamento.
     *
     * @param item Medicamento para el que se ha pulsado.
     */
    @Override
    public void onItemClick(ItemListado item) {
        Intent startAppIntent = new Intent(this, DetalleMedicamentoActivity.class);
        startAppIntent.putExtra(DetalleMedicamentoActivity.ITEM_DETALLE, item);
        startAppIntent.putExtra(DetalleMedicamentoActivity.EDIT_ITEM, true);
        startAppIntent.putExtra(DetalleMedicamentoActivity.ITEM_HISTORICO, isHistorico);
        // Request code 1 is sent, but onActivityResult only looks at the result code. The history
        // flag tells the detail screen which list the item came from.
        startActivityForResult(startAppIntent, 1);
    }

    /**
     * Creación de las opciones del menú desplegable de la Toolbar.
     *
     * @param menu Menú desplegable con opciones.
     * @return true si devuelve true el sistema muestra el menú desplegable, en caso contrario, no lo muestra.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_detalle_inventario, menu);
        return true;
    }

    /**
     * Acciones sobre las opciones del menú desplegable.
     *
     * @param item Opción seleccionada del menú desplegable.
     * @return true si se trata una opción correcta del menú, en caso contrario, no se trata y se ocultara el menú.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            //Opción de menú de edición del inventario
            case R.id.action_edit: {
                launchEdicionInventario();
                return true;
            }
            //Opción de menú de anulación del inventario
            case R.id.action_delete: {
                confirmarAnularInventario();
                return true;
            }
            //Opción de menú de histórico de medicamentos del inventario
            case R.id.action_history: {
                // The add button is hidden only here. Reaching history through a result code of 1
                // leaves it visible.
                FloatingActionButton fab = findViewById(R.id.fab);
                fab.hide();
                obtenerHistoricoMedicamentos();
                return true;
            }
            default:
                break;
        }
        // Unhandled items, including the home arrow, go to the default handling.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only result code 1 is checked. The request code is ignored, and any other result leaves
        // the mode unchanged.
        if (resultCode == DetalleMedicamentoActivity.RESULT_ITEM_HISTORICO) {
            isHistorico = true;
        }
    }

    /**
     * Configuración del botón flotante para el acceso a la actividad de búsqueda de medicamentos.
     */
    private void setupFab() {
        FloatingActionButton fab = findViewById(R.id.fab);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                navigateToBusquedaMedicamento();
            }
        });
    }

    /**
     * Configuración de la Toolbar.
     */
    private void setupToolbar() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.titulo_medicamentos_inventario);
        setSupportActionBar(toolbar);

        // setSupportActionBar just installed the toolbar, so getSupportActionBar() refers to it
        // here.
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_arrow_back);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeActionContentDescription(R.string.accesibilidad_home_back);
    }

    /**
     * Navegación a la actividad de mantenimiento del inventario.
     */
    private void launchEdicionInventario() {
        startActivity(new Intent(this, DetalleInventarioActivity.class));
    }

    /**
     * Muestra el indicador del SwipeRefreshLayout de "cargando" o lo oculta.
     *
     * @param toShow Indica si debe mostrarse (true) u ocultarse el indicador.
     */
    private void showSwipe(boolean toShow) {
        // Pulling is disabled while the indicator shows, so a second swipe cannot queue a parallel
        // request. Each callback calls showSwipe(false) first, so the indicator clears on success,
        // server error and network error.
        mSwipeRefreshLayout.setEnabled(!toShow);
        mSwipeRefreshLayout.setRefreshing(toShow);
    }

    /**
     * Invocación al servicio web para recuperara el listado de medicamentos incluidos en el inventario.
     */
    private void obtenerMedicamentos() {
        showSwipe(true);

        AuthParams authParams = new AuthParams();
        // The inventory code is sent both as an auth parameter and as the request argument.
        authParams.setInv(currentInventario.getCodigo());

        LeerInventarioRequest request = new LeerInventarioRequest(
                currentInventario.getCodigo(), authParams,
                new Response.Listener<RespuestaBean>() {
                    @Override
                    public void onResponse(RespuestaBean response) {
                        showSwipe(false);
                        // "0" is the only result treated as success. A null response or null
                        // result takes the error path.
                        if (response != null && response.getResultado() != null && response.getResultado().equals("0")) {
                            fillAdapter(getItemsListado(response.getMedicamentos()), false);
                        } else {
                            CustomToast.showToast(ListadoMedicamentosActivity.this, R.string.mensaje_error_obtener_medicamentos, 5000);
                            // The empty view replaces the list only when there is nothing to show.
                            // A failed refresh keeps the items already on screen and only shows
                            // the toast.
                            if (mAdapter.getItemCount() == 0) {
                                showEmptyView(R.drawable.ic_warning, R.string.mensaje_error_obtener_medicamentos_refresco);
                            }
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        showSwipe(false);

                        CustomToast.showToast(ListadoMedicamentosActivity.this, R.string.mensaje_error_obtener_medicamentos, 5000);
                        if (mAdapter.getItemCount() == 0) {
                            showEmptyView(R.drawable.ic_warning, R.string.mensaje_error_obtener_medicamentos_refresco);
                        }
                    }
                });

        VolleyManager.getInstance(this).addToRequestQueue(request);
    }

    /**
     * Invocación al servicio web para recuperara el histórico de medicamentos incluidos en el inventario.
     */
    private void obtenerHistoricoMedicamentos() {
        showSwipe(true);

        // The title change and menu removal happen before the request. If the request fails, the
        // screen keeps the history title and no menu, but isHistorico stays unchanged.
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.titulo_historico_inventario);
        // Removing the menu takes away edit, delete and history while the history is shown.
        toolbar.getMenu().clear();

        AuthParams authParams = new AuthParams();
        authParams.setInv(currentInventario.getCodigo());

        LeerHistoricoRequest request = new LeerHistoricoRequest(
                currentInventario.getCodigo(), authParams,
                new Response.Listener<RespuestaBean>() {
                    @Override
                    public void onResponse(RespuestaBean response) {
                        showSwipe(false);
                        if (response != null && response.getResultado() != null && response.getResultado().equals("0")) {
                            fillAdapter(getItemsListado(response.getMedicamentos()), true);
                            // The flag is set only after a successful response. A failed attempt
                            // does not switch later refreshes to the history.
                            isHistorico = true;
                        } else {
                            CustomToast.showToast(ListadoMedicamentosActivity.this, R.string.mensaje_error_obtener_historico_medicamentos, 5000);
                            if (mAdapter.getItemCount() == 0) {
                                showEmptyView(R.drawable.ic_warning, R.string.mensaje_error_obtener_historico_medicamentos_refresco);
                            }
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        showSwipe(false);

                        CustomToast.showToast(ListadoMedicamentosActivity.this, R.string.mensaje_error_obtener_historico_medicamentos, 5000);
                        if (mAdapter.getItemCount() == 0) {
                            showEmptyView(R.drawable.ic_warning, R.string.mensaje_error_obtener_historico_medicamentos_refresco);
                        }
                    }
                });

        VolleyManager.getInstance(this).addToRequestQueue(request);
    }

    /**
     * Cuadro emergente para la confirmación del borrado del inventario actual.
     */
    private void confirmarAnularInventario() {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);

        alertDialog.setTitle(R.string.titulo_anular_inventario);
        alertDialog.setMessage(R.string.mensaje_anular_inventario);
        alertDialog.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int whichButton) {
                anularInventario();
            }
        });
        // A null listener on cancel just dismisses the dialog.
        alertDialog.setNegativeButton(android.R.string.cancel, null);
        alertDialog.show();
    }

    /**
     * Acción sobre el cuadro emergente de confirmación del borrado:.
     * Utilizamos FirebaseInstanceId para gestionar el token de registro en Firebase Cloud Messaging.
     * - Si la opción de notificaciones de caducidad está habilitada enviamos al servicio web el token
     *   de registro con los inventarios restantes.
     *   Si la petición se realiza correctamente se borra el inventario local, se muestra
     *   un mensaje indicándolo y se vuelve al listado de inventarios, de lo contrario se informa de
     *   error de borrado.
     * - Si no hay notificaciones de caducidad activas, se borra el inventario local y se vuelve al listado de inventarios.
     */
    private void anularInventario() {
        // The token is read before the preference check, but it is only used when expiry
        // notifications are enabled.
        String refreshedToken = FirebaseInstanceId.getInstance().getToken();
        if (((AppMedicamentario)getApplicationContext()).getBooleanFromSharedPreferences(AppMedicamentario.NOTIFICACIONES_CAD)) {
            // Deletion in this branch depends on the server response, so without a token nothing
            // is sent.
            if (refreshedToken != null) {

                // Stays null when no inventories are stored. It becomes an empty list when the
                // current inventory is the only one.
                List<String> invs = null;
                List<Inventario> inventarios = Inventario.findAll(this);
                if (inventarios != null && !inventarios.isEmpty()) {
                    invs = new ArrayList<>();
                    for (Inventario inventario: inventarios) {
                        // Collects every stored code except the current one. For example, with A,
                        // B and C stored and B being deleted, the list is [A, C].
                        if (inventario != null && !inventario.getCodigo().equals(currentInventario.getCodigo())) {
                            invs.add(inventario.getCodigo());
                        }
                    }
                }

                // The local inventory is deleted only after the server confirms. On any failure it
                // is kept and the screen stays open.
                TokenNotificacionesRequest request = new TokenNotificacionesRequest(invs, null, refreshedToken,
                        new Response.Listener<RespuestaBean>() {
                            @Override
                            public void onResponse(RespuestaBean responseToken) {

                                // Same success rule as the list requests: only result "0"
                                // confirms.
                                if (responseToken != null && responseToken.getResultado() != null && responseToken.getResultado().equals("0")) {
                                    Inventario.delete(ListadoMedicamentosActivity.this, currentInventario.getId());
                                    CustomToast.showToast(ListadoMedicamentosActivity.this, R.string.mensaje_ok_anulacion_inventario, 5000);
                                    // Closing returns to the previous screen, the inventory list,
                                    // once the deletion is done.
                                    finish();
                                } else {
                                    CustomToast.showToast(ListadoMedicamentosActivity.this, R.string.mensaje_error_borrar_inventario, 5000);
                                }
                            }
                        },
                        new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {

                                CustomToast.showToast(ListadoMedicamentosActivity.this, R.string.mensaje_error_borrar_inventario, 5000);
                            }
                        });

                VolleyManager.getInstance(this).addToRequestQueue(request);
            } else {
                CustomToast.showToast(this, R.string.mensaje_error_notificaciones_cad_delete_token_nulo, 5000);
            }
        } else {
            // Without notifications there is no server call, so the local delete and finish happen
            // right away.
            Inventario.delete(this, currentInventario.getId());
            CustomToast.showToast(this, R.string.mensaje_ok_anulacion_inventario, 5000);
            finish();
        }
    }

    /**
     * Convertimos una lista de medicamentos devuelta por servicio web en una lista de elementos para mostrar
     * en el listado de medicamentos del inventario.
     *
     * @param medicamentos Lista de medicamentos.
     * @return Lista de elementos de tipo ItemListado.
     */
    private List<ItemListado> getItemsListado(List<MedicamentoBean> medicamentos) {
        // Never returns null. A null input gives an empty list.
        List<ItemListado> itemsListado = new ArrayList<>();
        if (medicamentos != null) {
            for (MedicamentoBean medicamento: medicamentos) {
                itemsListado.add(ItemListado.fromMedicamento(medicamento));
            }
        }

        return itemsListado;
    }

    /**
     * Enlace de un conjunto de datos a un adaptador. Si la lista de datos está vacía se muestra
     * una vista con mensaje informativo para el usuario y una imagen, en caso en contrario se
     * muestra el RecyclerView con el listado de items. El tipo de mensaje a mostrar es
     * diferente en función de si mostramos el listado actual o el histórico de medicamentos.
     *
     * @param listaItems La lista con los elementos para enlazar.
     * @param historico  Indica si se muestra el listado actual o el histórico de medicamentos.
     */
    private void fillAdapter(List<ItemListado> listaItems, boolean historico) {
        // A null list and an empty list are handled the same way. Which message appears depends
        // only on the historico argument.
        boolean emptyList = (listaItems == null || listaItems.isEmpty());

        if (emptyList) {
            if (historico) {
                showEmptyView(R.drawable.ic_pill, R.string.mensaje_no_medicamentos_historico_inventario);
            } else {
                showEmptyView(R.drawable.ic_pill, R.string.mensaje_no_medicamentos_inventario);
            }
        } else {
            showRecyclerView();
        }

        // The adapter receives the list even when it is empty, so old rows are cleared. This
        // differs from the error paths, which keep them.
        mAdapter.setItems(listaItems);
    }

    /**
     * Muestra la vista vacía con el mensaje recibido y oculta el RecyclerView
     * con el listado de elementos.
     */
    private void showEmptyView(int drawableId, int stringId) {
        // Sets the text and image first, then swaps visibility, so the empty view never appears
        // with stale content.
        mEmptyViewText.setText(stringId);
        mEmptyViewImage.setImageResource(drawableId);
        mRecyclerView.setVisibility(View.GONE);
        mEmptyView.setVisibility(View.VISIBLE);
    }

    /**
     * Muestra el RecyclerView con el listado de elementos y oculta la vista vacía.
     */
    private void showRecyclerView() {
        mRecyclerView.setVisibility(View.VISIBLE);
        mEmptyView.setVisibility(View.GONE);
    }

    /**
     * Navegación a la actividad de búsqueda del medicamento.
     */
    private void navigateToBusquedaMedicamento() {
        Intent startAppIntent = new Intent(this, BusquedaMedicamentoActivity.class);
        startActivity(startAppIntent);
    }
}
