/*
 * Models one stored inventory, and reads or deletes inventories through the
 * InventariosRegistradosContentProvider URI. findById and findAll query the content resolver and
 * map each cursor row to an object by the column names MedicamentarioDatabaseHelper defines,
 * decoding the PIN column from Base64. delete removes the row whose id is appended to the URI.
 * Both finders close any cursor they open.
 */
package edu.garvenex.aplicmult.tfm.medicamentario.android.model;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import edu.garvenex.aplicmult.tfm.medicamentario.android.AppMedicamentario;
import edu.garvenex.aplicmult.tfm.medicamentario.android.contentprovider.InventariosRegistradosContentProvider;
import edu.garvenex.aplicmult.tfm.medicamentario.android.db.MedicamentarioDatabaseHelper;

import java.util.ArrayList;
import java.util.List;

public class Inventario {

    private int     id;
    private String  fecha;
    private String  nombre;
    private String  codigo;
    /**
     * After a finder runs, holds the decoded PIN, or the stored text unchanged when decoding
     * fails.
     */
    private String  pin;
    private String  descripcion;

    public int getId() {
        return id;
    }
    public void setId(int id) { this.id = id;  }
    public String getFecha() {
        return fecha;
    }
    public void setFecha(String fecha) {
        this.fecha = fecha;
    }
    public String getNombre() {
        return nombre;
    }
    public void setNombre(String nombre) {
        this.nombre = nombre;
    }
    public String getCodigo() {
        return codigo;
    }
    public void setCodigo(String codigo) {
        this.codigo = codigo;
    }
    public String getPin() {
        return pin;
    }
    public void setPin(String pin) {
        this.pin = pin;
    }
    public String getDescripcion() {
        return descripcion;
    }
    public void setDescripcion(String descripcion) {
        this.descripcion = descripcion;
    }

    /**
     * Returns null when the provider gives no cursor or an empty one; only the first row is read.
     */
    public static Inventario findById(Context context, int id) {
        Inventario inventory = null;
        Cursor c = context.getContentResolver().query(ContentUris.withAppendedId(InventariosRegistradosContentProvider.CONTENT_URI, id), null, null, null, null);
        if(c != null && c.moveToFirst()) {
            inventory = new Inventario();
            // getColumnIndex returns -1 for a column the cursor lacks, so these reads depend on
            // the provider exposing every helper column.
            inventory.setId(c.getInt(c.getColumnIndex(MedicamentarioDatabaseHelper.COLUMN_ID)));
            inventory.setFecha(c.getString(c.getColumnIndex(MedicamentarioDatabaseHelper.COLUMN_FECHA)));
            inventory.setNombre(c.getString(c.getColumnIndex(MedicamentarioDatabaseHelper.COLUMN_NOMBRE)));
            inventory.setCodigo(c.getString(c.getColumnIndex(MedicamentarioDatabaseHelper.COLUMN_CODIGO)));
            inventory.setDescripcion(c.getString(c.getColumnIndex(MedicamentarioDatabaseHelper.COLUMN_DESCRIPCION)));
            String pin = c.getString(c.getColumnIndex(MedicamentarioDatabaseHelper.COLUMN_PIN));
            // Null or empty PINs skip decoding and are stored as they are.
            if(pin != null && !pin.equals("")) {
                try {
                    // The decoded bytes become a String in the platform default charset; malformed
                    // Base64 throws, is caught below and leaves the encoded text as the PIN.
                    pin = new String(Base64.decode(pin, Base64.NO_WRAP));
                } catch(Exception e){
                    Log.e(AppMedicamentario.APP_TAG, "Error al obtener el PIN del inventario.");
                }
            }
            inventory.setPin(pin);
        }
        // Closed on both paths, including when the cursor is empty.
        if(c != null) c.close();
        return inventory;
    }

    /**
     * Returns null, not an empty list, when the provider gives no cursor, so callers must check
     * for null; an empty result gives an empty list.
     */
    public static List<Inventario> findAll(Context context) {
        List<Inventario> lista = null;
        Cursor c = context.getContentResolver().query(InventariosRegistradosContentProvider.CONTENT_URI, null, null, null, null);
        if(c != null) {
            lista = new ArrayList<>();
            // The cursor starts before the first row, so moveToNext visits each row once.
            while(c.moveToNext()) {
                Inventario inventory = new Inventario();
                inventory.setId(c.getInt(c.getColumnIndex(MedicamentarioDatabaseHelper.COLUMN_ID)));
                inventory.setFecha(c.getString(c.getColumnIndex(MedicamentarioDatabaseHelper.COLUMN_FECHA)));
                inventory.setNombre(c.getString(c.getColumnIndex(MedicamentarioDatabaseHelper.COLUMN_NOMBRE)));
                inventory.setCodigo(c.getString(c.getColumnIndex(MedicamentarioDatabaseHelper.COLUMN_CODIGO)));
                inventory.setDescripcion(c.getString(c.getColumnIndex(MedicamentarioDatabaseHelper.COLUMN_DESCRIPCION)));
                String pin = c.getString(c.getColumnIndex(MedicamentarioDatabaseHelper.COLUMN_PIN));
                try {
                    // Same decoding as findById; TextUtils.isEmpty covers both null and empty.
                    if(!TextUtils.isEmpty(pin))
                        pin = new String(Base64.decode(pin, Base64.NO_WRAP));
                } catch(Exception e){
                    Log.e(AppMedicamentario.APP_TAG, "Error al obtener el PIN del inventario.");
                }
                inventory.setPin(pin);
                lista.add(inventory);
            }
            c.close();
        }
        return lista;
    }

    /**
     * Returns the number of rows the provider reports deleted; the id is appended to the content
     * URI, so no selection is passed.
     */
    public static int delete(Context context, long id) {
        return context.getContentResolver().delete(ContentUris.withAppendedId(InventariosRegistradosContentProvider.CONTENT_URI, id), null, null);
    }
}
