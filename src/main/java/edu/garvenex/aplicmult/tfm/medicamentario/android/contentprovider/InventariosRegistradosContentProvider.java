/*
 * Exposes the table of inventories stored on the device through a content URI, for a whole-table
 * collection and for a single row addressed by numeric id. Queries and deletes go to the SQLite
 * database through the helper that onCreate builds. Inserts first rewrite a non-empty PIN as
 * Base64, then notify observers of the new row's URI. Updates are refused.
 */
package edu.garvenex.aplicmult.tfm.medicamentario.android.contentprovider;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Base64;

import edu.garvenex.aplicmult.tfm.medicamentario.android.db.MedicamentarioDatabaseHelper;

/**
 * Proveedor de los inventarios registrados en el dispositivo. El PIN se guarda en Base64.
 */
public class InventariosRegistradosContentProvider extends ContentProvider {

    public static final String AUTHORITY = "edu.garvenex.aplicmult.tfm.medicamentario.android.contentprovider";
    public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/inventarios");

    private static final int INVENTARIOS = 1;
    private static final int INVENTARIO_ID = 2;
    /**
     * Any URI not registered below matches NO_MATCH, so query and insert throw for it and getType
     * returns null.
     */
    private static final UriMatcher URI_MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        URI_MATCHER.addURI(AUTHORITY, "inventarios", INVENTARIOS);
        // "#" accepts only a numeric last segment, so "inventarios/abc" matches nothing.
        URI_MATCHER.addURI(AUTHORITY, "inventarios/#", INVENTARIO_ID);
    }

    /**
     * Used with the URI's last segment as its only argument, never with caller text, for
     * single-row queries and deletes.
     */
    private static final String SELECCION_ID = MedicamentarioDatabaseHelper.COLUMN_ID + " = ?";

    private MedicamentarioDatabaseHelper dbHelper;

    @Override
    public boolean onCreate() {
        dbHelper = new MedicamentarioDatabaseHelper(getContext());
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        switch (URI_MATCHER.match(uri)) {
            case INVENTARIOS:
                break;
            // For a single-row URI the caller's selection and arguments are dropped and replaced
            // by the id taken from the path.
            case INVENTARIO_ID:
                selection = SELECCION_ID;
                selectionArgs = new String[]{uri.getLastPathSegment()};
                break;
            default:
                throw new IllegalArgumentException("URI desconocida: " + uri);
        }
        Cursor c = dbHelper.getReadableDatabase().query(MedicamentarioDatabaseHelper.TABLE_INVENTARIO,
                projection, selection, selectionArgs, null, null, sortOrder);
        // Ties the cursor to the URI it was asked for, so the notifyChange calls in insert and
        // delete let open cursors know their data changed.
        c.setNotificationUri(getContext().getContentResolver(), uri);
        return c;
    }

    @Override
    public String getType(Uri uri) {
        switch (URI_MATCHER.match(uri)) {
            case INVENTARIOS:
                return "vnd.android.cursor.dir/vnd." + AUTHORITY + ".inventarios";
            case INVENTARIO_ID:
                return "vnd.android.cursor.item/vnd." + AUTHORITY + ".inventarios";
            default:
                return null;
        }
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        if (URI_MATCHER.match(uri) != INVENTARIOS) {
            throw new IllegalArgumentException("URI desconocida: " + uri);
        }
        // Works on a copy so the caller's ContentValues keep the PIN as they passed it.
        ContentValues valores = new ContentValues(values);
        String pin = valores.getAsString(MedicamentarioDatabaseHelper.COLUMN_PIN);
        // A null or empty PIN is stored unchanged. Any other PIN is encoded from its
        // default-charset bytes with NO_WRAP, which adds no line breaks.
        if (!TextUtils.isEmpty(pin)) {
            valores.put(MedicamentarioDatabaseHelper.COLUMN_PIN,
                    Base64.encodeToString(pin.getBytes(), Base64.NO_WRAP));
        }
        long rowId = dbHelper.getWritableDatabase().insert(MedicamentarioDatabaseHelper.TABLE_INVENTARIO, null, valores);
        // If the insert fails, SQLiteDatabase.insert returns -1, and that value is appended to the
        // URI as it is.
        Uri nuevaUri = ContentUris.withAppendedId(CONTENT_URI, rowId);
        getContext().getContentResolver().notifyChange(nuevaUri, null);
        return nuevaUri;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        // Only a single-row URI is accepted, and the selection and arguments passed in are
        // ignored. Deleting the whole collection throws.
        if (URI_MATCHER.match(uri) != INVENTARIO_ID) {
            throw new IllegalArgumentException("URI desconocida: " + uri);
        }
        int filas = dbHelper.getWritableDatabase().delete(MedicamentarioDatabaseHelper.TABLE_INVENTARIO,
                SELECCION_ID, new String[]{uri.getLastPathSegment()});
        getContext().getContentResolver().notifyChange(uri, null);
        return filas;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        // Every update throws, whatever the URI.
        throw new UnsupportedOperationException("Operación no soportada");
    }
}
