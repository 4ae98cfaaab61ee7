/*
 * Checks Dashboard and Happy. The first test asserts the permission request and the screen each
 * home item starts. It then checks location fixes, which are stored as strings in SAPE.latvalue
 * and SAPE.longvalue and ignored while the screen is paused. The second shows that settings and
 * language are read again on resume. The third drives Happy's text-to-speech by calling its init
 * listener by hand.
 */
package com.bellelor.sape;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.speech.tts.TextToSpeech;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.Locale;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

public class DashboardTest extends AppTestBase {

    /**
     * Builds a GPS fix with only latitude and longitude set, enough for the location listener
     * under test.
     */
    private static Location place(double lat, double lng) {
        Location l = new Location(LocationManager.GPS_PROVIDER);
        l.setLatitude(lat);
        l.setLongitude(lng);
        return l;
    }

    private static String text(android.app.Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test // Each item starts its screen; location is asked without permission, followed with it
    public void homeOpensScreensAndKeepsPlace() throws Exception {
        signInPatient("E");
        Dashboard d = Robolectric.buildActivity(Dashboard.class).setup().get();
        // Without the permission granted, setup asks for fine location.
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION,
                shadowOf(d).getLastRequestedPermission().requestedPermissions[0]);
        // The two arrays pair by index: a click on items[i] must start screens[i].
        int[] items = {R.id.txtcat, R.id.txtemoji, R.id.txtkeyboard, R.id.txtaddcat, R.id.txtsetting};
        Class<?>[] screens = {SubCategoryActiivity.class, Chat.class, KeyboardOptions.class, AddCategory.class,
                SettingPage.class};
        Intent[] started = new Intent[items.length];
        for (int i = 0; i < items.length; i++) {
            d.findViewById(items[i]).performClick();
            started[i] = shadowOf(d).getNextStartedActivity();
            assertEquals(screens[i].getName(), started[i].getComponent().getClassName());
        }
        // The categories item opens the root with id "0"; the settings item passes from "user".
        assertEquals("0", started[0].getStringExtra("id"));
        assertEquals("user", started[4].getStringExtra("from"));

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        ActivityController<Dashboard> c = Robolectric.buildActivity(Dashboard.class).setup();
        // Once the permission is granted, a new Dashboard asks for nothing.
        assertNull(shadowOf(c.get()).getLastRequestedPermission());
        LocationManager lm = (LocationManager) c.get().getSystemService(Context.LOCATION_SERVICE);
        // A simulated fix reaches the listener after the looper idles. The doubles become strings:
        // -46.625 is stored as "-46.625".
        shadowOf(lm).simulateLocation(place(-23.5, -46.625));
        ShadowLooper.idleMainLooper();
        assertEquals("-23.5", SAPE.latvalue);
        assertEquals("-46.625", SAPE.longvalue);
        // After pause, a fix at (1, 2) leaves latvalue at "-23.5", so updates stop while the
        // screen is paused.
        c.pause();
        shadowOf(lm).simulateLocation(place(1, 2));
        ShadowLooper.idleMainLooper();
        assertEquals("-23.5", SAPE.latvalue);
    }

    @Test // Portuguese home texts and the mode chosen in settings take effect on return
    public void homeFollowsSettingsOnResume() throws Exception {
        signInPatient("E");
        ActivityController<Dashboard> c = Robolectric.buildActivity(Dashboard.class).setup();
        assertEquals("Keyboard", text(c.get(), R.id.txtkeyboard));
        assertEquals("", SAPE.mode);
        // The mode goes into settings while the language changes only in SAPE. The resume must
        // pick up both.
        settings().edit().putString("mode", "I").commit();
        SAPE.lang = "P";
        c.pause().resume();
        assertEquals("I", SAPE.mode);
        assertEquals("Categorias", text(c.get(), R.id.txtcat));
        assertEquals("Teclado", text(c.get(), R.id.txtkeyboard));
        assertEquals("Adicionar Categoria", text(c.get(), R.id.txtaddcat));
        assertEquals("Configurações", text(c.get(), R.id.txtsetting));
    }

    @Test // Happy shows the text and the image when given, and speaks "msg" in the language
    public void happyShowsAndSpeaks() {
        // Happy needs no sign-in. Language "P" must give Locale pt BR, and "E" Locale.US.
        SAPE.lang = "P";
        Intent i = new Intent(RuntimeEnvironment.getApplication(), Happy.class).putExtra("category", "ÁGUA")
                .putExtra("image", backend.url() + "img/food.png").putExtra("msg", "Quero água");
        Happy h = Robolectric.buildActivity(Happy.class, i).setup().get();
        assertEquals("ÁGUA", text(h, R.id.txthappy));
        ImageView img = h.findViewById(R.id.imghappy);
        // Each check advances the main looper clock by 250 ms, so delayed posts from the image
        // load can run.
        waitFor(() -> {
            ShadowLooper.idleMainLooper(250, TimeUnit.MILLISECONDS);
            return img.getDrawable() != null;
        });
        // Text-to-speech init is simulated by calling the listener with SUCCESS; the msg extra is
        // spoken only after that.
        shadowOf(h.tts).getOnInitListener().onInit(TextToSpeech.SUCCESS);
        assertEquals("Quero água", shadowOf(h.tts).getLastSpokenText());
        assertEquals(new Locale("pt", "BR"), shadowOf(h.tts).getCurrentLanguage());

        SAPE.lang = "E";
        i = new Intent(RuntimeEnvironment.getApplication(), Happy.class).putExtra("category", "Hello")
                .putExtra("image", "").putExtra("msg", "Hello there");
        Happy e = Robolectric.buildActivity(Happy.class, i).setup().get();
        assertEquals("Hello", text(e, R.id.txthappy));
        // An empty image extra leaves the ImageView without a drawable.
        assertNull(((ImageView) e.findViewById(R.id.imghappy)).getDrawable());
        shadowOf(e.tts).getOnInitListener().onInit(TextToSpeech.SUCCESS);
        assertEquals("Hello there", shadowOf(e.tts).getLastSpokenText());
        assertEquals(Locale.US, shadowOf(e.tts).getCurrentLanguage());
    }
}
