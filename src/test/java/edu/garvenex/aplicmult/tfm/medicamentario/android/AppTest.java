/*
 * Robolectric tests of the main screen. One test seeds two stored inventories and checks the list,
 * the notification channel and that the PIN reads back as it was written. Another checks the empty
 * view when nothing is stored. A third drives the side drawer, the About entry and Exit. Each test
 * builds MainActivity with setup(), so the create-through-resume lifecycle has run before any
 * check. Seeding data, advancing time and reading string resources use helpers inherited from
 * PruebaApp.
 */
package edu.garvenex.aplicmult.tfm.medicamentario.android;

import android.app.NotificationManager;
import android.content.Context;
import android.support.design.widget.NavigationView;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import edu.garvenex.aplicmult.tfm.medicamentario.android.activity.AcercaDeActivity;
import edu.garvenex.aplicmult.tfm.medicamentario.android.activity.MainActivity;
import edu.garvenex.aplicmult.tfm.medicamentario.android.model.Inventario;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class AppTest extends PruebaApp {

    @Test
    public void arrancaYListaLosInventariosGuardados() {
        // One inventory has a PIN and one has null, and the list must show exactly these two.
        guardarInventario("AAA11111", "BOTIQUIN CASA", "PIN1");
        guardarInventario("BBB22222", "VIAJE", null);

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Runs before getChildAt(0) below, because a RecyclerView has no child views until it has
        // laid out its rows.
        avanzar(0);

        NotificationManager nm = (NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE);
        assertNotNull(nm.getNotificationChannel(texto(R.string.default_notification_channel_id)));
        RecyclerView lista = main.findViewById(R.id.recycler_view);
        // The count comes from the adapter, so it does not depend on how many rows are on screen.
        assertEquals(2, lista.getAdapter().getItemCount());
        assertEquals(View.GONE, main.findViewById(R.id.empty_view).getVisibility());
        assertEquals("BOTIQUIN CASA", ((TextView) lista.getChildAt(0).findViewById(R.id.cardTextView1)).getText().toString());
        // El pin se guarda codificado y se lee descodificado.
        assertEquals("PIN1", Inventario.findAll(main).get(0).getPin());
    }

    @Test
    public void sinInventariosMuestraLaVistaVacia() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();

        assertEquals(View.VISIBLE, main.findViewById(R.id.empty_view).getVisibility());
        assertEquals(texto(R.string.mensaje_no_inventarios),
                ((TextView) main.findViewById(R.id.empty_view_text)).getText().toString());
    }

    @Test
    public void elCajonAbreAcercaDeYSalirTermina() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        DrawerLayout cajon = main.findViewById(R.id.drawerLayout);

        // The home item opens the drawer from the start edge. asentar lets its animation finish
        // before isDrawerOpen is checked.
        shadowOf(main).clickMenuItem(android.R.id.home);
        asentar(cajon);
        assertTrue(cajon.isDrawerOpen(GravityCompat.START));
        // While the drawer is open, back only closes it, and the activity must not finish.
        main.onBackPressed();
        asentar(cajon);
        assertFalse(cajon.isDrawerOpen(GravityCompat.START));
        assertFalse(main.isFinishing());

        NavigationView menu = main.findViewById(R.id.navigation);
        // Triggers the navigation item as a tap would. The 300 ms advance lets a posted start of
        // the About screen run before its Intent is checked.
        menu.getMenu().performIdentifierAction(R.id.action_about, 0);
        avanzar(300);
        assertEquals(AcercaDeActivity.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        // Exit finishes MainActivity itself instead of starting another screen.
        menu.getMenu().performIdentifierAction(R.id.action_exit, 0);
        avanzar(300);
        assertTrue(main.isFinishing());
    }

    /** Robolectric no dibuja: se deja pasar el tiempo de la animación del cajón y se asienta. */
    private static void asentar(DrawerLayout cajon) {
        // Five rounds of 300 ms, 1500 ms in all, each followed by computeScroll so the drawer's
        // scroller moves on to its final position.
        for (int i = 0; i < 5; i++) {
            avanzar(300);
            cajon.computeScroll();
        }
    }
}
