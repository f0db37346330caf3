package edu.garvenex.aplicmult.tfm.medicamentario.android;

import java.util.Locale;
import java.util.TimeZone;

/**
 * Constantes de Medicamentario.
 */
public class Constantes {

    // Constantes para la clase de Configuración Regional.

    public static final TimeZone DEFAULT_TIMEZONE = TimeZone.getTimeZone("Europe/Madrid");

    public static final Locale DEFAULT_LOCALE = new Locale("es", "ES");


    // Constantes para las clases REST.

    // La propiedad de sistema medicamentario.base_url apunta el servicio a otra dirección.
    public static final String BASE_URL = System.getProperty("medicamentario.base_url", "https://203.0.113.10:8080/MedicamentarioRESTService/rest/");

    public static final String SERVICE_NAME = "service";

    public static final String REG_INV_METHOD = "/registrarInventario";

    public static final String REG_MED_METHOD = "/registrarMedicamento";

    public static final String DET_INV_METHOD = "/detallarInventario";

    public static final String ANU_INV_METHOD = "/anularInventario";

    public static final String LEER_INV_METHOD = "/leerInventario";

    public static final String BUSC_MED_METHOD = "/buscarMedicamento";

    public static final String EDIT_INV_METHOD = "/editarInventario";

    public static final String EDIT_MED_METHOD = "/editarMedicamento";

    public static final String ANU_MED_METHOD = "/anularMedicamento";

    public static final String LEER_HIST_METHOD = "/leerHistorico";

    public static final String IMP_INV_METHOD = "/importarInventario";

    public static final String DEVICE_SESSION_TOKEN_METHOD = "/deviceSessionToken";

    public static final String NOTIFICACIONES_TOKEN_METHOD = "/tokenNotificaciones";


    // Constantes para la comunicación por HTTP con el servidor.

    // Tiempo de espera máximo para una petición REST (en milisegundos).
    public static final int REQUEST_TIMEOUT = 25000;


    // Constantes para las Notificaciones Push de FCM.

    public static final String FCM_ACTION_CLICK_INTENT = "edu.garvenex.aplicmult.tfm.medicamentario.fcm.OPEN_NOTIFICATION";

}
