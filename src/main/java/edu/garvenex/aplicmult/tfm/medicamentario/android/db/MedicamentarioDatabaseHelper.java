/*
 * Creates and opens a local SQLite database with one inventory table, and defines the column names
 * that other classes use to read its cursor rows.
 */
package edu.garvenex.aplicmult.tfm.medicamentario.android.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class MedicamentarioDatabaseHelper extends SQLiteOpenHelper {

    private static final String  DATABASE_NAME = "medicamentario";
    /**
     * SQLiteOpenHelper compares this with the version stored in the database file and calls
     * onUpgrade when the file is older.
     */
    private static final int     DATABASE_VERSION = 2;

    public static final String   TABLE_INVENTARIO = "inventario";

    // Table Columns names
    public static final String   COLUMN_ID = "_id";
    public static final String   COLUMN_CODIGO = "codigo";
    public static final String   COLUMN_NOMBRE = "nombre";
    public static final String   COLUMN_DESCRIPCION = "descripcion";
    public static final String   COLUMN_FECHA = "fecha";
    /**
     * Inventario Base64-decodes any non-empty value read from this column.
     */
    public static final String   COLUMN_PIN = "pin";

    // Database creation SQL statement
    private static final String  DATABASE_INVENTARIOS_CREATE = "CREATE TABLE " + TABLE_INVENTARIO + " ("
            + COLUMN_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
            + COLUMN_CODIGO + " TEXT, "
            + COLUMN_NOMBRE + " TEXT, "
            + COLUMN_DESCRIPCION + " TEXT, "
            + COLUMN_FECHA + " TEXT,"
            + COLUMN_PIN + " TEXT)";

    public MedicamentarioDatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase database) {
        // Runs only when the database file does not exist yet, so changes to the CREATE statement
        // do not reach existing databases through this method.
        database.execSQL(DATABASE_INVENTARIOS_CREATE);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }

}
