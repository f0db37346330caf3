// Stand-in for the MedicamentarioRESTService REST service, in memory, for running and testing the app
// here: the JDK's HTTPS server answers the app's operations, checks their signatures with
// restws.client.utils and keeps inventories, medicines, photos and notification tokens in memory.
// Its certificate is the self-signed one that build/android-resources.sh makes for 127.0.0.1.
package edu.garvenex.aplicmult.tfm.medicamentario.stub;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import edu.garvenex.aplicmult.tfm.medicamentario.restws.client.beans.InventarioBean;
import edu.garvenex.aplicmult.tfm.medicamentario.restws.client.beans.MedicamentoBean;
import edu.garvenex.aplicmult.tfm.medicamentario.restws.client.beans.MensajeBean;
import edu.garvenex.aplicmult.tfm.medicamentario.restws.client.beans.RespuestaBean;
import edu.garvenex.aplicmult.tfm.medicamentario.restws.client.beans.TokenNotificacionesBean;
import edu.garvenex.aplicmult.tfm.medicamentario.restws.client.utils.AuthenticationHelper;
import edu.garvenex.aplicmult.tfm.medicamentario.restws.client.utils.Constantes;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.text.Normalizer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

public class MedicamentarioRESTService {

    private static final String RAIZ = "/MedicamentarioRESTService/rest/";
    private static final String MD5_VACIO = "d41d8cd98f00b204e9800998ecf8427e";
    private static final Set<String> SIN_FIRMA = Set.of("registrarInventario", "buscarMedicamento");
    private static final Set<String> OPERACIONES = Set.of("registrarInventario", "detallarInventario",
            "editarInventario", "anularInventario", "importarInventario", "buscarMedicamento",
            "registrarMedicamento", "editarMedicamento", "anularMedicamento", "leerInventario",
            "leerHistorico", "tokenNotificaciones");
    private static final String LETRAS = "ABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789";
    private static final char[] CLAVE_ALMACEN = "medicamentario".toCharArray();

    private final Gson gson = new GsonBuilder().setDateFormat(Constantes.FORMATO_FECHAS).create();
    private final List<MedicamentoBean> catalogo;
    private final Map<String, String> sesiones = new HashMap<>();
    private final Map<String, Inventario> inventarios = new HashMap<>();
    private final Map<String, List<String>> seguimientos = new HashMap<>();
    private final Map<String, byte[]> fotografias = new HashMap<>();
    private final SecureRandom aleatorio = new SecureRandom();
    private long secuencia = 0;
    private HttpServer servidor;
    private ExecutorService ejecutor;

    /** Inventario guardado en memoria. */
    private static class Inventario {
        String codigo, nombre, descripcion, clave;
        boolean importable;
        Map<Long, String> personas = new LinkedHashMap<>();
        Map<String, Entrada> actuales = new LinkedHashMap<>();
        List<Entrada> historico = new ArrayList<>();
    }

    /** Medicamento del catálogo registrado en un inventario. */
    private static class Entrada {
        String codigo, dosis, notas, fotografia;
        MedicamentoBean catalogo;
        Date fecha, fechaCaducidad;
        List<Long> personas;
    }

    private MedicamentarioRESTService() {
        try (Reader r = new InputStreamReader(getClass().getResourceAsStream("/catalogo.json"), StandardCharsets.UTF_8)) {
            catalogo = Arrays.asList(gson.fromJson(r, MedicamentoBean[].class));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /**
     * Contexto TLS con el certificado del almacén PKCS12 de la propiedad medicamentario.keystore
     * (target/stub-tls.p12 por defecto), como clave del servidor y como certificado de confianza.
     */
    public static SSLContext contextoTls() throws IOException, GeneralSecurityException {
        KeyStore almacen = KeyStore.getInstance("PKCS12");
        try (FileInputStream in = new FileInputStream(System.getProperty("medicamentario.keystore", "target/stub-tls.p12"))) {
            almacen.load(in, CLAVE_ALMACEN);
        }
        KeyManagerFactory claves = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        claves.init(almacen, CLAVE_ALMACEN);
        TrustManagerFactory confianza = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        confianza.init(almacen);
        SSLContext contexto = SSLContext.getInstance("TLS");
        contexto.init(claves.getKeyManagers(), confianza.getTrustManagers(), null);
        return contexto;
    }

    /** Arranca el servicio en https://127.0.0.1:port. */
    public static MedicamentarioRESTService start(int port) {
        MedicamentarioRESTService s = new MedicamentarioRESTService();
        try {
            HttpsServer servidor = HttpsServer.create(new InetSocketAddress("127.0.0.1", port), 0);
            servidor.setHttpsConfigurator(new HttpsConfigurator(contextoTls()));
            s.servidor = servidor;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
        s.servidor.createContext(RAIZ, s::atender);
        s.ejecutor = Executors.newCachedThreadPool();
        s.servidor.setExecutor(s.ejecutor);
        s.servidor.start();
        return s;
    }

    public void stop() {
        servidor.stop(0);
        ejecutor.shutdownNow();
    }

    public static void main(String[] args) {
        int port = Integer.getInteger("medicamentario.port", 8080);
        start(port);
        System.out.println("https://127.0.0.1:" + port + RAIZ);
    }

    /** Códigos de los inventarios a los que sigue el token de notificaciones. */
    public synchronized List<String> inventariosDelToken(String token) {
        return new ArrayList<>(seguimientos.getOrDefault(token, List.of()));
    }

    private void atender(HttpExchange ex) throws IOException {
        try {
            String ruta = ex.getRequestURI().getPath().substring(RAIZ.length());
            String cuerpo = new String(ex.getRequestBody().readAllBytes(), Charset.defaultCharset());
            String op = ruta.startsWith("service/") ? ruta.substring(8) : "";
            if (ruta.startsWith("fotografia/")) {
                byte[] foto;
                synchronized (this) {
                    foto = fotografias.get(ruta.substring(11));
                }
                responder(ex, foto == null ? 404 : 200, "image/png", foto);
            } else if (op.equals("deviceSessionToken")) {
                String uuid = null;
                for (String par : cuerpo.split("&")) {
                    String[] kv = par.split("=", 2);
                    if (kv.length == 2 && kv[0].equals("uuid")) {
                        uuid = URLDecoder.decode(kv[1], StandardCharsets.UTF_8);
                    }
                }
                String token = UUID.randomUUID().toString();
                if (uuid != null) {
                    synchronized (this) {
                        sesiones.put(uuid, token);
                    }
                }
                responder(ex, uuid == null ? 400 : 200, "text/plain; charset=UTF-8",
                        uuid == null ? null : token.getBytes(StandardCharsets.UTF_8));
            } else if (OPERACIONES.contains(op)) {
                String urlFotos = "https://" + ex.getRequestHeaders().getFirst("Host") + RAIZ + "fotografia/";
                RespuestaBean r;
                try {
                    r = procesar(op, cuerpo, ex.getRequestHeaders(), urlFotos);
                } catch (Exception e) {
                    r = respuesta("-9", "Petición no válida: " + e);
                }
                responder(ex, 200, "application/json; charset=UTF-8", gson.toJson(r).getBytes(StandardCharsets.UTF_8));
            } else {
                responder(ex, 404, "text/plain; charset=UTF-8", null);
            }
        } finally {
            ex.close();
        }
    }

    private static void responder(HttpExchange ex, int estado, String tipo, byte[] datos) throws IOException {
        ex.getResponseHeaders().set("Content-Type", tipo);
        ex.getResponseHeaders().set("Cache-Control", "no-store");
        ex.sendResponseHeaders(estado, datos == null ? -1 : datos.length);
        if (datos != null) {
            ex.getResponseBody().write(datos);
        }
    }

    private synchronized RespuestaBean procesar(String op, String cuerpo, Headers cab, String urlFotos) throws Exception {
        if (op.equals("tokenNotificaciones")) {
            TokenNotificacionesBean t = gson.fromJson(cuerpo, TokenNotificacionesBean.class);
            if (!firmaValida(op, t.getToken(), cuerpo, cab)) {
                return respuesta("-1", "Firma no válida");
            }
            seguir(t.getToken(), t.getInventario(), t.getInventarios());
            return respuesta("0", "OK");
        }
        MensajeBean m = gson.fromJson(cuerpo, MensajeBean.class);
        if (!SIN_FIRMA.contains(op) && !firmaValida(op, m.getInventario(), cuerpo, cab)) {
            return respuesta("-1", "Firma no válida");
        }
        RespuestaBean r = respuesta("0", "OK");
        if (op.equals("registrarInventario")) {
            Inventario inv = new Inventario();
            do {
                StringBuilder sb = new StringBuilder();
                for (int i = 0; i < 8; i++) {
                    sb.append(LETRAS.charAt(aleatorio.nextInt(LETRAS.length())));
                }
                inv.codigo = sb.toString();
            } while (inventarios.containsKey(inv.codigo));
            datosInventario(inv, m);
            inventarios.put(inv.codigo, inv);
            if (m.getToken() != null && !m.getToken().isEmpty()) {
                seguir(m.getToken(), inv.codigo, m.getInventarios());
            }
            r.setInventario(bean(inv));
            return r;
        }
        if (op.equals("buscarMedicamento")) {
            String nombre = m.getMedicamento();
            if (nombre == null || nombre.isBlank()) {
                return respuesta("-2", "Indique el nombre del medicamento");
            }
            Inventario inv = m.getInventario() == null ? null : inventarios.get(m.getInventario());
            List<MedicamentoBean> lista = new ArrayList<>();
            for (MedicamentoBean c : catalogo) {
                if (normalizar(c.getNombre()).contains(normalizar(nombre.trim()))) {
                    lista.add(bean(c, inv));
                }
            }
            if (lista.isEmpty()) {
                return respuesta("-3", "No se ha encontrado ningún medicamento");
            }
            r.setMedicamentos(lista);
            return r;
        }
        Inventario inv = inventarios.get(m.getInventario());
        if (inv == null) {
            return respuesta("-4", "Inventario no encontrado");
        }
        switch (op) {
            case "detallarInventario" -> r.setInventario(bean(inv));
            case "editarInventario" -> {
                datosInventario(inv, m);
                r.setInventario(bean(inv));
            }
            case "anularInventario" -> inventarios.remove(inv.codigo);
            case "importarInventario" -> {
                if (!inv.importable || m.getClave() == null || !m.getClave().equals(inv.clave)) {
                    return respuesta("-5", "Código o clave incorrectos");
                }
                if (m.getToken() != null && !m.getToken().isEmpty()) {
                    seguir(m.getToken(), inv.codigo, m.getInventarios());
                }
                r.setInventario(bean(inv));
            }
            case "registrarMedicamento" -> {
                MedicamentoBean c = catalogo.stream().filter(x -> x.getCodigo().equals(m.getMedicamento()))
                        .findFirst().orElse(null);
                if (c == null) {
                    return respuesta("-6", "Medicamento no encontrado");
                }
                Entrada e = new Entrada();
                e.codigo = "MED-" + (++secuencia);
                e.catalogo = c;
                e.fecha = new Date();
                datosEntrada(e, m);
                inv.actuales.put(e.codigo, e);
                r.setMedicamento(bean(e, inv, urlFotos));
            }
            case "editarMedicamento" -> {
                Entrada e = inv.actuales.get(m.getMedicamento());
                if (e == null) {
                    return respuesta("-6", "Medicamento no encontrado");
                }
                datosEntrada(e, m);
                r.setMedicamento(bean(e, inv, urlFotos));
            }
            case "anularMedicamento" -> {
                Entrada e = inv.actuales.remove(m.getMedicamento());
                if (e == null) {
                    return respuesta("-6", "Medicamento no encontrado");
                }
                inv.historico.add(e);
            }
            case "leerInventario" -> r.setMedicamentos(beans(inv.actuales.values(), inv, urlFotos));
            default -> r.setMedicamentos(beans(inv.historico, inv, urlFotos));
        }
        return r;
    }

    /** Comprueba la firma de GsonAuthRequest con el último token de sesión del uuid. */
    private boolean firmaValida(String op, String uuid, String cuerpo, Headers cab) throws Exception {
        String token = sesiones.get(uuid);
        String fecha = cab.getFirst("Date");
        String md5 = cab.getFirst("Content-MD5");
        String firma = cab.getFirst("Authorization");
        if (token == null || fecha == null || md5 == null || firma == null) {
            return false;
        }
        String md5Cuerpo = AuthenticationHelper.calculateMD5(cuerpo);
        String esperada = AuthenticationHelper.getAuthHeader(uuid, Long.parseLong(fecha),
                AuthenticationHelper.getHashAuthHeader(uuid, token), "/service/" + op, "POST",
                String.valueOf(cuerpo.length()), "application/json", md5Cuerpo);
        return md5.equals(md5Cuerpo) && firma.equals(esperada);
    }

    private void seguir(String token, String inventario, List<String> otros) {
        Set<String> codigos = new LinkedHashSet<>();
        if (otros != null) {
            codigos.addAll(otros);
        }
        if (inventario != null) {
            codigos.add(inventario);
        }
        if (codigos.isEmpty()) {
            seguimientos.remove(token);
        } else {
            seguimientos.put(token, new ArrayList<>(codigos));
        }
    }

    private void datosInventario(Inventario inv, MensajeBean m) {
        inv.nombre = m.getNombreInventario();
        inv.descripcion = m.getDescInventario();
        inv.importable = m.isImportable();
        if (m.getClave() != null && !m.getClave().equals(MD5_VACIO)) {
            inv.clave = m.getClave();
        }
        // Los nombres que siguen conservan su id; los nuevos reciben uno nuevo.
        Map<Long, String> personas = new LinkedHashMap<>();
        for (String nombre : m.getPersonasInv() == null ? List.<String>of() : m.getPersonasInv()) {
            Long id = inv.personas.entrySet().stream().filter(p -> p.getValue().equals(nombre))
                    .map(Map.Entry::getKey).findFirst().orElseGet(() -> ++secuencia);
            personas.put(id, nombre);
        }
        inv.personas = personas;
    }

    private void datosEntrada(Entrada e, MensajeBean m) {
        e.fechaCaducidad = m.getFechaCaducidad() == null ? null : new Date(m.getFechaCaducidad());
        e.dosis = m.getDosis();
        e.notas = m.getNotas();
        e.personas = m.getPersonasMed() == null ? new ArrayList<>() : new ArrayList<>(m.getPersonasMed());
        if (m.getFotografia() != null && !m.getFotografia().isEmpty()) {
            e.fotografia = String.valueOf(++secuencia);
            fotografias.put(e.fotografia, Base64.getMimeDecoder().decode(m.getFotografia()));
        }
    }

    private static InventarioBean bean(Inventario inv) {
        InventarioBean b = new InventarioBean();
        b.setCodigo(inv.codigo);
        b.setNombre(inv.nombre);
        b.setDescripcion(inv.descripcion);
        b.setImportable(inv.importable);
        b.setPersonas(new ArrayList<>(inv.personas.values()));
        return b;
    }

    private static MedicamentoBean bean(MedicamentoBean c, Inventario inv) {
        MedicamentoBean b = new MedicamentoBean();
        b.setCodigo(c.getCodigo());
        b.setNombre(c.getNombre());
        b.setProspecto(c.getProspecto());
        b.setFicha_tecnica(c.getFicha_tecnica());
        b.setAviso(c.getAviso());
        if (inv != null) {
            b.setInventario(inv.codigo);
            b.setPersonasInv(new LinkedHashMap<>(inv.personas));
        }
        return b;
    }

    private static MedicamentoBean bean(Entrada e, Inventario inv, String urlFotos) {
        MedicamentoBean b = bean(e.catalogo, inv);
        b.setCodigo(e.codigo);
        b.setDosis(e.dosis);
        b.setNotas(e.notas);
        b.setFecha(e.fecha);
        b.setFechaCaducidad(e.fechaCaducidad);
        b.setFotografia(e.fotografia == null ? null : urlFotos + e.fotografia);
        b.setPersonas(new ArrayList<>(e.personas));
        return b;
    }

    private static List<MedicamentoBean> beans(Collection<Entrada> entradas, Inventario inv, String urlFotos) {
        List<MedicamentoBean> lista = new ArrayList<>();
        for (Entrada e : entradas) {
            lista.add(bean(e, inv, urlFotos));
        }
        return lista;
    }

    private static String normalizar(String s) {
        return Normalizer.normalize(s, Normalizer.Form.NFD).replaceAll("\\p{M}", "").toLowerCase(Locale.ROOT);
    }

    private static RespuestaBean respuesta(String resultado, String descres) {
        RespuestaBean r = new RespuestaBean();
        r.setResultado(resultado);
        r.setDescres(descres);
        return r;
    }
}
