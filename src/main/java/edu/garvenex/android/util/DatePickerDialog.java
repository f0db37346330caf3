package edu.garvenex.android.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.DatePicker;

import edu.garvenex.aplicmult.tfm.medicamentario.android.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * Muestra un Dialog con un selector de fecha.
 */
public class DatePickerDialog {

    private OnDateSetListener listener;
    
    private Context context;
    private String title;
    private Calendar minDate;
    private Calendar currDate;

    public DatePickerDialog(Context context, OnDateSetListener listener, String title) {
        this.context = context;
        this.listener = listener;
        this.title = title;

        // Se usa el 1 de enero de 1905 como fecha mínima que permite seleccionar el DatePicker.
        this.minDate = Calendar.getInstance();
        minDate.set(1905, Calendar.JANUARY, 1, 0, 0, 0);

        // Se usa la fecha actual como fecha por defecto del selector.
        this.currDate = Calendar.getInstance();
        Utils.clearCalendarTime(currDate);
    }

    public void show() {
        // Crea la vista personalizada del Dialog.
        LayoutInflater layoutInflater = LayoutInflater.from(context);
        View promptView = layoutInflater.inflate(R.layout.dialog_datepicker, null);

        final DatePicker datePicker = (DatePicker) promptView.findViewById(R.id.dialog_date_picker);

        // Establece la fecha mínima que permite seleccionar el DatePicker.
        datePicker.setMinDate(minDate.getTimeInMillis());

        int year = currDate.get(Calendar.YEAR);
        int month = currDate.get(Calendar.MONTH);
        int day = currDate.get(Calendar.DAY_OF_MONTH);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            datePicker.setScaleX(1.15f);
            datePicker.setScaleY(1.15f);
        }

        // Fecha por defecto de selección del DatePicker.
        datePicker.init(year, month, day, null);

        // Crea un AlertDialog con la vista personalizada del Dialog.
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
        alertDialogBuilder.setTitle(title);
        alertDialogBuilder.setView(promptView);
        alertDialogBuilder.setCancelable(true);
        alertDialogBuilder.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int whichButton) {
                int day = datePicker.getDayOfMonth();
                int month = datePicker.getMonth();
                int year = datePicker.getYear();

                // Devuelve la fecha a través del listener. 
                listener.onDateSet(datePicker, year, month, day);
            }
        });
        alertDialogBuilder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int whichButton) {
                dialog.cancel();
            }
        });
        // Muestra el AlertDialog.
        alertDialogBuilder.show();
    }

    public void setMinDate(Calendar minDate) {
        this.minDate = minDate;
        Utils.clearCalendarTime(this.minDate);
    }

    public void setCurrDate(Calendar currDate) {
        this.currDate = currDate;
        Utils.clearCalendarTime(this.currDate);
    }

    public void setCurrDate(CharSequence currDate) {
        if (!TextUtils.isEmpty(currDate)) {
            try {
                // Parsea la fecha teniendo en cuenta el formato esperado.
                SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy");
                this.currDate.setTimeInMillis(dateFormat.parse(currDate.toString()).getTime());
                Utils.clearCalendarTime(this.currDate);
            } catch (ParseException e) {
                // Se registra el error y se mantiene la fecha anterior.
                Log.w("Medicamentario", "Error al parsear la fecha del DatePicker.");
            }
        }
    }

    /**
     * Listener para recibir las callbacks de selección de fecha. 
     */
    public interface OnDateSetListener {
        /**
         * Se invoca cuando se selecciona una fecha.
         *
         * @param view Se pasa el DatePicker para mantener el API de DatePickerDialog de Android.
         * @param year Año de la fecha seleccionada.
         * @param monthOfYear Mes de la fecha seleccionada (0-11 para enero-diciembre).
         * @param dayOfMonth Día de la fecha seleccionada (1-31).
         */
        void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth);
    }

}
