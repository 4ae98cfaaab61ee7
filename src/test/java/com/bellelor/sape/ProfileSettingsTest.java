/*
 * Robolectric tests that drive the carer profile screen and the settings screen through their own
 * buttons, then check the next started intent, the latest toast, the shared preferences and the
 * static SAPE fields. Sign-in, preference access, backend posts and waiting all come from the base
 * class. The profile save is awaited with waitFor before anything is read, while the settings save
 * is checked right after the click.
 */
package com.bellelor.sape;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.RadioButton;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class ProfileSettingsTest extends AppTestBase {

    // The carer's new name is saved in prefs, SAPE and the stand-in.
    @Test
    public void updateCarerName() throws Exception {
        signInCarer("E");
        // Set after signing in so the edit field has a known starting name; the next assertion
        // expects the form to be prefilled from this field.
        SAPE.admin_name = "Care Giver";
        Update_Admin_profile u = Robolectric.buildActivity(Update_Admin_profile.class).setup().get();
        TextView name = u.findViewById(R.id.editname);
        assertEquals("Care Giver", name.getText().toString());
        name.setText("Carol Carer");
        u.findViewById(R.id.btnsave).performClick();
        // The started intent is read only once the activity is finishing, since the save result is
        // not ready at the moment of the click.
        waitFor(u::isFinishing);
        Intent i = shadowOf(u).getNextStartedActivity();
        assertEquals(AdminDashboard.class.getName(), i.getComponent().getClassName());
        assertEquals("splash", i.getStringExtra("from"));
        assertEquals("Carol Carer", settings().getString("a_name", ""));
        assertEquals("Carol Carer", SAPE.admin_name);
        // Logging in again reads the name back from the backend, so a rename kept only on the
        // device fails here.
        assertEquals("Carol Carer", post("login.php", "userName", "carer@example.com", "userPassword", "secret")
                .getJSONObject("userdata").getString("fullname"));
    }

    // An unknown carer id is refused with the failure message.
    @Test
    public void updateUnknownCarerFails() {
        // There is no sign-in, and id 99 is not a known carer, so the profile update is expected
        // to be refused.
        SAPE.admin_id = "99";
        Update_Admin_profile u = Robolectric.buildActivity(Update_Admin_profile.class).setup().get();
        ((TextView) u.findViewById(R.id.editname)).setText("X");
        u.findViewById(R.id.btnsave).performClick();
        // Waits for any toast and then checks its text; the screen must stay open after a refusal.
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("Unable to update profile", ShadowToast.getTextOfLatestToast());
        assertFalse(u.isFinishing());
    }

    // Settings from the carer's dashboard: the dashboard is built again in the language chosen.
    @Test
    public void settingsFromCarerDashboard() {
        signInCarer("E");
        AdminDashboard a = AdminDashboardTest.open("splash");
        // On the dashboard, the logout control is what opens the settings page, with from set to
        // admin.
        a.logout.performClick();
        Intent i = shadowOf(a).getNextStartedActivity();
        assertEquals("admin", i.getStringExtra("from"));
        // The dashboard's intent is passed on so the settings page can see that it was opened from
        // the dashboard.
        SettingPage s = Robolectric.buildActivity(SettingPage.class, i).setup().get();
        s.findViewById(R.id.radio_por).performClick();
        s.findViewById(R.id.btnsave).performClick();
        assertTrue(s.isFinishing());
        Intent back = shadowOf(s).getNextStartedActivity();
        assertEquals(AdminDashboard.class.getName(), back.getComponent().getClassName());
        // Builds a new dashboard from the returned intent; its Portuguese labels show that the
        // chosen language is applied when it is created.
        AdminDashboard again = Robolectric.buildActivity(AdminDashboard.class, back).setup().get();
        assertEquals("Notificações", again.txtadmin.getText().toString());
        assertEquals("Usuário", again.txtuser.getText().toString());
    }

    // Portuguese and show mode are saved to prefs and SAPE.
    @Test
    public void saveSettings() {
        SettingPage s = Robolectric.buildActivity(SettingPage.class).setup().get();
        // A first opening is expected to have English and send checked.
        assertTrue(((RadioButton) s.findViewById(R.id.radio_eng)).isChecked());
        assertTrue(((RadioButton) s.findViewById(R.id.radio_send)).isChecked());
        s.findViewById(R.id.radio_por).performClick();
        s.findViewById(R.id.radio_show).performClick();
        s.findViewById(R.id.btnsave).performClick();
        assertTrue(s.isFinishing());
        assertEquals("P", settings().getString("lang", ""));
        assertEquals("I", settings().getString("mode", ""));
        assertEquals("P", SAPE.lang);
        assertEquals("I", SAPE.mode);

        // A second instance with no intent must restore both choices, and its title must already
        // be in Portuguese.
        SettingPage again = Robolectric.buildActivity(SettingPage.class).setup().get();
        assertTrue(((RadioButton) again.findViewById(R.id.radio_por)).isChecked());
        assertTrue(((RadioButton) again.findViewById(R.id.radio_show)).isChecked());
        assertEquals("Configurações", ((TextView) again.findViewById(R.id.txttitle)).getText().toString());
        // Switching back checks that saving overwrites the earlier values rather than keeping
        // them.
        again.findViewById(R.id.radio_eng).performClick();
        again.findViewById(R.id.radio_send).performClick();
        again.findViewById(R.id.btnsave).performClick();
        assertEquals("E", settings().getString("lang", ""));
        assertEquals("S", SAPE.mode);
    }
}
