/*
 * Shows a dialog with one name field and a search button. A click checks that the field is filled,
 * hands the text to the hosting activity through OnInteractionListener, and then closes the
 * dialog.
 */
package edu.garvenex.aplicmult.tfm.medicamentario.android.fragment;

import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import edu.garvenex.android.util.Utils;
import edu.garvenex.aplicmult.tfm.medicamentario.android.R;

/**
 * Diálogo para introducir el nombre del medicamento a buscar.
 */
public class SearchFragment extends DialogFragment {

    /**
     * Interfaz que implementa la actividad que aloja el diálogo.
     */
    public interface OnInteractionListener {
        void search(String nombre);
    }

    /**
     * Takes no arguments, so nothing is stored in a Bundle.
     */
    public static SearchFragment newInstance() {
        return new SearchFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_search, container, false);
        // getDialog is null when the fragment is shown embedded rather than as a dialog, so the
        // title is only set in the dialog case.
        if (getDialog() != null) {
            getDialog().setTitle(R.string.titulo_busqueda_medicamentos);
        }
        final TextInputLayout til = (TextInputLayout) view.findViewById(R.id.nombreBusqueda);
        view.findViewById(R.id.btnBuscar).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Con el nombre vacío el diálogo sigue abierto mostrando el error
                if (Utils.checkMandatoryField(til, R.string.mensaje_campo_obligatorio)) {
                    ((OnInteractionListener) getActivity()).search(til.getEditText().getText().toString());
                    // Closes the dialog only after the host has received the name.
                    dismiss();
                }
            }
        });
        return view;
    }
}
