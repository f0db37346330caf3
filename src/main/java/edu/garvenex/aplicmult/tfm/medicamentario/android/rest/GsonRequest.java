package edu.garvenex.aplicmult.tfm.medicamentario.android.rest;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;

import edu.garvenex.aplicmult.tfm.medicamentario.restws.client.utils.Constantes;

import java.io.UnsupportedEncodingException;

/**
 * Petición Volley cuya respuesta JSON se convierte con GSON en un objeto de la clase indicada.
 * @param <T> Clase del objeto que contiene los datos de respuesta
 */
public class GsonRequest<T> extends Request<T> {

    /** Verbo HTTP de cada constante de Request.Method, por índice. */
    protected static final String[] METHOD_NAMES =
            {"GET", "POST", "PUT", "DELETE", "HEAD", "OPTIONS", "TRACE", "PATCH"};

    protected final Gson gson = new GsonBuilder().setDateFormat(Constantes.FORMATO_FECHAS).create();
    private final Class<T> clazz;
    private final Response.Listener<T> listener;

    public GsonRequest(int method, String url, Class<T> clazz,
                       Response.Listener<T> listener, Response.ErrorListener errorListener) {
        super(method, url, errorListener);
        this.clazz = clazz;
        this.listener = listener;
    }

    @Override
    protected Response<T> parseNetworkResponse(NetworkResponse response) {
        try {
            String json = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
            return Response.success(gson.fromJson(json, clazz),
                    HttpHeaderParser.parseCacheHeaders(response));
        } catch (UnsupportedEncodingException | JsonSyntaxException e) {
            return Response.error(new ParseError(e));
        }
    }

    @Override
    protected void deliverResponse(T response) {
        listener.onResponse(response);
    }
}
