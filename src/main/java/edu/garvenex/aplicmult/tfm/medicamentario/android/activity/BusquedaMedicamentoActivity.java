/*
 * Searches medicines by name on a remote service and lists the results, scoped to the app's
 * current inventory when there is one. onCreate builds the list and its empty view, then opens the
 * search dialog right away. The dialog calls search(), which sends a Volley request; its listeners
 * stop the progress spinner and either fill the adapter or show a toast. The floating button
 * reopens the dialog for a new search, and tapping a result opens the detail screen for that item.
 * The swipe-refresh layout serves only as the loading indicator: it is disabled while a request
 * runs and re-enabled when one of the two listeners answers.
 */
package edu.garvenex.aplicmult.tfm.medicamentario.android.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import edu.garvenex.android.util.CustomToast;
import edu.garvenex.aplicmult.tfm.medicamentario.android.AppMedicamentario;
import edu.garvenex.aplicmult.tfm.medicamentario.android.R;
import edu.garvenex.aplicmult.tfm.medicamentario.android.VolleyManager;
import edu.garvenex.aplicmult.tfm.medicamentario.android.adapter.ItemListado;
import edu.garvenex.aplicmult.tfm.medicamentario.android.adapter.ListadoAdapter;
import edu.garvenex.aplicmult.tfm.medicamentario.android.adapter.RecyclerItemClickListener;
import edu.garvenex.aplicmult.tfm.medicamentario.android.fragment.SearchFragment;
import edu.garvenex.aplicmult.tfm.medicamentario.android.model.Inventario;
import edu.garvenex.aplicmult.tfm.medicamentario.android.rest.BuscarMedicamentoRequest;
import edu.garvenex.aplicmult.tfm.medicamentario.restws.client.beans.MedicamentoBean;
import edu.garvenex.aplicmult.tfm.medicamentario.restws.client.beans.RespuestaBean;

import java.util.ArrayList;
import java.util.List;

/**
 * Implemented interfaces: SearchFragment.OnInteractionListener delivers the typed name through
 * search(), and RecyclerItemClickListener receives taps from the adapter built in onCreate.
 */
public class BusquedaMedicamentoActivity extends AppCompatActivity implements SearchFragment.OnInteractionListener, SwipeRefreshLayout.OnRefreshListener, RecyclerItemClickListener {
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private RecyclerView mRecyclerView;
    private View mEmptyView;
    private TextView mEmptyViewText;
    private ImageView mEmptyViewImage;
    private ListadoAdapter mAdapter;
    /**
     * Read once in onCreate and never reassigned, so a later change of the application's current
     * inventory is not seen here; null makes the request go out with a null inventory code.
     */
    private Inventario currentInventario;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_listado_medicamentos);

        currentInventario = ((AppMedicamentario) getApplicationContext()).getCurrentInventory();
        setupFab();
        setupToolbar();

        mSwipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_container);
        mSwipeRefreshLayout.setOnRefreshListener(this);
        mSwipeRefreshLayout.setColorSchemeResources(R.color.colorPrimary, R.color.colorPrimaryDark, R.color.colorPrimaryDark);

        // The adapter starts with an empty list and gets this activity as its click listener,
        // which is how onItemClick receives taps.
        mAdapter = new ListadoAdapter(new ArrayList<ItemListado>(), this);
        mRecyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        mRecyclerView.setHasFixedSize(true); // Comentar si se muestran campos con diferente tamaño en las vistas
        mRecyclerView.setAdapter(mAdapter);

        mEmptyView = findViewById(R.id.empty_view);
        mEmptyViewText = (TextView) findViewById(R.id.empty_view_text);
        mEmptyViewImage = (ImageView) findViewById(R.id.empty_view_image);
        // Shows the pill image and the empty-search prompt before any search has been made.
        fillAdapter(new ArrayList<ItemListado>());

        // Opened at start so the user enters a name at once; the dialog answers through search().
        showSearchFragment();
    }

    @Override
    public void onRefresh() {
        // The pull gesture does not repeat the last search; it only stops the spinner the gesture
        // started.
        mSwipeRefreshLayout.setRefreshing(false);
    }

    @Override
    public void onItemClick(ItemListado item) {
        Intent startAppIntent = new Intent(this, DetalleMedicamentoActivity.class);
        // The tapped item travels to the detail screen as an extra under that screen's key, so
        // ItemListado must be storable in an Intent.
        startAppIntent.putExtra(DetalleMedicamentoActivity.ITEM_DETALLE, item);
        startActivity(startAppIntent);
    }

    @Override
    public void search(String nombre) {
        buscarMedicamento(nombre);
    }

    private void setupFab() {
        FloatingActionButton fab = (FloatingActionButton) findViewById(R.id.fab);
        fab.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                showSearchFragment();
            }
        });
    }

    private void setupToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.titulo_busqueda_medicamentos);
        setSupportActionBar(toolbar);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_arrow_back);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeActionContentDescription(R.string.accesibilidad_home_back);
    }

    private void showSwipe(boolean show) {
        // While loading, the layout is disabled so a pull cannot start over the spinner;
        // showSwipe(false) re-enables it.
        mSwipeRefreshLayout.setEnabled(!show);
        mSwipeRefreshLayout.setRefreshing(show);
    }

    private void showSearchFragment() {
        SearchFragment fragment = SearchFragment.newInstance();
        fragment.show(getSupportFragmentManager(), fragment.getTag());
    }

    private void buscarMedicamento(String nombre) {
        // Turned on before enqueuing and turned off by whichever listener, success or error,
        // answers.
        showSwipe(true);

        // With no current inventory, the inventory code sent is null.
        BuscarMedicamentoRequest request = new BuscarMedicamentoRequest(nombre , (currentInventario!=null) ? currentInventario.getCodigo() : null, new Response.Listener<RespuestaBean>() {
            @Override
            public void onResponse(RespuestaBean response) {
                showSwipe(false);
                // Result "0" replaces the list with the returned medicines. "-2" shows the
                // search-error toast. Any other value, a null result or a null response shows the
                // not-found toast, and the previous list stays on screen.
                if (response != null && response.getResultado() != null && response.getResultado().equals("0")) {
                    fillAdapter(getItemsListado(response.getMedicamentos()));
                } else if (response != null && response.getResultado() != null && response.getResultado().equals("-2")) {
                    CustomToast.showToast(BusquedaMedicamentoActivity.this, R.string.mensaje_error_busqueda_medicamento, 5000);
                } else {
                    CustomToast.showToast(BusquedaMedicamentoActivity.this, R.string.mensaje_medicamento_no_existe, 5000);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                showSwipe(false);
                // Covers Volley failures such as no connection or a bad response; the list is left
                // as it was.
                CustomToast.showToast(BusquedaMedicamentoActivity.this, R.string.mensaje_error_obtener_medicamento, 5000);
            }
        });

        // Access the RequestQueue through your singleton class.
        VolleyManager.getInstance(this).addToRequestQueue(request);
    }

    /**
     * A null medicine list gives an empty list, so fillAdapter shows the empty view instead of
     * failing.
     */
    private List<ItemListado> getItemsListado(List<MedicamentoBean> medicamentos) {
        List<ItemListado> itemsListado = new ArrayList<>();
        if (medicamentos != null) {
            for (MedicamentoBean medicamento : medicamentos) {
                itemsListado.add(ItemListado.fromMedicamento(medicamento));
            }
        }
        return itemsListado;
    }

    private void fillAdapter(List<ItemListado> listaItems) {
        // Null or empty shows the empty view; either way the adapter receives listaItems, even
        // when it is null.
        boolean emptyList = listaItems == null || listaItems.isEmpty();
        if (emptyList) {
            showEmptyView(R.drawable.ic_pill, R.string.mensaje_busqueda_medicamentos_vacia);
        } else {
            showRecyclerView();
        }
        mAdapter.setItems(listaItems);
    }

    private void showEmptyView(int drawableId, int stringId) {
        mEmptyViewText.setText(stringId);
        mEmptyViewImage.setImageResource(drawableId);
        mRecyclerView.setVisibility(View.GONE);
        mEmptyView.setVisibility(View.VISIBLE);
    }

    private void showRecyclerView() {
        mRecyclerView.setVisibility(View.VISIBLE);
        mEmptyView.setVisibility(View.GONE);
    }
}
