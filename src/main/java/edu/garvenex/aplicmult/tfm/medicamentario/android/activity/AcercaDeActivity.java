/*
 * Shows the "About" screen: it inflates the layout and installs a toolbar with a title and a back
 * arrow as the home button.
 */
package edu.garvenex.aplicmult.tfm.medicamentario.android.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;

import edu.garvenex.aplicmult.tfm.medicamentario.android.R;

/**
 * Pantalla "Acerca de" con la información de la aplicación.
 */
public class AcercaDeActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_acerca_de);
        setupToolbar();
    }

    private void setupToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.titulo_acerca_de);
        // The getSupportActionBar calls below depend on this toolbar being installed first.
        setSupportActionBar(toolbar);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_arrow_back);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeActionContentDescription(R.string.accesibilidad_home_back);
    }
}
