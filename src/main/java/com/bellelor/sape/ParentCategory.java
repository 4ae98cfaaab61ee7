/*
 * Fetches the top-level categories for the current user and language and shows them in a grid to
 * choose a parent from. onCreate wires the click listener first, then starts the request. The
 * reply listener parses the JSON into ModelCat objects, which the field listary and the adapter
 * both hold. A reply whose status is not S, or that cannot be parsed, leaves the grid empty and
 * shows a toast in English or Portuguese.
 */
package com.bellelor.sape;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.Toast;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Lists the root categories for AddCategory. A tap keeps the chosen category in
 * SAPE.ParentcatId/SAPE.ParentcatName and closes the screen.
 */
public class ParentCategory extends Activity {
    GridView gridView;
    /**
     * Starts empty, so a tap before the reply arrives finds no item. Each parsed reply replaces it
     * with a new list, and the click listener reads whichever list is current.
     */
    ArrayList<ModelCat> listary = new ArrayList<>();
    CatAdapter adapetr;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.subcat);
        gridView = (GridView) findViewById(R.id.gridview);

        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Keeps the index inside the list the listener reads; since the adapter and
                // listary share one list object, a grid position maps straight onto it.
                if (position < listary.size()) {
                    // Both static fields are written before finish, so they are already set when
                    // the screen closes.
                    SAPE.ParentcatId = listary.get(position).catid;
                    SAPE.ParentcatName = listary.get(position).catname;
                    finish();
                }
            }
        });

        FetchData downloadata = new FetchData(ParentCategory.this);
        downloadata.response = new FetchListener() {
            @Override
            public void fetchFinish(String str) {
                try {
                    JSONObject jobj = new JSONObject(str);
                    // Only status S fills the grid; any other status, a missing key or malformed
                    // JSON reaches the toast below, because the success path returns early.
                    if (jobj.getString("status").equals("S")) {
                        JSONArray catarry = jobj.getJSONArray("catdata");
                        listary = new ArrayList<>();
                        for (int i = 0; i < catarry.length(); i++) {
                            JSONObject el = catarry.getJSONObject(i);
                            ModelCat m = new ModelCat();
                            m.setCatid(el.getString("cateId"));
                            m.setCatname(el.getString("categoryName"));
                            m.setMessage(el.getString("catMessage"));
                            m.setImgcat(el.getString("catImg"));
                            m.setSubcat(el.getString("subcategory"));
                            m.setVoicemessage(el.getString("catMessage"));
                            listary.add(m);
                        }
                        // A new adapter is built on each successful reply rather than refreshing
                        // an old one.
                        adapetr = new CatAdapter(ParentCategory.this, listary);
                        gridView.setAdapter(adapetr);
                        return;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                Toast.makeText(ParentCategory.this,
                        SAPE.lang.equals("P") ? "Algo deu errado" : "Something went wrong",
                        Toast.LENGTH_LONG).show();
            }
        };
        // The reply listener is assigned before execute starts the request; parantID=0 asks for
        // the top-level categories.
        downloadata.execute(SAPE.api + "categories.php?fetchCategory=2&parantID=0&userid=" + SAPE.user_id
                + "&language=" + SAPE.lang);
    }
}
