/*
 * Screen for creating a new inventory or viewing and editing an existing one. The mode depends on
 * whether the application's current inventory has a code. With a code, setupInventario loads its
 * details from the server into the form, the title says detail, and the floating button sends an
 * edit. Without one, the form starts empty and the button registers a new inventory. A successful
 * registration saves the returned inventory in the local registered-inventories content provider
 * and closes the screen. The person names in mPersonas are shared by the on-screen list, which the
 * user can add to or remove from, and by both requests.
 */
package edu.garvenex.aplicmult.tfm.medicamentario.android.activity;

import android.app.ProgressDialog;
import android.content.ContentValues;
import android.database.Cursor;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.TextInputLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.firebase.iid.FirebaseInstanceId;

import edu.garvenex.android.util.CustomToast;
import edu.garvenex.android.util.Utils;
import edu.garvenex.aplicmult.tfm.medicamentario.android.AppMedicamentario;
import edu.garvenex.aplicmult.tfm.medicamentario.android.R;
import edu.garvenex.aplicmult.tfm.medicamentario.android.VolleyManager;
import edu.garvenex.aplicmult.tfm.medicamentario.android.contentprovider.InventariosRegistradosContentProvider;
import edu.garvenex.aplicmult.tfm.medicamentario.android.model.Inventario;
import edu.garvenex.aplicmult.tfm.medicamentario.android.rest.AuthParams;
import edu.garvenex.aplicmult.tfm.medicamentario.android.rest.DetallarInventarioRequest;
import edu.garvenex.aplicmult.tfm.medicamentario.android.rest.EditarInventarioRequest;
import edu.garvenex.aplicmult.tfm.medicamentario.android.rest.RegistrarInventarioRequest;
import edu.garvenex.aplicmult.tfm.medicamentario.restws.client.beans.InventarioBean;
import edu.garvenex.aplicmult.tfm.medicamentario.restws.client.beans.RespuestaBean;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class DetalleInventarioActivity extends AppCompatActivity {
    private TextInputLayout mNombre;
    private TextInputLayout mDescripcion;
    private TextInputLayout mPersonaItem;
    private TextInputLayout mCodigo;
    private TextInputLayout mClave;
    private Switch mImportableSwitch;
    private LinearLayout mMainContainer;
    private ProgressDialog progressDialog;
    private int errorMessageId = -1;
    private boolean isTaskRunning = false;
    /**
     * Names sent with register and edit requests. It is kept in step with the TextViews added to
     * mMainContainer, and a successful load replaces it with the server's list.
     */
    private List<String> mPersonas = new ArrayList<>();
    private Inventario currentInventario;
    private FloatingActionButton mFab;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detalle_inventario);

        mMainContainer = (LinearLayout) findViewById(R.id.main_container);
        mNombre = (TextInputLayout) findViewById(R.id.nombreInventario);
        mDescripcion = (TextInputLayout) findViewById(R.id.descripcionInventario);
        mClave = (TextInputLayout) findViewById(R.id.clave);
        mCodigo = (TextInputLayout) findViewById(R.id.codigo);
        mPersonaItem = (TextInputLayout) findViewById(R.id.personaInventario);
        mImportableSwitch = (Switch) findViewById(R.id.inv_importable_switch);

        // setupInventario must run first: it sets currentInventario, which setupFab and
        // setupToolbar read to pick between edit and create mode.
        setupInventario();
        setupFab();
        setupToolbar();
    }

    private void setupFab() {
        mFab = (FloatingActionButton) findViewById(R.id.fab);
        // Same test as the toolbar and setupInventario: a current inventory with a code means edit
        // mode (pencil icon); otherwise create mode (add icon).
        if (currentInventario!=null && currentInventario.getCodigo()!=null) {
            mFab.setImageResource(R.drawable.ic_pencil_white_24dp);
            mFab.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Passes the stored date string so editarInventario can send the inventory's
                    // original date instead of the current time.
                    editarInventario(currentInventario.getCodigo(), currentInventario.getFecha());
                }
            });
        } else {
            mFab.setImageResource(R.drawable.ic_add);
            mFab.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    registrarInventario();
                }
            });
        }
    }

    private void setupToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_arrow_back);
        if (currentInventario != null && currentInventario.getCodigo() != null) {
            getSupportActionBar().setTitle(R.string.titulo_detalle_inventario);
        } else {
            getSupportActionBar().setTitle(R.string.titulo_nuevo_inventario);
        }
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeActionContentDescription(R.string.accesibilidad_home_back);
    }

    private void setupInventario() {
        currentInventario = ((AppMedicamentario) getApplicationContext()).getCurrentInventory();
        if (currentInventario!=null && currentInventario.getCodigo()!=null) {
            // The inventory's own code goes in the auth parameters as well as in the request.
            AuthParams authParams = new AuthParams();
            authParams.setInv(currentInventario.getCodigo());

            DetallarInventarioRequest request = new DetallarInventarioRequest(currentInventario.getCodigo(), authParams, new Response.Listener<RespuestaBean>() {
                @Override
                public void onResponse(RespuestaBean response) {
                    // IDs de error
                    if (response != null && "0".equals(response.getResultado())) {
                        InventarioBean inventarioBean = response.getInventario();
                        if (inventarioBean != null) {
                            // The code field takes the locally stored code, not one from the
                            // response.
                            mCodigo.getEditText().setText(currentInventario.getCodigo());
                            mNombre.getEditText().setText(inventarioBean.getNombre());
                            mDescripcion.getEditText().setText(inventarioBean.getDescripcion());
                            mImportableSwitch.setChecked(inventarioBean.isImportable());
                            if (inventarioBean.getPersonas() != null) {
                                // If the server sends no people, the list stays empty rather than
                                // becoming null, so the loop in setupSpinnerPersonas is safe.
                                mPersonas = inventarioBean.getPersonas();
                            }
                            // In edit mode this is the only call, so the person views and the add
                            // button's listener are set up only after the details have loaded
                            // successfully.
                            setupSpinnerPersonas();
                        } else {
                            CustomToast.showToast(DetalleInventarioActivity.this, R.string.mensaje_inventario_no_existe, 5000);
                        }
                    } else {
                        CustomToast.showToast(DetalleInventarioActivity.this, R.string.mensaje_inventario_no_existe, 5000);
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    CustomToast.showToast(DetalleInventarioActivity.this, R.string.mensaje_error_obtener_inventario, 5000);
                }
            });

            // Access the RequestQueue through your singleton class.
            VolleyManager.getInstance(this).addToRequestQueue(request);
        } else {
            // New inventory: the list is empty, so this only wires the add button.
            setupSpinnerPersonas();
        }

        // The key and code fields are shown only while the switch is on. The detail response
        // arrives after this listener is set, so its setChecked call also runs this listener and
        // shows or hides the fields to match.
        mImportableSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                int visibilidad = View.GONE;
                if (isChecked) {
                    visibilidad = View.VISIBLE;
                }
                mClave.setVisibility(visibilidad);
                mCodigo.setVisibility(visibilidad);
            }
        });
    }

    private void setupSpinnerPersonas() {
        // Builds one view for each name already in the list, such as those loaded from the server.
        for (String persona : mPersonas) {
            addPersonaView(persona);
        }

        ImageButton btnAddPersona = (ImageButton) findViewById(R.id.btnAddPersona);
        btnAddPersona.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clears any earlier error before checking the new input.
                mPersonaItem.setErrorEnabled(false);
                String persona = mPersonaItem.getEditText().getText().toString();
                // Only a zero-length entry is rejected; a name made only of spaces is accepted and
                // added.
                if (TextUtils.isEmpty(persona)) {
                    mPersonaItem.setError("Debes introducir algún nombre");
                } else {
                    // The field is cleared and the name is added to both the list and the screen,
                    // keeping the two in step.
                    mPersonaItem.getEditText().setText("");
                    mPersonas.add(persona);
                    addPersonaView(persona);
                }
            }
        });
    }

    private void addPersonaView(String persona) {
        TextView personaView = new TextView(this);
        personaView.setText(persona);
        personaView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        personaView.setPadding(16, 16, 16, 16);
        personaView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        // Tapping a name removes it; the view passes itself so the right view is taken off the
        // screen.
        personaView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                removePersonaView((TextView) view);
            }
        });
        mMainContainer.addView(personaView);
    }

    private void removePersonaView(TextView personaView) {
        // remove(Object) drops only the first equal entry, so with two identical names one copy
        // stays and the list and the views still match in count.
        mPersonas.remove(personaView.getText().toString());
        mMainContainer.removeView(personaView);
    }

    private void registrarInventario() {
        // Nothing is sent when the mandatory-field check for the name fails.
        if (Utils.checkMandatoryField(mNombre, R.string.mensaje_campo_obligatorio)) {
            // The name and the key are upper-cased and trimmed, and the description is sent as
            // typed. The key is read even when the switch hides its field.
            String nombre = mNombre.getEditText().getText().toString().toUpperCase().trim();
            String descripcion = mDescripcion.getEditText().getText().toString();
            boolean isImportable = mImportableSwitch.isChecked();
            String clave = mClave.getEditText().getText().toString().toUpperCase().trim();
            // The same instant is sent in the request and, formatted as a date, stored locally
            // after success.
            final Date fDate = new Date();
            List<String> invs = null; // registro de inventarios de que está suscrito el tlf para recibir notificaciones
            String refreshedToken = null; // identificador del teléfono en caso de que esté suscrito a notificaciones
            // invs and the token stay null unless notifications are enabled and a token is
            // available. In that case invs lists the codes of all inventories returned by
            // Inventario.findAll, or stays null if there are none.
            boolean recibirNotifs = ((AppMedicamentario) getApplicationContext()).getBooleanFromSharedPreferences(AppMedicamentario.NOTIFICACIONES_CAD);
            if (recibirNotifs) {
                refreshedToken = FirebaseInstanceId.getInstance().getToken();
                if (refreshedToken != null) {
                    List<Inventario> inventarios = Inventario.findAll(this);
                    if (inventarios!=null && !inventarios.isEmpty()) {
                        invs = new ArrayList<>();
                        for (Inventario inventario : inventarios) {
                            invs.add(inventario.getCodigo());
                        }
                    }
                }
            }

            RegistrarInventarioRequest request = new RegistrarInventarioRequest(nombre, descripcion, mPersonas, isImportable, clave, invs, refreshedToken,
                    fDate, new Response.Listener<RespuestaBean>() {
                @Override
                public void onResponse(RespuestaBean response) {
                    // IDs de error
                    if (response != null && "0".equals(response.getResultado())) {
                        InventarioBean inventarioBean = response.getInventario();
                        // The code assigned by the server is what identifies the inventory
                        // locally.
                        String codigo = inventarioBean.getCodigo();
                        if (codigo!=null) {
                            // existsInventory shows its own toast when the code is already stored;
                            // then nothing is inserted and the screen stays open.
                            if (!existsInventory(codigo)) {
                                ContentValues values = new ContentValues();
                                values.put("codigo", codigo);
                                values.put("nombre", inventarioBean.getNombre());
                                values.put("descripcion", inventarioBean.getDescripcion());
                                // Stored as yyyy-MM-dd, the same pattern editarInventario parses
                                // back into milliseconds.
                                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                                String date = sdf.format(fDate);
                                values.put("fecha", date);
                                getContentResolver().insert(InventariosRegistradosContentProvider.CONTENT_URI, values);
                                // The screen closes only after the local insert.
                                DetalleInventarioActivity.this.finish();
                            }
                        } else {
                            CustomToast.showToast(DetalleInventarioActivity.this, R.string.mensaje_error_registro_inventario, 5000);
                        }
                    } else {
                        CustomToast.showToast(DetalleInventarioActivity.this, R.string.mensaje_error_registro_inventario, 5000);
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    CustomToast.showToast(DetalleInventarioActivity.this, R.string.mensaje_error_obtener_inventario, 5000);
                }
            });

            // Access the RequestQueue through your singleton class.
            VolleyManager.getInstance(this).addToRequestQueue(request);
        }

    }
    /**
     * The stored date is parsed with the default time zone, so millis is midnight of that day. If
     * fecha is null or cannot be parsed, millis falls back to the current time.
     */
    private void editarInventario(String codigo, String fecha) {
        if (Utils.checkMandatoryField(mNombre, R.string.mensaje_campo_obligatorio)) {
            String nombre = mNombre.getEditText().getText().toString().toUpperCase().trim();
            String descripcion = mDescripcion.getEditText().getText().toString();
            boolean isImportable = mImportableSwitch.isChecked();
            String clave = mClave.getEditText().getText().toString().toUpperCase().trim();

            // The inventory code is the auth parameter, as in the detail request.
            AuthParams params = new AuthParams();
            params.setInv(codigo);

            Date date = new Date();
            long millis = date.getTime();
            if (fecha!=null) {
                try {
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                    Date dateInv = sdf.parse(fecha);
                    millis = dateInv.getTime();
                } catch (ParseException e) {
                    millis = date.getTime();
                }
            }

            EditarInventarioRequest request = new EditarInventarioRequest(codigo, nombre, descripcion, mPersonas, isImportable, clave, millis, params, new Response.Listener<RespuestaBean>() {
                @Override
                public void onResponse(RespuestaBean response) {
                    // IDs de error
                    if (response != null && "0".equals(response.getResultado())) {
                        // After a successful edit the screen stays open; only a toast confirms it.
                        CustomToast.showToast(DetalleInventarioActivity.this, R.string.mensaje_ok_editar_inventario, 5000);
                    } else {
                        CustomToast.showToast(DetalleInventarioActivity.this, R.string.mensaje_inventario_no_existe, 5000);
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    CustomToast.showToast(DetalleInventarioActivity.this, R.string.mensaje_error_obtener_inventario, 5000);
                }
            });

            // Access the RequestQueue through your singleton class.
            VolleyManager.getInstance(this).addToRequestQueue(request);
        }
    }

    /**
     * Queries the registered-inventories provider for rows with this code. A null cursor counts as
     * not found; when a row exists, the toast is shown here. The cursor is closed in both cases.
     */
    private boolean existsInventory(String codigo) {
        boolean exists = false;
        String selection = "codigo = ?";
        String[] selectionArgs = {codigo};
        Cursor c = this.getContentResolver().query(InventariosRegistradosContentProvider.CONTENT_URI, null, selection, selectionArgs, null);
        if (c != null && c.getCount() > 0) {
            exists = true;
            CustomToast.showToast(this, R.string.mensaje_existe_inventario, 5000);
        }
        if (c != null) {
            c.close();
        }
        return exists;
    }
}
