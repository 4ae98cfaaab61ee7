package com.bellelor.sape;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Looper;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.BaseCursor;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileInputStream;
import java.lang.reflect.Field;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.BooleanSupplier;

import backend.SapeBackend;

/**
 * Starts the backend stand-in for each test, points SAPE.api at it and clears the state that
 * SAPE's static fields carry from one test to the next.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    protected SapeBackend backend;

    @Before
    public void startBackend() throws Exception {
        backend = SapeBackend.start(0);
        for (Field field : SAPE.class.getFields()) {
            if (field.getType() == String.class) {
                field.set(null, "");
            }
        }
        SAPE.lang = "E";
        SAPE.api = backend.url();
    }

    /**
     * Lets the tasks still running finish in this test: Robolectric clears the main looper's
     * queue between tests, so a progress dialog dismissed later would miss its barrier token.
     */
    @After
    public void stopBackend() {
        ThreadPoolExecutor tasks = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        waitFor(() -> tasks.getActiveCount() == 0 && tasks.getQueue().isEmpty()
                && shadowOf(Looper.getMainLooper()).isIdle());
        backend.stop();
    }

    /** Runs the main looper until the condition holds, while background tasks finish. */
    protected static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition not met in time");
            }
            ShadowLooper.idleMainLooper();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Posts the fields to the stand-in as the app does and answers its reply. */
    protected JSONObject post(String endpoint, String... namesAndValues) throws Exception {
        FileUploader uploader = new FileUploader(backend.url() + endpoint, "UTF-8");
        for (int i = 0; i < namesAndValues.length; i += 2) {
            uploader.addFormField(namesAndValues[i], namesAndValues[i + 1]);
        }
        List<String> lines = uploader.finish();
        return new JSONObject(lines.get(lines.size() - 1));
    }

    protected static SharedPreferences settings() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("settings", Context.MODE_PRIVATE);
    }

    /** The seeded carer, signed in as MainActivity leaves it. */
    protected void signInCarer(String lang) {
        settings().edit().putString("aid", "1").putString("a_name", "Care Giver")
                .putString("admin_pic", backend.url() + "img/user.png").putString("lang", lang).commit();
        SAPE.admin_id = "1";
        SAPE.lang = lang;
    }

    /** Adds a patient of the seeded carer and answers its id. */
    protected String addPatient(String email, String fullname) throws Exception {
        return post("userRegistration.php", "adminId", "1", "userName", email, "userPassword", "pw",
                "fullname", fullname, "usercommunity", "Patient", "usercommunitytypedetail", "",
                "gender", "F", "lat", "0", "long", "0", "file", "")
                .getJSONObject("userdata").getString("userId");
    }

    /** A new patient of the seeded carer, signed in as MainActivity leaves it; answers its id. */
    protected String signInPatient(String lang) throws Exception {
        String id = addPatient("patient@example.com", "Pat Ient");
        settings().edit().putString("uid", id).putString("aid", "1").putString("utype", "U")
                .putString("lang", lang).commit();
        SAPE.user_id = id;
        SAPE.admin_id = "1";
        SAPE.lang = lang;
        return id;
    }

    /** A message from that patient to the seeded carer, sent today at 09:05 from a fixed place. */
    protected void send(String userId, String message, String catId) throws Exception {
        post("send_reciveMessage.php?send=1&adminID=1&userID=" + userId + "&message="
                + java.net.URLEncoder.encode(message, "UTF-8") + "&date="
                + new java.text.SimpleDateFormat("yyyy-MM-dd").format(new java.util.Date())
                + "&time=09:05&catID=" + catId + "&lat=-23.5&long=-46.6");
    }

    /** The seeded carer's messages of the day, as the stand-in holds them. */
    protected org.json.JSONArray messages(String date) throws Exception {
        return post("send_reciveMessage.php?adminID=1&fetch=1&date=" + date).getJSONArray("messageData");
    }

    /** A gallery item as the picker hands it back: its DATA column gives the file's path. */
    protected static Uri galleryItem(Activity a, File file) {
        Uri uri = Uri.parse("content://com.bellelor.sape.test/images/7");
        shadowOf(a.getContentResolver()).setCursor(uri, new BaseCursor() {
            public boolean moveToFirst() { return true; }
            public int getColumnIndex(String column) { return 0; }
            public String getString(int column) { return file.getPath(); }
            public void close() { }
        });
        shadowOf(a.getContentResolver()).registerInputStreamSupplier(uri, () -> {
            try {
                return new FileInputStream(file);
            } catch (java.io.FileNotFoundException e) {
                throw new AssertionError(e);
            }
        });
        return uri;
    }

    protected static File tempImage() throws Exception {
        File file = File.createTempFile("pic", ".png");
        java.nio.file.Files.copy(new File("stubs/img/user.png").toPath(), file.toPath(),
                java.nio.file.StandardCopyOption.REPLACE_EXISTING);
        return file;
    }
}
