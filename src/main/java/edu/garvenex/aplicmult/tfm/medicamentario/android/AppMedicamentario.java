package edu.garvenex.aplicmult.tfm.medicamentario.android;

import android.app.Application;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.media.AudioAttributes;
import android.media.RingtoneManager;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.firebase.iid.FirebaseInstanceId;

import edu.garvenex.aplicmult.tfm.medicamentario.android.model.Inventario;
import edu.garvenex.aplicmult.tfm.medicamentario.android.rest.TokenNotificacionesRequest;
import edu.garvenex.aplicmult.tfm.medicamentario.restws.client.beans.RespuestaBean;

import java.util.ArrayList;
import java.util.List;

public class AppMedicamentario extends Application {

    public static final String APP_TAG = "Medicamentario";

    private Inventario currentInventory;

    private static final String SHARED_PREFS = "sp";
    private static final String CURRENT_INVENTORY = "currentInventory";

    public static final String NOTIFICACIONES_CAD = "notifsCad";
    public static final String TOKEN_NEEDS_REFRESHING = "tokenNeedsRefreshing";

    @Override
    public void onCreate() {
        super.onCreate();
        
        // Registrar el canal de notificaciones por defecto. Necesario para Android Oreo o superior (API level 26).
        registerNotificationChannel();

        if (getBooleanFromSharedPreferences(TOKEN_NEEDS_REFRESHING)) {
            String refreshedToken = FirebaseInstanceId.getInstance().getToken();
            refreshPendingTokenOnServer(refreshedToken);
        }
    }

    /**
     * Getter para la variable global de Application que almacena el inventario activo actual.
     * Si es la primera vez que se invoca, obtiene el inventario de la BBDD a través del ID
     * del inventario de las SharedPreferences.
     * 
     * @return Inventario activo actual.
     */
    public Inventario getCurrentInventory() {
        if (currentInventory == null) {
            // En caso de recuperarlo por primera vez en este proceso de la aplicación, obtiene el inventario. 
            currentInventory = getCurrentInventoryFromSharedPreferences();
        }
        return currentInventory;
    }

    /**
     * Setter para la variable global de Application que almacena el inventario activo actual.
     * Además de almacenar en memoria el inventario, también se almacena en las SharedPreferences
     * a través de su ID.
     * 
     * @param inventory Inventario activo actual.
     */
    public void setCurrentInventory(Inventario inventory) {
        // Se guarda el inventario activo actual en las SharedPreferences para que se mantenga vigente.
        this.saveCurrentInventoryInSharedPreferences(inventory);
        // También se guarda en memoria.
        this.currentInventory = inventory;
    }

    /**
     * Obtiene el inventario activo actual de las SharedPreferences a través de su ID.
     *
     * @return Inventario activo actual.
     */
    private Inventario getCurrentInventoryFromSharedPreferences() {
        SharedPreferences appSharedPrefs = this.getSharedPreferences(AppMedicamentario.SHARED_PREFS, Context.MODE_PRIVATE);
        int idCurrInv = appSharedPrefs.getInt(AppMedicamentario.CURRENT_INVENTORY, 0);
        // Para obtener el inventario, usa su ID.
        return Inventario.findById(this, idCurrInv);
    }

    /**
     * Guarda en las SharedPreferences el ID del inventario activo actual.
     *
     * @param inventory Inventario activo actual a guardar.
     */
    private void saveCurrentInventoryInSharedPreferences(Inventario inventory) {
        SharedPreferences appSharedPrefs = this.getSharedPreferences(AppMedicamentario.SHARED_PREFS, Context.MODE_PRIVATE);
        SharedPreferences.Editor prefsEditor = appSharedPrefs.edit();
        if (inventory != null) {
            // Guarda únicamente el ID del inventario dentro de las SharedPreferences. 
            prefsEditor.putInt(AppMedicamentario.CURRENT_INVENTORY, inventory.getId());
        } else {
            prefsEditor.remove(AppMedicamentario.CURRENT_INVENTORY);
        }
        // Realiza el commit de manera síncrona.
        prefsEditor.commit();
    }

    /**
     * Registra el canal de notificaciones por defecto de la App.
     * Necesario para versiones de Android Oreo o superiores (API level 26).
     */
    private void registerNotificationChannel() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Registrar el canal por defecto para utilizarlo en las notificaciones push.
            NotificationManager notificationManager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
            String channelId  = getString(R.string.default_notification_channel_id);
            if (notificationManager != null && notificationManager.getNotificationChannel(channelId) == null) {
                // El canal de la aplicación aún no ha sido registrado.
                String channelName = getString(R.string.default_notification_channel_name);
                int importance = NotificationManager.IMPORTANCE_DEFAULT;
                NotificationChannel channel = new NotificationChannel(channelId, channelName, importance);

                // Propiedades genéricas del canal con el sonido de notificación del sistema.
                AudioAttributes attributes = new AudioAttributes.Builder()
                        .setUsage(AudioAttributes.USAGE_NOTIFICATION)
                        .build();

                // Propiedades personalizadas del canal.
                String channelDesc = getString(R.string.default_notification_channel_description);
                channel.setDescription(channelDesc);
                channel.enableLights(true);
                channel.enableVibration(true);
                channel.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION), attributes);

                // Registro efectivo del canal en el Sistema.
                notificationManager.createNotificationChannel(channel);
            }
        }
    }

    /**
     * Obtiene un valor Boolean de las SharedPreferences a partir de su key.
     *
     * @param key Valor key de la variable Boolean a obtener de las SharedPreferences.
     * @return Variable Boolean obtenida de las SharedPreferences.
     */
    public boolean getBooleanFromSharedPreferences(String key) {
        SharedPreferences appSharedPrefs = this.getSharedPreferences(AppMedicamentario.SHARED_PREFS, Context.MODE_PRIVATE);
        return appSharedPrefs.getBoolean(key, false);
    }

    /**
     * Guarda en las SharedPreferences un valor Boolean concreto a partir de su key.
     *
     * @param key Valor key de la variable Boolean a guardar en las SharedPreferences.
     * @param value Valor Boolean a guardar en las SharedPreferences.
     */
    public void saveBooleanToSharedPreferences(String key, boolean value) {
        SharedPreferences appSharedPrefs = this.getSharedPreferences(AppMedicamentario.SHARED_PREFS, Context.MODE_PRIVATE);
        SharedPreferences.Editor prefsEditor = appSharedPrefs.edit();

        if (value) {
            prefsEditor.putBoolean(key, true);

        } else {
            prefsEditor.remove(key);
        }
        // Realiza el commit de manera síncrona.
        prefsEditor.commit();
    }

    /**
     * Actualiza el Token FCM en el servidor. 
     * Si la App tiene el opt-out de las notificaciones para inventarios caducados, no se realiza
     * ninguna acción. 
     *
     * @param refreshedToken Token del SDK a registrar en el servidor.
     */
    public void refreshPendingTokenOnServer(String refreshedToken) {
        // Comprueba si el usuario ha dado de alta el recibir Notificaciones Push de inventarios caducados.
        boolean optIn = this.getBooleanFromSharedPreferences(AppMedicamentario.NOTIFICACIONES_CAD);
        if (optIn && refreshedToken != null) {
            // Se recorren todos los inventarios almacenados para utilizar sus codigos para el posterior envio del Token.
            List<Inventario> inventarios = Inventario.findAll(this);
            List<String> codigos = new ArrayList<>();
            if (inventarios != null && !inventarios.isEmpty()) {
                for (Inventario inv : inventarios) {
                    if (inv != null) {
                        codigos.add(inv.getCodigo());
                    }
                }
            }

            // Realiza la llamada al servicio REST del Servidor. 
            TokenNotificacionesRequest request = new TokenNotificacionesRequest(codigos, null, refreshedToken, new Response.Listener<RespuestaBean>() {
                @Override
                public void onResponse(RespuestaBean response) {
                    if (response == null || TextUtils.isEmpty(response.getResultado()) || response.getResultado().equals("0")) {
                        // No hubo ningún error al actualizar el token en el servidor. Se marca para que no vuelva a ser intentado hasta que se vuelva a regenerar.
                        saveBooleanToSharedPreferences(AppMedicamentario.TOKEN_NEEDS_REFRESHING, false);

                    } else {
                        // Hubo un error al actualizar el token en el servidor. Se marca para que vuelva a ser intentado después.
                        saveBooleanToSharedPreferences(AppMedicamentario.TOKEN_NEEDS_REFRESHING, true);
                        Log.d(AppMedicamentario.APP_TAG, "onTokenRefresh(): Error al actualizar el token en el servidor");
                    }
                }

            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // Hubo un error al actualizar el token en el servidor. Se marca para que vuelva a ser intentado después.
                    saveBooleanToSharedPreferences(AppMedicamentario.TOKEN_NEEDS_REFRESHING, true);
                    Log.d(AppMedicamentario.APP_TAG, "onTokenRefresh(): Error al actualizar el token en el servidor");
                }
            });
            VolleyManager.getInstance(this).addToRequestQueue(request);
        }
    }

}
