/*
 * Drives the category grid screens against the test backend that AppTestBase starts for each test.
 * A test opens the root grid, taps into sub-categories, and picks pain levels in the level dialog.
 * It then checks either what the backend recorded, through messages(TODAY), or which Happy intent
 * was started. The helpers chain in one pattern: a tap starts an activity, getNextStartedActivity
 * takes its intent, and shown builds that screen and waits for its grid to get an adapter. Fields
 * of SAPE such as lang, mode, parentcat and ParentcatId are set directly between steps, because
 * they change what a tap does.
 */
package com.bellelor.sape;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

public class CategoryTreeTest extends AppTestBase {
    /**
     * Computed once, when the class loads, in the same yyyy-MM-dd pattern that AppTestBase.send
     * uses, so it can serve as the key for messages.
     */
    static final String TODAY = new SimpleDateFormat("yyyy-MM-dd").format(new Date());

    /**
     * Runs the full setup lifecycle, then keeps idling the main looper through waitFor until the
     * grid has an adapter. The adapter is set some time after setup, so reading it at once could
     * find none. Fails with an AssertionError after ten seconds.
     */
    private static <T extends Activity> T shown(Class<T> screen, Intent intent) {
        T a = Robolectric.buildActivity(screen, intent).setup().get();
        GridView grid = a.findViewById(R.id.gridview);
        waitFor(() -> grid.getAdapter() != null);
        return a;
    }

    /**
     * The top level is opened with extra id "0", the same value Dashboard passes, as DashboardTest
     * asserts.
     */
    private static SubCategoryActiivity root() {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), SubCategoryActiivity.class).putExtra("id", "0");
        return shown(SubCategoryActiivity.class, i);
    }

    /**
     * Casts every adapter item to ModelCat and keeps its catname in adapter order, so tests can
     * compare it with an ordered list.
     */
    private static List<String> names(Activity a) {
        GridView grid = a.findViewById(R.id.gridview);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            names.add(((ModelCat) grid.getAdapter().getItem(i)).catname);
        }
        return names;
    }

    /**
     * The position comes from names, so only names shown on the grid may be passed; a missing name
     * would give -1.
     */
    private static void tap(Activity a, String name) {
        int position = names(a).indexOf(name);
        ((GridView) a.findViewById(R.id.gridview)).performItemClick(null, position, position);
    }

    /**
     * getNextStartedActivity removes the intent it returns, so each tap's intent is read once,
     * here.
     */
    private static SubCategoryActiivity open(SubCategoryActiivity from, String name) {
        tap(from, name);
        return shown(SubCategoryActiivity.class, shadowOf(from).getNextStartedActivity());
    }

    /**
     * Tapping a body part shows the level chooser as the latest AlertDialog. The helper checks
     * item level (0 is the first), presses the positive button, and idles the looper so the
     * handlers run. It returns the dialog so callers can check its title and buttons.
     */
    private static AlertDialog chooseLevel(Activity a, String part, int level) {
        tap(a, part);
        AlertDialog levels = ShadowAlertDialog.getLatestAlertDialog();
        shadowOf(levels).clickOnItem(level);
        levels.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        return levels;
    }

    /**
     * Valid only in mode "I", where choosing a level starts Happy instead of sending. The helper
     * asserts that the category and msg extras are equal and returns that sentence.
     */
    private static String shownSentence(Activity a, String part, int level) {
        chooseLevel(a, part, level);
        Intent happy = shadowOf(a).getNextStartedActivity();
        assertEquals(Happy.class.getName(), happy.getComponent().getClassName());
        assertEquals(happy.getStringExtra("category"), happy.getStringExtra("msg"));
        return happy.getStringExtra("msg");
    }

    /**
     * The toast uses a custom view: a LinearLayout whose first child is the TextView holding the
     * text.
     */
    private static String toastText() {
        return ((TextView) ((LinearLayout) ShadowToast.getLatestToast().getView()).getChildAt(0)).getText().toString();
    }

    @Test // Roots, next level, a leaf sent with its catID and place, a pain level, mode "I" shows
    public void treeSendsLeavesAndPainLevels() throws Exception {
        signInPatient("E");
        // The place is set in SAPE directly rather than through Dashboard, and the sent message
        // must carry these two values.
        SAPE.latvalue = "-23.5";
        SAPE.longvalue = "-46.6";
        SubCategoryActiivity root = root();
        assertEquals(Arrays.asList("PAIN", "FOOD", "HELLO"), names(root));
        SubCategoryActiivity food = open(root, "FOOD");
        // Opening a sub-category records its name in SAPE.parentcat; pressing back clears it to ""
        // again.
        assertEquals("FOOD", SAPE.parentcat);
        assertEquals(Arrays.asList("WATER", "BREAD"), names(food));
        // WATER has no children, so with mode "" (the value AppTestBase clears it to) the tap
        // sends it instead of opening a screen.
        tap(food, "WATER");
        // The send finishes in the background, so the toast count is awaited before the backend is
        // queried.
        waitFor(() -> ShadowToast.shownToastCount() == 1);
        assertEquals("Message sent successfully", toastText());
        JSONObject sent = messages(TODAY).getJSONObject(0);
        assertEquals("WATER", sent.getString("message"));
        // "9" is the category id the backend holds for WATER; the message is stored with its
        // leaf's id.
        assertEquals("9", sent.getString("catID"));
        assertEquals("-23.5", sent.getString("lat"));
        assertEquals("-46.6", sent.getString("long"));
        food.onBackPressed();
        assertEquals("", SAPE.parentcat);

        SubCategoryActiivity pain = open(root, "PAIN");
        // Index 2 is the third level. With MOUTH it yields the sent sentence "I HAVE INTENSE MOUTH
        // PAIN" with catID "5".
        AlertDialog levels = chooseLevel(pain, "MOUTH", 2);
        assertEquals("Select pain Level", shadowOf(levels).getTitle().toString());
        waitFor(() -> ShadowToast.shownToastCount() == 2);
        // Index 1 is the second message of the day, the one sent after WATER.
        sent = messages(TODAY).getJSONObject(1);
        assertEquals("I HAVE INTENSE MOUTH PAIN", sent.getString("message"));
        assertEquals("5", sent.getString("catID"));
        pain.onBackPressed();

        // In mode "I" a tap on a leaf starts Happy with its own msg ("Hello", not the name
        // "HELLO") and image. The count staying at 2 shows that nothing was sent.
        SAPE.mode = "I";
        tap(root, "HELLO");
        Intent happy = shadowOf(root).getNextStartedActivity();
        assertEquals(Happy.class.getName(), happy.getComponent().getClassName());
        assertEquals("HELLO", happy.getStringExtra("category"));
        assertEquals("Hello", happy.getStringExtra("msg"));
        assertEquals(backend.url() + "img/hello.png", happy.getStringExtra("image"));
        assertEquals(2, messages(TODAY).length());
    }

    @Test // the pain sentence follows the level, in English and Portuguese, finger sentences for FINGER; a failed send says no success
    public void painSentenceFollowsLevel() throws Exception {
        signInPatient("E");
        // Mode "I" lets many levels be checked without sending anything to the backend.
        SAPE.mode = "I";
        SubCategoryActiivity pain = open(root(), "PAIN");
        assertEquals("I FEEL A DISCOMFORT IN MY MOUTH", shownSentence(pain, "MOUTH", 0));
        assertEquals("MY MOUTH IS ACHING", shownSentence(pain, "MOUTH", 1));
        // FINGER has its own sentence for each level, which differs from the MOUTH pattern.
        assertEquals("I FEEL A SMALL PAIN IN THE FINGER", shownSentence(pain, "FINGER", 0));
        assertEquals("I FEEL A MODERATE PAIN IN THE FINGER", shownSentence(pain, "FINGER", 1));
        assertEquals("I FEEL A LOT OF PAIN IN THE FINGER", shownSentence(pain, "FINGER", 2));
        assertEquals("I FEEL A LOT OF PAIN IN THE FACE", shownSentence(pain, "FACE", 2));

        // The root is opened again after the language change, so the grid shows Portuguese names
        // such as "DOR" and "NA BOCA".
        SAPE.lang = "P";
        SubCategoryActiivity dor = open(root(), "DOR");
        assertEquals("SINTO UM LEVE DESCONFORTO NA BOCA", shownSentence(dor, "NA BOCA", 0));
        assertEquals("TENHO INTENSA DOR NA BOCA", shownSentence(dor, "NA BOCA", 2));
        assertEquals("SINTO UMA LEVE DOR NO DEDO", shownSentence(dor, "NO DEDO", 0));
        assertEquals("SINTO DOR NO DEDO", shownSentence(dor, "NO DEDO", 1));
        assertEquals("SINTO MUITA DOR NO DEDO", shownSentence(dor, "NO DEDO", 2));
        // With mode "" again, the next choice sends, and the dialog title and positive button are
        // shown in Portuguese.
        SAPE.mode = "";
        AlertDialog levels = chooseLevel(dor, "NO DEDO", 2);
        assertEquals("Escolha nível de dor", shadowOf(levels).getTitle().toString());
        assertEquals("DEFINIR", levels.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
        waitFor(() -> ShadowToast.shownToastCount() == 1);
        assertEquals("mensagem enviada com sucesso", toastText());
        JSONObject sent = messages(TODAY).getJSONObject(0);
        assertEquals("SINTO MUITA DOR NO DEDO", sent.getString("message"));
        assertEquals("14", sent.getString("catID"));
        // Once the backend stops, the next send fails. The test waits for the progress dialog to
        // close and expects no second toast.
        backend.stop();
        chooseLevel(dor, "NO DEDO", 1);
        // The latest dialog after chooseLevel is the progress dialog shown while the send runs.
        android.app.Dialog progress = ShadowDialog.getLatestDialog();
        waitFor(() -> !progress.isShowing());
        assertEquals(1, ShadowToast.shownToastCount());
    }

    @Test // Parent FOOD, name, message and a gallery photo; the stand-in lists it under FOOD
    public void addCategoryUnderParent() throws Exception {
        String uid = signInPatient("E");
        // With the read permission granted, picking from the gallery goes ahead without a
        // permission request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        // The controller is kept so the screen can later be paused and resumed like a returning
        // activity.
        ActivityController<AddCategory> c = Robolectric.buildActivity(AddCategory.class).setup();
        AddCategory a = c.get();
        a.findViewById(R.id.addcat).performClick();
        ParentCategory parents = shown(ParentCategory.class, shadowOf(a).getNextStartedActivity());
        assertEquals(Arrays.asList("PAIN", "FOOD", "HELLO"), names(parents));
        tap(parents, "FOOD");
        // Tapping a parent stores its id in SAPE.ParentcatId and finishes the picker.
        assertEquals("8", SAPE.ParentcatId);
        assertTrue(parents.isFinishing());
        // Only after pause and resume does the addcat button show the chosen parent name.
        c.pause().resume();
        assertEquals("FOOD", ((TextView) a.findViewById(R.id.addcat)).getText().toString());

        ((EditText) a.findViewById(R.id.editcat)).setText("SOUP");
        ((EditText) a.findViewById(R.id.editmsg)).setText("I want soup");
        // The image frame opens a support AlertDialog. Its item 0 starts a gallery pick for a
        // result with request code 2.
        a.findViewById(R.id.frameimage).performClick();
        ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView()
                .performItemClick(null, 0, 0);
        ShadowActivity.IntentForResult gallery = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(2, gallery.requestCode);
        assertEquals(Intent.ACTION_PICK, gallery.intent.getAction());
        File photo = tempImage();
        // The content URI is backed by a cursor whose column gives the temp file path, and by a
        // stream of that file.
        Uri picked = galleryItem(a, photo);
        shadowOf(a).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(picked));
        // Intents left over from earlier steps are cleared, so the next started activity is the
        // one the add button starts.
        shadowOf(a).clearNextStartedActivities();
        a.findViewById(R.id.addbtn).performClick();
        // A successful add finishes the screen, starts Dashboard and resets ParentcatId to "".
        waitFor(a::isFinishing);
        assertEquals(Dashboard.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        assertEquals("", SAPE.ParentcatId);

        // Lists the children of FOOD (id 8) for this user; the new category is expected to be
        // last.
        JSONArray food = post("categories.php?fetchCategory=2&parantID=8&userid=" + uid + "&language=E")
                .getJSONArray("catdata");
        JSONObject soup = food.getJSONObject(food.length() - 1);
        assertEquals("SOUP", soup.getString("categoryName"));
        assertEquals("I want soup", soup.getString("catMessage"));
        // The image URL the backend returns must serve exactly the bytes of the uploaded file.
        try (InputStream in = new URL(soup.getString("catImg")).openStream()) {
            assertArrayEquals(Files.readAllBytes(photo.toPath()), in.readAllBytes());
        }
    }

    @Test // Portuguese add-category texts; a refused category shows the failure toast and stays
    public void addCategoryPortugueseRefused() throws Exception {
        signInPatient("P");
        // Set back to "E" to show that AddCategory reloads the language saved in settings ("P")
        // when it is created.
        SAPE.lang = "E";
        AddCategory a = Robolectric.buildActivity(AddCategory.class).setup().get();
        assertEquals("P", SAPE.lang);
        assertEquals("Adicionar Categoria Pai", ((TextView) a.findViewById(R.id.addcat)).getText().toString());
        assertEquals("Adicionar categoria", ((TextView) a.findViewById(R.id.addbtn)).getText().toString());
        assertEquals("Adicionar Foto", ((TextView) a.findViewById(R.id.txtadd)).getText().toString());
        // With no parent, name or photo set, the add fails: the failure toast shows and no
        // activity starts.
        a.findViewById(R.id.addbtn).performClick();
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("Não foi possível adicionar categoria tente mais tarde", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(a).getNextStartedActivity());
    }
}
