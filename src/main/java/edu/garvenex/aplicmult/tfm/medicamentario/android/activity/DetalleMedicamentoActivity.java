/*
 * Shows one medicine's details from the ItemListado passed in the intent extras. When the
 * application holds a current inventory with a code, it also lets the user register, edit or
 * cancel that medicine in the inventory through Volley requests. onCreate sets three flags
 * (inventory present, edit view, history view) before setupFab, setupToolbar and setupMedicamento
 * run, and every later branch reads them. setupMedicamento fills the widgets and stores what
 * registrarMedicamento and editarMedicamento read back: the medicine identifier, the text inputs,
 * the photo view and mPersonasMed, the list of linked person ids that the checkboxes update. In
 * history view the inputs are read-only, and leaving sets RESULT_ITEM_HISTORICO for the caller.
 */
package edu.garvenex.aplicmult.tfm.medicamentario.android.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.TextInputLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Base64;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.bumptech.glide.Glide;

import edu.garvenex.android.util.CustomToast;
import edu.garvenex.android.util.DatePickerDialog;
import edu.garvenex.aplicmult.tfm.medicamentario.android.AppMedicamentario;
import edu.garvenex.aplicmult.tfm.medicamentario.android.R;
import edu.garvenex.aplicmult.tfm.medicamentario.android.VolleyManager;
import edu.garvenex.aplicmult.tfm.medicamentario.android.adapter.ItemListado;
import edu.garvenex.aplicmult.tfm.medicamentario.android.model.Inventario;
import edu.garvenex.aplicmult.tfm.medicamentario.android.rest.AnularMedicamentoRequest;
import edu.garvenex.aplicmult.tfm.medicamentario.android.rest.AuthParams;
import edu.garvenex.aplicmult.tfm.medicamentario.android.rest.EditarMedicamentoRequest;
import edu.garvenex.aplicmult.tfm.medicamentario.android.rest.RegistrarMedicamentoRequest;
import edu.garvenex.aplicmult.tfm.medicamentario.restws.client.beans.RespuestaBean;

import java.io.ByteArrayOutputStream;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The activity is itself the click and focus listener for the expiry field and the three document
 * buttons, which all share the onClick and onFocusChange handlers below.
 */
public class DetalleMedicamentoActivity extends AppCompatActivity implements View.OnClickListener, View.OnFocusChangeListener{

	/**
	 * Intent extra keys: ITEM_DETALLE carries the Serializable ItemListado, while EDIT_ITEM and
	 * ITEM_HISTORICO carry Booleans that are read only when an inventory is current.
	 */
	public static final String ITEM_DETALLE = "item_detalle";
    public static final String EDIT_ITEM = "edit_item";
    public static final String ITEM_HISTORICO = "item_historico";
	/**
	 * Request code matched in onActivityResult to recognise the camera capture started by
	 * dispatchTakePictureIntent.
	 */
	static final int REQUEST_IMAGE_CAPTURE = 1;
    /**
     * Result code set for the caller when a history view closes. Its value 1 equals
     * Activity.RESULT_FIRST_USER, so it differs from RESULT_OK (-1) and RESULT_CANCELED (0).
     */
    static final int RESULT_ITEM_HISTORICO = 1;

    /**
     * Read once in onCreate from the application object; its code is the inventory value that
     * every request sends, both as a parameter and in AuthParams.
     */
    private Inventario currentInventario;
    private ItemListado mItemListado;
    private LinearLayout mMainContainer;
    /**
     * Ids of persons linked to this medicine. establecerUsuarios may replace it with the list from
     * the item's params, checkbox clicks then add and remove ids, and register and edit requests
     * send it as it stands.
     */
    private List<Long> mPersonasMed = new ArrayList<Long>();
    private ImageView mFotografia;
    private TextInputLayout mFechaCaducidad;
    private TextInputLayout mDosis;
    private TextInputLayout mNotas;
    private TextView mNombreMed;
    private ImageButton mProspecto;
    private ImageButton mAviso;
    private ImageButton mFicha;
    /**
     * True only when the application has a current inventory whose code is non-null; it gates the
     * FAB, both view flags and the local-data fields.
     */
    private boolean isDetalleMedInventario;
    /**
     * View modes taken from the intent extras; both stay false without an inventory, and history
     * view makes every input read-only.
     */
    private boolean isEditView = false;
    private boolean isHistView = false;
    /**
     * Identifier from the "medicamento" param; it stays null when the item has no params, and all
     * three requests send it.
     */
    private String medicamento = null;

    /** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_detalle_medicamento);

        currentInventario = ((AppMedicamentario) getApplicationContext()).getCurrentInventory();
        // Example: an inventory object whose getCodigo() returns null counts as no inventory, so
        // the flag is false.
        isDetalleMedInventario = (currentInventario != null && currentInventario.getCodigo() != null);
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			mItemListado = (ItemListado) extras.getSerializable(ITEM_DETALLE);
            Object objEdit = extras.get(EDIT_ITEM);
            // Both view flags are honoured only with an inventory, so an EDIT_ITEM of true without
            // one leaves isEditView false and the delete menu never appears. The cast throws
            // ClassCastException if the extra holds something other than a Boolean.
            if (objEdit != null && isDetalleMedInventario) {
                isEditView = (Boolean) objEdit;
            }
            Object objHist = extras.get(ITEM_HISTORICO);
            if (objHist != null && isDetalleMedInventario) {
                isHistView = (Boolean) objHist;
            }
		}

        setupFab();
		setupToolbar();
		setupMedicamento();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
        if (isEditView && !isHistView) {
            // The delete action exists only in edit view outside history, so action_delete can be
            // chosen only in that mode.
            getMenuInflater().inflate(R.menu.menu_detalle_medicamento, menu);
        }

		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();

		switch (id) {
		case android.R.id.home:
            // Only a history view reports RESULT_ITEM_HISTORICO; otherwise the caller receives the
            // default RESULT_CANCELED.
            if (isHistView) {
                Intent intent = new Intent();
                setResult(RESULT_ITEM_HISTORICO, intent);
            }
			finish();

			return true;

        case R.id.action_delete:
            FloatingActionButton fab = (FloatingActionButton) findViewById(R.id.fab);
            // The FAB is hidden before the confirmation dialog so it cannot trigger an edit
            // meanwhile; it shows again when the dialog closes.
            fab.hide();
            confirmarAnularMedicamento();

            return true;

		default:

			return super.onOptionsItemSelected(item);
        }

	}

	@Override
	public void onClick(View v) {
		int viewId = v.getId();

		if (viewId == R.id.fechaCaducidad_text) {
			establecerFechaCaducidad();

		} else if (viewId == R.id.prospecto || viewId == R.id.aviso || viewId == R.id.fichaTecnica) {
			// The tag holds the URL that setupMedicamento stored from the item params; buttons
			// without a URL are hidden and get no listener.
			String url = (String) v.getTag();
			openUrl(url);
		}
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		int viewId = v.getId();
		
		switch(viewId) {
		case R.id.fechaCaducidad_text:
			// The picker opens on gaining focus as well as on click, because a tap that first
			// gives focus to a focusable field is delivered as a focus change rather than a click.
			if (hasFocus) {
				establecerFechaCaducidad();
			}
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	    if (requestCode == REQUEST_IMAGE_CAPTURE && resultCode == RESULT_OK) {
	        Bundle extras = data.getExtras();
	        // With no EXTRA_OUTPUT set, the camera app returns a small thumbnail Bitmap under the
	        // "data" extra. It replaces whatever Glide loaded and is what the requests later
	        // encode.
	        Bitmap imageBitmap = (Bitmap) extras.get("data");
	        mFotografia.setImageBitmap(imageBitmap);
	    }
	}

    @Override
    public void onBackPressed() {
        // The result must be set before super.onBackPressed(), which finishes the activity. As
        // with the up button, it is set only in history view.
        if (isHistView) {
            Intent intent = new Intent();
            setResult(RESULT_ITEM_HISTORICO, intent);
        }
        super.onBackPressed();
        finish();
    }

    private void setupFab() {
        FloatingActionButton fab = (FloatingActionButton) findViewById(R.id.fab);

        // The FAB is shown only for an inventory medicine outside history view; otherwise it keeps
        // the layout's visibility and gets no listener.
        if (isDetalleMedInventario && !isHistView) {
            fab.setVisibility(View.VISIBLE);

            // In edit view the button updates an existing entry through editarMedicamento;
            // otherwise the same button registers the medicine in the inventory through
            // registrarMedicamento.
            if (isEditView) {
                fab.setImageResource(R.drawable.ic_pencil_white_24dp);
                fab.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        editarMedicamento();
                    }
                });
            } else {
                fab.setImageResource(R.drawable.ic_add);
                fab.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        registrarMedicamento();
                    }
                });
            }
        }
    }

	private void setupToolbar() {
		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);

        // setSupportActionBar must run first so that getSupportActionBar returns this toolbar; the
        // up arrow it shows arrives in onOptionsItemSelected as android.R.id.home.
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_arrow_back);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeActionContentDescription(R.string.accesibilidad_home_back);

	}

	private void setupMedicamento() {

		Map<String, Object> paramsItem = null;
        // With no item or no params nothing is set up, and every view field stays null.
        if (mItemListado != null && mItemListado.getParams() != null) {
            paramsItem = mItemListado.getParams();
        }

        if (paramsItem != null) {
            medicamento = (String) paramsItem.get("medicamento");

            mMainContainer = (LinearLayout) findViewById(R.id.main_container);

            mNombreMed = (TextView) findViewById(R.id.nombreMedicamento);
            mNombreMed.setText(mItemListado.getTitulo());

            mProspecto = (ImageButton) findViewById(R.id.prospecto);
            Object objProspecto = paramsItem.get("prospecto");
            // All three document buttons follow the same rule: a non-null param is stored as the
            // view tag for onClick, and a missing one hides the button.
            if (objProspecto != null) {
                mProspecto.setTag(objProspecto);
                mProspecto.setOnClickListener(this);
            } else {
                mProspecto.setVisibility(View.GONE);
            }

            mFicha = (ImageButton) findViewById(R.id.fichaTecnica);
            Object objFicha = paramsItem.get("ficha_tecnica");
            if (objFicha != null) {
                mFicha.setTag(objFicha);
                mFicha.setOnClickListener(this);
            } else {
                mFicha.setVisibility(View.GONE);
            }

            mAviso = (ImageButton) findViewById(R.id.aviso);
            Object objAviso = paramsItem.get("aviso");
            if (objAviso != null) {
                mAviso.setTag(objAviso);
                mAviso.setOnClickListener(this);
            } else {
                mAviso.setVisibility(View.GONE);
            }

            // Datos locales del medicamento
            mFechaCaducidad = (TextInputLayout) findViewById(R.id.fechaCaducidad);
            // The param must be a Date. It is shown as dd/MM/yyyy, the same pattern that
            // registrarMedicamento and editarMedicamento parse back, so an untouched date
            // round-trips unchanged.
            Date fechaCad = (Date) paramsItem.get("fechaCaducidad");
            if (fechaCad != null) {
                SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
                TextView fechaCaducidad = mFechaCaducidad.getEditText();
                fechaCaducidad.setText(sdf.format(fechaCad));
            }

            mDosis = (TextInputLayout) findViewById(R.id.dosisMedicamento);
            String dosis = (String) paramsItem.get("dosis");
            if (dosis != null) {
                mDosis.getEditText().setText(dosis);
            }

            mNotas = (TextInputLayout) findViewById(R.id.notasMedicamento);
            String notas = (String) paramsItem.get("notas");
            if (notas != null) {
                mNotas.getEditText().setText(notas);
            }

            mFotografia = (ImageView) findViewById(R.id.fotografiaMedicamento);
            String urlFoto = (String) paramsItem.get("fotografia");
            if (urlFoto != null) {
                // Glide loads the image asynchronously as a Bitmap. Until the load finishes the
                // view has no drawable, and a request sent then carries an empty photo string.
                Glide.with(this).load(urlFoto).asBitmap().into(mFotografia);
            }


            // Personas vinculadas al inventario
            Map<Long, String> personasInv = (Map<Long, String>) paramsItem.get("personasInv");
            List<Long> personasMed = (List<Long>) paramsItem.get("personas");

            // Builds one checkbox per inventory person below the other views. It must run before
            // the history branch, which looks those checkboxes up by id.
            establecerUsuarios(personasInv, personasMed, isHistView, isEditView);

            // Vista de historico
            if (isHistView) {
                deshabilitarCampoTexto(mFechaCaducidad);
                deshabilitarCampoTexto(mDosis);
                deshabilitarCampoTexto(mNotas);

                // Deshabilitando checkbox de personas vinculadas al inventario
                if (personasInv != null && !personasInv.isEmpty()) {
                    Long idPersonaInv;
                    Set<Long> keys = personasInv.keySet();
                    for (Iterator<Long> i = keys.iterator(); i.hasNext(); ) {
                        idPersonaInv = i.next();
                        // The lookup uses the same intValue conversion that addPersonaView applied
                        // when it set the checkbox id.
                        deshabilitarCheckBox((CheckBox) findViewById(idPersonaInv.intValue()));
                    }
                }
            }
            else {
                TextView fechaCaducidad = mFechaCaducidad.getEditText();
                fechaCaducidad.setOnClickListener(this);
                // Clears any OnKeyListener; the field opens the date picker through the click and
                // focus listeners set here.
                fechaCaducidad.setOnKeyListener(null);
                fechaCaducidad.setOnFocusChangeListener(this);

                ImageButton seleccionFotografia = (ImageButton) findViewById(R.id.seleccionFotografia);
                seleccionFotografia.setVisibility(View.VISIBLE);
                // Open the camera and get the photo
                seleccionFotografia.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dispatchTakePictureIntent();
                    }
                });
            }

            // This runs after the branch above, so the photo button that branch made visible is
            // hidden again when no inventory is current. Only the medicine's public data and the
            // search notice remain.
            if (!isDetalleMedInventario) {
                ImageButton seleccionFotografia = (ImageButton) findViewById(R.id.seleccionFotografia);
                seleccionFotografia.setVisibility(View.GONE);

                TextView tituloDatosMed = (TextView) findViewById(R.id.tituloDatosLocalesMedicamento);
                tituloDatosMed.setVisibility(View.GONE);

                mFechaCaducidad = (TextInputLayout) findViewById(R.id.fechaCaducidad);
                mFechaCaducidad.setVisibility(View.GONE);
                mDosis = (TextInputLayout) findViewById(R.id.dosisMedicamento);
                mDosis.setVisibility(View.GONE);
                mNotas = (TextInputLayout) findViewById(R.id.notasMedicamento);
                mNotas.setVisibility(View.GONE);

                TextView avisoBusquedaInv = (TextView) findViewById(R.id.avisoBusquedaInventario);
                avisoBusquedaInv.setVisibility(View.VISIBLE);
            }
        }
	}

	private void openUrl(String url) {
		Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		startActivity(browserIntent);
	}

	private void establecerFechaCaducidad() {
		DatePickerDialog.OnDateSetListener listener = new DatePickerDialog.OnDateSetListener() {
			@Override
			public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
				// Calendar.getInstance() starts from the current moment, so the chosen day keeps
				// the current time of day; only the formatted date is used.
				Calendar calendario = Calendar.getInstance();
				calendario.set(Calendar.YEAR, year);
				// monthOfYear is zero-based like Calendar.MONTH, so it is set unchanged. For
				// example, day 7 with month index 0 formats as "07/01/" followed by the year.
				calendario.set(Calendar.MONTH, monthOfYear);
				calendario.set(Calendar.DATE, dayOfMonth);

				DateFormat formatter = new SimpleDateFormat("dd/MM/yyyy");
				mFechaCaducidad.getEditText().setText(formatter.format(calendario.getTime()));
				// Moving focus to the dose field lets the expiry field gain focus again later,
				// which reopens the picker through onFocusChange.
				mDosis.requestFocus();
			}
		};

		DatePickerDialog datePicker = new DatePickerDialog(DetalleMedicamentoActivity.this,  listener,
				getString(R.string.field_fecha_caducidad));
		// The current field text, possibly empty, is handed to the picker as its starting value.
		datePicker.setCurrDate(mFechaCaducidad.getEditText().getText());
		datePicker.show();
	}

    private void registrarMedicamento() {

        AuthParams authParams = new AuthParams();
        authParams.setInv(currentInventario.getCodigo());

        String dosis = mDosis.getEditText().getText().toString().trim();
        String notas = mNotas.getEditText().getText().toString().trim();

        Date fechaCad = null;
        // Empty or unparseable text throws ParseException, which is caught, so the request is sent
        // with a null expiry date.
        if (mFechaCaducidad.getEditText() != null && mFechaCaducidad.getEditText().getText() != null) {
            SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
            try {
                String sfecha = mFechaCaducidad.getEditText().getText().toString();
                // SimpleDateFormat is lenient by default, so text such as 31/02 of some year
                // parses and rolls over into early March instead of failing.
                fechaCad = sdf.parse(sfecha);
            }catch(ParseException e){}
        }

        String fotografiaString = "";
        // The photo is re-encoded on every send: the view's bitmap is compressed as PNG, where the
        // quality 100 has no effect, then Base64-encoded with DEFAULT flags, which wrap lines.
        // With no drawable an empty string is sent.
        if (mFotografia != null && mFotografia.getDrawable() != null) {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();

            // Obtenemos una imagen Bitmap de la fotografía.
            Bitmap bitmapFoto = ((BitmapDrawable) mFotografia.getDrawable()).getBitmap();

            // Guardamos la imagen de tipo Bitmap en un ByteArrayOutputStream
            bitmapFoto.compress(Bitmap.CompressFormat.PNG, 100, baos);

            // Codificamos la imagen en Base64 para que pueda ser enviada como una String
            fotografiaString = Base64.encodeToString(baos.toByteArray(), Base64.DEFAULT);
        }

        RegistrarMedicamentoRequest request = new RegistrarMedicamentoRequest(
                currentInventario.getCodigo(), medicamento, fechaCad, dosis, notas, fotografiaString,
                mPersonasMed, authParams, new Response.Listener<RespuestaBean>() {
            @Override
            public void onResponse(RespuestaBean response) {
                // Success means a non-null result equal to "0". Any other value, a null response
                // or a Volley error shows the same failure toast and keeps the screen open.
                if (response != null && response.getResultado() != null &&
                        response.getResultado().equals("0")) {

                    // Finishes this screen and starts the medicine list with
                    // FLAG_ACTIVITY_CLEAR_TOP, so if a list instance is already in the back stack,
                    // the activities above it are cleared.
                    finish();
                    navigateToListadoMedicamentos();
                }
                else {
                    CustomToast.showToast(DetalleMedicamentoActivity.this,
                            R.string.mensaje_error_registrar_medicamento, 5000);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                CustomToast.showToast(DetalleMedicamentoActivity.this,
                        R.string.mensaje_error_registrar_medicamento, 5000);
            }
        });

        // Queued on the shared Volley queue. Volley calls the listeners later on the main thread,
        // so this method returns before the outcome is known.
        VolleyManager.getInstance(this).addToRequestQueue(request);
    }

    /**
     * Builds the same payload as registrarMedicamento, from the same fields and the same date and
     * photo handling, but sends an EditarMedicamentoRequest.
     */
    private void editarMedicamento() {

        AuthParams authParams = new AuthParams();
        authParams.setInv(currentInventario.getCodigo());

        String dosis = mDosis.getEditText().getText().toString().trim();
        String notas = mNotas.getEditText().getText().toString().trim();

        Date fechaCad = null;
        if (mFechaCaducidad.getEditText() != null && mFechaCaducidad.getEditText().getText() != null) {
            SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
            try {
                String sfecha = mFechaCaducidad.getEditText().getText().toString();
                fechaCad = sdf.parse(sfecha);
            }catch(ParseException e){}
        }

        String fotografiaString = "";
        if (mFotografia != null && mFotografia.getDrawable() != null) {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();

            // Obtenemos una imagen Bitmap de la fotografía.
            Bitmap bitmapFoto = ((BitmapDrawable) mFotografia.getDrawable()).getBitmap();

            // Guardamos la imagen de tipo Bitmap en un ByteArrayOutputStream
            bitmapFoto.compress(Bitmap.CompressFormat.PNG, 100, baos);

            // Codificamos la imagen en Base64 para que pueda ser enviada como una String
            fotografiaString = Base64.encodeToString(baos.toByteArray(), Base64.DEFAULT);
        }

        EditarMedicamentoRequest request = new EditarMedicamentoRequest(
                currentInventario.getCodigo(), medicamento, fechaCad, dosis, notas, fotografiaString,
                mPersonasMed, authParams, new Response.Listener<RespuestaBean>() {
            @Override
            public void onResponse(RespuestaBean response) {
                if (response != null && response.getResultado() != null &&
                        response.getResultado().equals("0")) {

                    // Unlike registration, a successful edit keeps the screen open and shows only
                    // a confirmation toast, so the user can keep editing.
                    CustomToast.showToast(DetalleMedicamentoActivity.this, R.string.mensaje_ok_editar_medicamento, 5000);
                }
                else {
                    CustomToast.showToast(DetalleMedicamentoActivity.this,
                            R.string.mensaje_error_editar_medicamento, 5000);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                CustomToast.showToast(DetalleMedicamentoActivity.this,
                        R.string.mensaje_error_editar_medicamento, 5000);
            }
        });

        VolleyManager.getInstance(this).addToRequestQueue(request);
    }

    private void confirmarAnularMedicamento() {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);

        alertDialog.setTitle(R.string.titulo_anular_medicamento);
        alertDialog.setMessage(R.string.mensaje_anular_medicamento);

        alertDialog.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                // Cancelling the medicine starts only after the user confirms; the negative button
                // just closes the dialog.
                anularMedicamento();
            }
        });

        alertDialog.setNegativeButton(android.R.string.cancel, null);

        // show() returns the created dialog, and the dismiss listener attached to it shows the FAB
        // again whatever closed the dialog, including back or an outside tap.
        alertDialog.show().setOnDismissListener(new DialogInterface.OnDismissListener() {
            public void onDismiss(DialogInterface dialog) {
                ((FloatingActionButton) findViewById(R.id.fab)).show();
            }
        });

    }

    private void anularMedicamento() {

        AuthParams authParams = new AuthParams();
        authParams.setInv(currentInventario.getCodigo());

        // Only the medicine identifier and the inventory code in the auth params are sent; on
        // success the screen closes with no result and no navigation.
        AnularMedicamentoRequest request = new AnularMedicamentoRequest(medicamento, authParams,
                new Response.Listener<RespuestaBean>() {
            @Override
            public void onResponse(RespuestaBean response) {
                if (response != null && response.getResultado() != null &&
                        response.getResultado().equals("0")) {

                    finish();
                }
                else {
                    CustomToast.showToast(DetalleMedicamentoActivity.this,
                            R.string.mensaje_error_anular_medicamento, 5000);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                CustomToast.showToast(DetalleMedicamentoActivity.this,
                        R.string.mensaje_error_anular_medicamento, 5000);
            }
        });

        VolleyManager.getInstance(this).addToRequestQueue(request);

    }

    /**
     * Adds a heading and one checkbox per inventory person to mMainContainer. With a null or empty
     * map nothing is added, and mPersonasMed keeps its empty initial list.
     */
    private void establecerUsuarios(Map<Long, String> personasInv, List<Long> personasMed, boolean isHistorico,
                                    boolean isEdit) {

        if (personasInv != null && !personasInv.isEmpty()) {

            TextView tvTituloPersonas = new TextView(this);
            if (isHistorico) {
                tvTituloPersonas.setText(R.string.field_personas_medicamento_historico);
            }
            else {
                tvTituloPersonas.setText(R.string.field_personas_medicamento);
            }
            tvTituloPersonas.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            tvTituloPersonas.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_account_multiple_grey, 0, 0, 0);
            tvTituloPersonas.setPadding(16, 16, 16, 16);
            tvTituloPersonas.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT));
            mMainContainer.addView(tvTituloPersonas);

            // The list from the params is used as is, not copied, so checkbox clicks change that
            // same list; a null list becomes a new empty one.
            mPersonasMed = personasMed != null ? personasMed : new ArrayList<Long>();

            Long idPersonaInv;
            boolean isAsoc;
            Set<Long> keys = personasInv.keySet();
            for (Iterator<Long> i = keys.iterator(); i.hasNext(); ) {

                idPersonaInv = i.next();
                String nombrePersonaInv = personasInv.get(idPersonaInv);

                isAsoc = false;
                // Example: with persons 3 and 8 in the inventory and the params listing only 8,
                // the checkbox for 8 starts checked and the one for 3 unchecked.
                if (personasMed != null && !personasMed.isEmpty()) {

                    isAsoc = mPersonasMed != null && mPersonasMed.contains(idPersonaInv);

                }
                addPersonaView(idPersonaInv, nombrePersonaInv, isAsoc);
            }
        }

    }

    private void addPersonaView(Long idPersonaInv, String persona, boolean isAsociada) {

        if (idPersonaInv != null && persona != null) {

            CheckBox checkBox = new CheckBox(this);
            // The person id becomes the view id through intValue, which keeps only the low 32 bits
            // of the Long. Entries with a null id or a null name get no checkbox.
            checkBox.setId(idPersonaInv.intValue());
            checkBox.setText(persona);
            checkBox.setChecked(isAsociada);

            checkBox.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            checkBox.setTextColor(getResources().getColor(android.R.color.tertiary_text_light));
            // setPadding takes pixels, unlike the 16 sp text size set above.
            checkBox.setPadding(16, 16, 16, 16);
            checkBox.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));

            checkBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // Rebuilds the person id from the int view id; it matches the stored Long for
                    // ids within int range.
                    Long id = new Long(view.getId());
                    boolean checked = ((CheckBox) view).isChecked();
                    if (checked) {
                        mPersonasMed.add(id);
                    }
                    else {
                        // Passing a Long object selects List.remove(Object), so the id value is
                        // removed rather than the element at that index.
                        mPersonasMed.remove(id);
                    }
                }
            });

            mMainContainer.addView(checkBox);
        }

    }

    private void navigateToListadoMedicamentos() {

        Intent intent = new Intent(this, ListadoMedicamentosActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);

    }

    private void deshabilitarCampoTexto(TextInputLayout campo) {
        campo.setFocusable(false);
        campo.setEnabled(false);
        campo.getEditText().setCursorVisible(false);
        // Without a key listener the text cannot be typed into; the hidden cursor and the disabled
        // state keep the field read-only while its value stays visible.
        campo.getEditText().setKeyListener(null);
        campo.setBackgroundColor(Color.TRANSPARENT);
    }

    private void deshabilitarCheckBox(CheckBox campo) {
        campo.setFocusable(false);
        campo.setEnabled(false);
        // CheckBox extends TextView, so the same cursor and key-listener calls apply.
        // setEnabled(false) stops clicks, so mPersonasMed stays unchanged in history view.
        campo.setCursorVisible(false);
        campo.setKeyListener(null);
    }

    private void dispatchTakePictureIntent() {
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // resolveActivity returns null when no app can handle the capture intent; in that case
        // nothing happens, instead of startActivityForResult throwing ActivityNotFoundException.
        if (takePictureIntent.resolveActivity(getPackageManager()) != null) {
            startActivityForResult(takePictureIntent, REQUEST_IMAGE_CAPTURE);
        }
    }
}
