package edu.garvenex.aplicmult.tfm.medicamentario.android.notification;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;

import edu.garvenex.aplicmult.tfm.medicamentario.android.AppMedicamentario;

/**
 * Mensajes generados en el dispositivo para Firebase Notification
 *
 */
public class NotificacionesInstanceIDService extends FirebaseInstanceIdService {

    /**
     * Generar token para las notificaciones
     */
    @Override
    public void onTokenRefresh() {
        String refreshedToken = FirebaseInstanceId.getInstance().getToken();
        //enviar token al servidor
        ((AppMedicamentario) getApplicationContext()).refreshPendingTokenOnServer(refreshedToken);
    }

}
