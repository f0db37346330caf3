/*
 * Holds the title, subtitle, drawable id and optional parameter map that one card of
 * ListadoAdapter shows, and builds them from two sources. fromInventario turns a stored inventory
 * into a card with its name and description and no map. fromMedicamento turns a medicine bean into
 * a card whose subtitle is the formatted expiry date and whose map carries the bean's fields,
 * including the photo address that the adapter loads.
 */
package edu.garvenex.aplicmult.tfm.medicamentario.android.adapter;

import edu.garvenex.aplicmult.tfm.medicamentario.android.R;
import edu.garvenex.aplicmult.tfm.medicamentario.android.model.Inventario;
import edu.garvenex.aplicmult.tfm.medicamentario.restws.client.beans.MedicamentoBean;

import java.io.Serializable;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class ItemListado implements Serializable {

    /**
     * Shared by every fromMedicamento call; its dd/MM/yyyy pattern must match the one
     * ListadoAdapter.onBindViewHolder parses, or expiry warnings are no longer detected.
     */
    private static DateFormat formatter = new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault());

    private int id;
    private int imagen;
    private String titulo;
    private String subtitulo;
    /**
     * Null for inventory cards; for medicine cards it holds thirteen entries keyed by field name,
     * and a value is null whenever the bean's getter returns null.
     */
    private Map<String, Object> params;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getImagen() {
        return imagen;
    }

    public void setImagen(int imagen) {
        this.imagen = imagen;
    }

    public String getTitulo() {
        return titulo;
    }

    public void setTitulo(String titulo) {
        this.titulo = titulo;
    }

    public String getSubtitulo() {
        return subtitulo;
    }

    public void setSubtitulo(String subtitulo) {
        this.subtitulo = subtitulo;
    }

    public Map<String, Object> getParams() {
        return params;
    }

    public void setParams(Map<String, Object> params) {
        this.params = params;
    }

    /**
     * The id comes from the stored inventory; params stays null, so the adapter shows only the
     * inventory drawable.
     */
    public static ItemListado fromInventario(Inventario inventario) {
        ItemListado item = new ItemListado();
        item.setId(inventario.getId());
        item.setImagen(R.drawable.ic_inventory);
        item.setTitulo(inventario.getNombre());
        item.setSubtitulo(inventario.getDescripcion());
        return item;
    }

    /**
     * The id is left at 0; the medicine's code and inventory travel in params under the
     * medicamento and inventario keys.
     */
    public static ItemListado fromMedicamento(MedicamentoBean bean) {
        Date fecha = bean.getFechaCaducidad();
        ItemListado item = new ItemListado();
        item.setImagen(R.drawable.ic_pill);
        item.setTitulo(bean.getNombre());
        // A missing expiry date gives an empty subtitle, which the adapter shows without a warning
        // colour; otherwise the date becomes two-digit day and month and a four-digit year.
        item.setSubtitulo(fecha != null ? formatter.format(fecha) : "");
        Map<String, Object> params = new HashMap<>();
        params.put("inventario", bean.getInventario());
        params.put("medicamento", bean.getCodigo());
        params.put("dosis", bean.getDosis());
        params.put("fecha", bean.getFecha());
        params.put("fechaCaducidad", bean.getFechaCaducidad());
        params.put("ficha_tecnica", bean.getFicha_tecnica());
        params.put("fotografia", bean.getFotografia());
        params.put("nombre", bean.getNombre());
        params.put("notas", bean.getNotas());
        params.put("prospecto", bean.getProspecto());
        params.put("personasInv", bean.getPersonasInv());
        params.put("personas", bean.getPersonas());
        params.put("aviso", bean.getAviso());
        item.setParams(params);
        return item;
    }

}
