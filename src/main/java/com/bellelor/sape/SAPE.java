/*
 * App-wide state that the screens share. On start it loads the saved language (English when none is
 * saved) and mode from the "settings" preferences, and the backend's base URL from the api_url setting.
 */
package com.bellelor.sape;

import android.app.Application;
import android.content.SharedPreferences;

public class SAPE extends Application {
    public static String lang = "E", mode = "", api = "", admin_id = "", user_id = "", ParentcatId = "",
            ParentcatName = "", admin_pic = "", admin_name = "", admin_role = "", adminemail = "", useremail = "",
            userpass = "", usertype = "", parentcat = "", latvalue = "", longvalue = "";
    public static boolean isopen;

    @Override
    public void onCreate() {
        super.onCreate();
        SharedPreferences preferences = getSharedPreferences("settings", MODE_PRIVATE);
        lang = preferences.getString("lang", "E");
        mode = preferences.getString("mode", "");
        api = getString(R.string.api_url);
    }
}
