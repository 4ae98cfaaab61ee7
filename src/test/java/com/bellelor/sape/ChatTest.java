/*
 * Checks Chat's emoji grid against the test backend. A tap sends that item's message with its
 * catID, category name and the place held in SAPE. In mode "I" the same tap starts Happy instead
 * and sends nothing.
 */
package com.bellelor.sape;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class ChatTest extends AppTestBase {

    @Test // A tap sends the emoji's message with its catID and place; mode "I" shows it in Happy
    public void emojiSendsOrShows() throws Exception {
        signInPatient("E");
        SAPE.latvalue = "-23.5";
        SAPE.longvalue = "-46.6";
        Chat chat = Robolectric.buildActivity(Chat.class).setup().get();
        GridView grid = chat.findViewById(R.id.gridview);
        // The grid's adapter is set only after its items load, so the test waits for it before
        // counting.
        waitFor(() -> grid.getAdapter() != null);
        assertEquals(3, grid.getAdapter().getCount());
        assertEquals("SAD", ((ModelCat) grid.getAdapter().getItem(1)).catname);
        grid.performItemClick(null, 1, 1);
        // The send runs in the background; the toast marks its end, so messages is read only after
        // it.
        waitFor(() -> ShadowToast.shownToastCount() == 1);
        TextView toast = (TextView) ((LinearLayout) ShadowToast.getLatestToast().getView()).getChildAt(0);
        assertEquals("Message sent successfully", toast.getText().toString());
        String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        JSONObject sent = messages(today).getJSONObject(0);
        assertEquals("I am sad", sent.getString("message"));
        assertEquals("2", sent.getString("catID"));
        assertEquals("SAD", sent.getString("categoryName"));
        assertEquals("-23.5", sent.getString("lat"));
        assertEquals("-46.6", sent.getString("long"));

        // The message count staying at 1 afterwards shows that mode "I" only displays the item and
        // never sends it.
        SAPE.mode = "I";
        grid.performItemClick(null, 2, 2);
        Intent happy = shadowOf(chat).getNextStartedActivity();
        assertEquals(Happy.class.getName(), happy.getComponent().getClassName());
        assertEquals("LOVE", happy.getStringExtra("category"));
        assertEquals(backend.url() + "img/love.png", happy.getStringExtra("image"));
        assertEquals(1, messages(today).length());
    }
}
