package edu.garvenex.android.util;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.support.design.widget.TextInputLayout;
import android.support.v4.content.ContextCompat;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.accessibility.AccessibilityManager;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;

import edu.garvenex.aplicmult.tfm.medicamentario.android.Constantes;

import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * Métodos de utilidad general.
 */
public class Utils {

    private static final String TAG = "Utils";

    private static final String MD5 = "MD5";

    /**
     * Helper para aplicar el tint de un Drawable.
     *
     * @param context
     * @param id ID del Drawable.
     * @param colorRes ID del color Resource para el tint.
     * @return Drawable con el tint aplicado.
     */
    public static Drawable tintDrawable(Context context, int id, int colorRes) {
        Drawable drawable = DrawableCompat.wrap(ContextCompat.getDrawable(context, id));
        DrawableCompat.setTintList(drawable, context.getResources().getColorStateList(colorRes));
        DrawableCompat.setTintMode(drawable, PorterDuff.Mode.SRC_IN);
        return drawable;
    }

    /**
     * Escala un valor multiplicándolo por la densidad de la pantalla, redondeando el resultado.
     *
     * @param context
     * @param px Valor a escalar.
     * @return Valor escalado según la densidad de la pantalla.
     */
    public static int pixelsToDp(Context context, int px) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (px * scale + 0.5f);
    }

    /**
     * Formatea el String de un número móvil/telefónico eliminando sus espacios en blanco
     * y añadiendo separadores con el formato "XXX XX XX X...". Si el String no tiene
     * el formato esperado, solo se eliminan sus espacios en blanco.
     *
     * @param phoneNumber Número móvil/telefónico.
     * @return Número móvil/telefónico formateado con espacios en blanco.
     */
    public static String formatPhoneNumber(String phoneNumber) {
        String result = "";
        if (phoneNumber != null) {
            result = phoneNumber
                    .replaceAll("\\s", "")
                    .replaceFirst("(\\d{3})(\\d{2})(\\d{2})(\\d+)", "$1 $2 $3 $4");
        }
        return result;
    }

    /**
     * Convierte una lista en un array list.
     *
     * @param list Lista.
     * @return Array list.
     */
    public static <T extends Object> ArrayList<T> toArrayList(List<T> list) {
        ArrayList<T> result = new ArrayList<T>();
        if (list != null) {
            if (list instanceof ArrayList) {
                result = (ArrayList<T>) list;
            } else {
                result.addAll(list);
            }
        }
        return result;
    }

    /**
     * Comprueba si en un TextInputLayout hay algún valor obligatorio introducido.
     * Si no hay ningún valor introducido, devuelve false y prepara el error en el campo de texto.
     *
     * @param til TextInputLayout en el que se va a comprobar si tiene un valor introducido.
     * @param error Valor de texto del error que mostrar por si el campo es obligatorio.
     * @return Devuelve si en el TextInputLayout hay algún valor obligatorio introducido.
     */
    public static boolean checkMandatoryField(TextInputLayout til, int error) {
        if (TextUtils.isEmpty(til.getEditText().getText())) {
            til.setError(til.getContext().getString(error));
            return false;

        } else {
            til.setErrorEnabled(false);
            return true;
        }
    }

    /**
     * Indica si se encuentra activo el servicio de accesibilidad del móvil en su versión habladora.
     * En esta situación, interesará mantener una interfaz más simple de cara a los usuarios.
     *
     * @param context
     * @return Servicio de accesibilidad activo y de tipo habladora, o no.
     */
    public static boolean isAccessibilityEnabled(Context context) {
        AccessibilityManager am = (AccessibilityManager) context.getSystemService(Context.ACCESSIBILITY_SERVICE);
        return am.isEnabled() && am.isTouchExplorationEnabled();
    }

    /**
     * Convierte un objeto Date en un Calendar.
     *
     * @param date Objeto Date a convertir.
     * @return Objeto Calendar que contiene la Date a convertir.
     */
    public static Calendar dateToCalendar(Date date) {
        Calendar result = Calendar.getInstance();
        result.setTime(date);
        return result;
    }

    /**
     * Pone a cero o elimina la información horaria de un objeto Calendar.
     *
     * @param calendar Objeto Calendar a modificar.
     */
    public static void clearCalendarTime(Calendar calendar) {
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
    }

    /**
     * Obtiene la representación en texto de la duración hasta ahora
     * de un momento definido con un objeto Date.
     * La duración se representa con la resolución mínima indicada.
     *
     * @param date Objeto Date que define el momento temporal pasado.
     * @param minResolution Resolución mínima de la unidad de tiempo, en milisegundos.
     * @return Representación en texto de la duración hasta ahora desde el momento indicado por la Date.
     */
    public static String getRelativeTimeSpanString(Date date, long minResolution) {
        Calendar currDate = Calendar.getInstance(Constantes.DEFAULT_TIMEZONE);
        return DateUtils.getRelativeTimeSpanString(date.getTime(), currDate.getTimeInMillis(), minResolution).toString();
    }

    /**
     * Comprueba si falta el soporte de Google Play Services
     * requerido específicamente por la App.
     *
     * @param context
     * @return Soporte de Google Play Services no disponible en el dispositivo.
     */
    public static boolean isGooglePlayServicesMissing(Context context) {
        GoogleApiAvailability googleApiAvailability = GoogleApiAvailability.getInstance();
        int resultCode = googleApiAvailability.isGooglePlayServicesAvailable(context);
        return resultCode == ConnectionResult.SERVICE_MISSING
                || resultCode == ConnectionResult.SERVICE_MISSING_PERMISSION
                || resultCode == ConnectionResult.SERVICE_INVALID
                || resultCode == ConnectionResult.SERVICE_DISABLED;
    }

    /**
     * Devuelve un HASH MD5 a partir de la clave indicada.
     *
     * @param clave Clave del inventario. 
     * @return HASH MD5 de la clave indicada.
     */
    public static String getHashClave(String clave) {
        String result = null;

        if (clave != null) {
            try {
                MessageDigest md = MessageDigest.getInstance(MD5);
                md.update(clave.getBytes());

                byte byteData[] = md.digest();

                // Convierte los bytes a formato hexadecimal.
                StringBuilder sb = new StringBuilder();
                for (byte byteDatum : byteData) {
                    sb.append(String.format("%02X", byteDatum));
                }

                // El HASH resultante se devuelve normalizado en minúsculas.
                result = sb.toString().toLowerCase();

            } catch (Exception e) {
                result = null;
                e.printStackTrace();
            }
        }

        return result;
    }

    /**
     * Normaliza un String substituyendo las vocales con tilde
     * por sus equivalentes sin tilde.
     * 
     * @param str String a normalizar.
     * @return String normalizado.
     */
    public static String normalizeString(String str) {
        return str
                .replaceAll("Á", "A")
                .replaceAll("É", "E")
                .replaceAll("Í", "I")
                .replaceAll("Ó", "O")
                .replaceAll("Ú", "U")
                .replaceAll("À", "A")
                .replaceAll("È", "E")
                .replaceAll("Ì", "I")
                .replaceAll("Ò", "O")
                .replaceAll("Ù", "U")
                .replaceAll("á", "a")
                .replaceAll("é", "e")
                .replaceAll("í", "i")
                .replaceAll("ó", "o")
                .replaceAll("ú", "u")
                .replaceAll("à", "a")
                .replaceAll("è", "e")
                .replaceAll("ì", "i")
                .replaceAll("ò", "o")
                .replaceAll("ù", "u");
    }

}
