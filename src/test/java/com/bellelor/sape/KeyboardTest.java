/*
 * Robolectric tests for the picture keyboard used in therapy, the sign keyboard and the menu that
 * opens them. Picture categories open a dialog whose ListView holds ModelDialogCat items. Picture
 * rows and the phrase buttons insert text at the cursor of the edit box. The edit keys insert a
 * space, erase before the cursor, or move the cursor to either end. Speech is checked through the
 * shadow of each activity's tts field, and sending is checked through the backend's message list
 * for today. The "mode" setting decides whether the button sends the text or shows it on the Happy
 * screen.
 */
package com.bellelor.sape;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

public class KeyboardTest extends AppTestBase {

    private static void click(Activity a, int id) {
        a.findViewById(id).performClick();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * Taps a category button, then takes the list from the newest dialog, so it must run right
     * after the click.
     */
    private static ListView pictureList(KeyboardTherapy k, int category) {
        click(k, category);
        return ShadowDialog.getLatestDialog().findViewById(R.id.List);
    }

    /**
     * Builds a row view straight from the adapter, so a label can be read without the list being
     * laid out.
     */
    private static String row(ListView list, int position) {
        View row = list.getAdapter().getView(position, null, list);
        return ((TextView) row.findViewById(R.id.txt)).getText().toString();
    }

    private static void assertPicture(ListView list, int position, String label, int image) {
        ModelDialogCat item = (ModelDialogCat) list.getAdapter().getItem(position);
        assertEquals(label, item.getName());
        assertEquals(image, item.getImage());
    }

    /**
     * Text grows as "Dog", then "Dog " after btnclr (the space key), then "Dog Yes". btnfirst puts
     * the cursor at 0, where "No" and a space are inserted, giving "No Dog Yes".
     */
    @Test // Picture phrases and edit keys build the text, speak speaks it, Send or Show delivers it; Send stamps the time of sending and keeps the text when it fails
    public void therapyKeyboardBuildsSpeaksAndSends() throws Exception {
        signInPatient("E");
        KeyboardTherapy k = Robolectric.buildActivity(KeyboardTherapy.class).setup().get();
        EditText box = k.findViewById(R.id.edittext0);
        ListView animals = pictureList(k, R.id.btnAnim);
        Dialog list = ShadowDialog.getLatestDialog();
        assertTrue(animals.getAdapter() instanceof CustomAdapter);
        assertEquals(6, animals.getAdapter().getCount());
        assertEquals("Dog", row(animals, 0));
        animals.performItemClick(null, 0, 0);
        assertFalse(list.isShowing());
        click(k, R.id.btnclr);
        click(k, R.id.btnYes);
        click(k, R.id.btnfirst);
        click(k, R.id.btnNo);
        click(k, R.id.btnclr);
        assertEquals("No Dog Yes", box.getText().toString());
        // The cursor goes after "D", so erase gives "No og Yes". It then moves to the end, and the
        // next erase drops the "s".
        box.setSelection(4);
        click(k, R.id.btnerase);
        click(k, R.id.btnlast);
        click(k, R.id.btnerase);
        assertEquals("No og Ye", box.getText().toString());
        click(k, R.id.fab);
        assertEquals("No og Ye", shadowOf(k.tts).getLastSpokenText());
        assertEquals("Send", text(k, R.id.btnsend));
        // The send time is written at second precision. Sleeping past a full second means a stamp
        // taken when the screen opened would sort before clicked and fail the check. For example,
        // a screen opened at 10:00:00 and clicked at 10:00:01 would give "10:00:00" < "10:00:01".
        Thread.sleep(1100);
        String clicked = new SimpleDateFormat("HH:mm:ss").format(new Date());
        click(k, R.id.btnsend);
        waitFor(() -> box.length() == 0);
        String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        JSONObject sent = messages(today).getJSONObject(0);
        assertEquals("No og Ye", sent.getString("message"));
        // Typed text with no single picture category is stored with catID "-1".
        assertEquals("-1", sent.getString("catID"));
        assertTrue(sent.getString("received_time").compareTo(clicked) >= 0);

        // Mode "I" is read when the activity is created, so a new screen is built after committing
        // it.
        settings().edit().putString("mode", "I").commit();
        KeyboardTherapy show = Robolectric.buildActivity(KeyboardTherapy.class).setup().get();
        assertEquals("Show", text(show, R.id.btnsend));
        click(show, R.id.btnYes);
        click(show, R.id.btnsend);
        Intent happy = shadowOf(show).getNextStartedActivity();
        assertEquals(Happy.class.getName(), happy.getComponent().getClassName());
        assertEquals("Yes", happy.getStringExtra("category"));
        assertEquals("Yes", happy.getStringExtra("msg"));
        assertEquals("", happy.getStringExtra("image"));
        assertEquals("", text(show, R.id.edittext0));
        // Still one message: Show opens Happy and sends nothing to the backend.
        assertEquals(1, messages(today).length());

        // The first screen is used again with the backend stopped. The progress dialog closes on
        // failure and the text "Yes" stays for a retry.
        backend.stop();
        click(k, R.id.btnYes);
        click(k, R.id.btnsend);
        Dialog progress = ShadowDialog.getLatestDialog();
        waitFor(() -> !progress.isShowing());
        assertEquals("Yes", box.getText().toString());
    }

    @Test // The keyboards menu opens both keyboards; the sign keyboard types and deletes at the cursor
    public void menuAndSignKeyboard() {
        SAPE.lang = "P";
        KeyboardOptions menu = Robolectric.buildActivity(KeyboardOptions.class).setup().get();
        assertEquals("Libras", text(menu, R.id.txt1));
        assertEquals("Terapia", text(menu, R.id.txt2));
        click(menu, R.id.lay1);
        assertEquals(KeyboardActivity.class.getName(), shadowOf(menu).getNextStartedActivity().getComponent().getClassName());
        click(menu, R.id.lay2);
        assertEquals(KeyboardTherapy.class.getName(), shadowOf(menu).getNextStartedActivity().getComponent().getClassName());

        SAPE.lang = "E";
        KeyboardActivity sign = Robolectric.buildActivity(KeyboardActivity.class).setup().get();
        LinearLayout keys = sign.findViewById(R.id.signkeys);
        for (String key : new String[] {"H", "I", " ", "Y", "O", "O", "U"}) {
            keys.findViewWithTag(key).performClick();
        }
        EditText box = sign.findViewById(R.id.editsign);
        assertEquals("HI YOOU", box.getText().toString());
        // The cursor goes after "HI YO" (position 5). The key tagged "-5" erases the character
        // before it, removing one "O".
        box.setSelection(5);
        keys.findViewWithTag("-5").performClick();
        assertEquals("HI YOU", box.getText().toString());
        click(sign, R.id.btnspeak);
        assertEquals("HI YOU", shadowOf(sign.tts).getLastSpokenText());
    }

    @Test // Speak still speaks after the screen was paused and resumed
    public void therapyKeyboardSpeaksAfterResume() {
        org.robolectric.android.controller.ActivityController<KeyboardTherapy> c =
                Robolectric.buildActivity(KeyboardTherapy.class).setup();
        // Pausing and resuming checks that the speech engine is neither shut down nor lost, so
        // speak still works.
        KeyboardTherapy k = c.pause().resume().get();
        click(k, R.id.btnYes);
        click(k, R.id.fab);
        assertFalse(shadowOf(k.tts).isShutdown());
        assertEquals("Yes", shadowOf(k.tts).getLastSpokenText());
    }

    /**
     * Erase and the cursor keys on empty text leave it empty and must not throw. Erase at position
     * 0 changes nothing.
     */
    @Test // the therapy edit keys at the text's edges: delete at the start or on empty text, first/last, space at the end
    public void editKeysAtTextEdges() {
        KeyboardTherapy k = Robolectric.buildActivity(KeyboardTherapy.class).setup().get();
        EditText box = k.findViewById(R.id.edittext0);
        click(k, R.id.btnerase);
        click(k, R.id.btnlast);
        assertEquals("", box.getText().toString());
        click(k, R.id.btnYes);
        click(k, R.id.btnfirst);
        assertEquals(0, box.getSelectionStart());
        click(k, R.id.btnerase);
        assertEquals("Yes", box.getText().toString());
        click(k, R.id.btnlast);
        assertEquals(3, box.getSelectionStart());
        click(k, R.id.btnclr);
        assertEquals("Yes ", box.getText().toString());
        // Two erases at the end of "Yes " remove the space and the "s", and the cursor follows to
        // 2.
        click(k, R.id.btnerase);
        click(k, R.id.btnerase);
        assertEquals("Ye", box.getText().toString());
        assertEquals(2, box.getSelectionStart());
    }

    @Test // Portuguese keyboard texts, pictures lined up with their labels, and speech in Portuguese (pt-BR) on both keyboards
    public void portugueseKeyboards() throws Exception {
        signInPatient("P");
        KeyboardTherapy k = Robolectric.buildActivity(KeyboardTherapy.class).setup().get();
        assertEquals("Enviar", text(k, R.id.btnsend));
        click(k, R.id.btnYes);
        // The Portuguese phrases read "SIM" and "NÃO", with btnclr adding the space between them.
        click(k, R.id.btnclr);
        click(k, R.id.btnNo);
        ListView animals = pictureList(k, R.id.btnAnim);
        assertEquals("Cachorro", row(animals, 0));
        Dialog list = ShadowDialog.getLatestDialog();
        Button cancel = list.findViewById(R.id.btncancel);
        assertEquals("Cancelar", cancel.getText().toString());
        // Cancel closes the picture dialog without inserting anything, so the text stays "SIM
        // NÃO".
        cancel.performClick();
        assertFalse(list.isShowing());
        assertEquals("SIM NÃO", text(k, R.id.edittext0));
        click(k, R.id.fab);
        assertEquals("SIM NÃO", shadowOf(k.tts).getLastSpokenText());
        assertEquals(new Locale("pt", "BR"), shadowOf(k.tts).getCurrentLanguage());
        ListView pains = pictureList(k, R.id.btnPain);
        // Labels and images are checked as pairs at fixed positions, which shows the two lists
        // stay lined up to their ends.
        assertEquals(22, pains.getAdapter().getCount());
        assertPicture(pains, 19, "Sinto dor nos ossos", R.mipmap.bone);
        assertPicture(pains, 21, "Sinto dor no cotovelo", R.mipmap.elbos);
        ListView questions = pictureList(k, R.id.btnQues);
        assertPicture(questions, 3, "Quantos", R.mipmap.howmany_por);
        assertPicture(questions, 7, "Por que", R.mipmap.why_por);

        KeyboardActivity sign = Robolectric.buildActivity(KeyboardActivity.class).setup().get();
        assertEquals("Falar", text(sign, R.id.btnspeak));
        LinearLayout keys = sign.findViewById(R.id.signkeys);
        assertEquals("ESPAÇO", ((TextView) keys.findViewWithTag(" ")).getText().toString());
        assertEquals("APAGAR", ((TextView) keys.findViewWithTag("-5")).getText().toString());
        keys.findViewWithTag("A").performClick();
        click(sign, R.id.btnspeak);
        assertEquals("A", shadowOf(sign.tts).getLastSpokenText());
        assertEquals(new Locale("pt", "BR"), shadowOf(sign.tts).getCurrentLanguage());
    }
}
