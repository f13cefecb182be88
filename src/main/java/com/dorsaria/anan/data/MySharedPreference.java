/*
 * Keeps small app settings in the default SharedPreferences: the signed-in user as a Gson JSON
 * string, the last mPOS and printer MAC addresses, a version code and an MCash dial code. Each key
 * is a string resource resolved through the stored context. Every setter writes through one shared
 * editor and calls commit(), which writes synchronously before returning.
 */
package com.dorsaria.anan.data;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.dorsaria.anan.R;
import com.dorsaria.anan.model.UserEntity;
import com.google.gson.Gson;

public class MySharedPreference {

    /**
     * This is the default preferences file for the app, so other code reading the default
     * preferences sees the same keys.
     */
    private SharedPreferences pref;
    /**
     * One editor is created up front and reused by every setter, so a commit also flushes any
     * other pending puts made through it.
     */
    private SharedPreferences.Editor editor;
    /**
     * Needed at each call to turn key resource ids into strings.
     */
    private Context context;

    /**
     * The editor is opened once here rather than per write.
     */
    public MySharedPreference(Context context) {
        this.context = context;
        pref = PreferenceManager.getDefaultSharedPreferences(context);
        editor = pref.edit();
    }

    /**
     * Serialises the whole user to JSON, so any field Gson can see is persisted; passing null
     * stores the JSON literal "null".
     */
    public void setUser(UserEntity user) {
        editor.putString(context.getString(R.string.user), new Gson().toJson(user));
        editor.commit();
    }

    /**
     * Returns null when no user has been saved, or when the stored JSON cannot be parsed into a
     * UserEntity.
     */
    public UserEntity getUser() {
        try {
            String json = pref.getString(context.getString(R.string.user), null);
            if (json != null)
                return new Gson().fromJson(json, UserEntity.class);
            else
                return null;

        } catch (Exception e) {
            // A parse failure is swallowed and reported as null, the same result as "no user".
            return null;
        }
    }

    public void setLastMacAddress(String mac) {
        editor.putString(context.getString(R.string.mposmacaddress), mac);
        editor.commit();
    }

    public String getLastMacAddress() {
        return pref.getString(context.getString(R.string.mposmacaddress), null);
    }

    public void setLastPrinterMAC(String printerMAC) {
        editor.putString(context.getString(R.string.printerMAC), printerMAC);
        editor.commit();
    }

    public String getLastPrinterMAC() {
        return pref.getString(context.getString(R.string.printerMAC), null);
    }


    public void setVersionCode(String versionCode) {
        editor.putString(context.getString(R.string.version_code), versionCode);
        editor.commit();
    }

    public String getVersionCode() {
        // If no version code has been saved, the default returned is the key string itself, not
        // null.
        return pref.getString(context.getString(R.string.version_code), context.getString(R.string.version_code));
    }

    public void setMCashDial(String mcash) {
        editor.putString(context.getString(R.string.mcash_code), mcash);
        editor.commit();
    }

    public String getMCashDial() {
        return pref.getString(context.getString(R.string.mcash_code), null);
    }

}
