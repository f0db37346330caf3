package edu.garvenex.aplicmult.tfm.medicamentario.android;

// Expone el nombre del permiso C2D_MESSAGE de la aplicación para poder referenciarlo desde el código.
public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "edu.garvenex.aplicmult.tfm.medicamentario.android.permission.C2D_MESSAGE";
    }
}
