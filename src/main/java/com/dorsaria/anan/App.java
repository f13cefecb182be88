package com.dorsaria.anan;

import android.app.Application;

import com.dorsaria.anan.data.AppDatabase;
import com.dorsaria.anan.data.DaoHelper;
import com.dorsaria.anan.model.UserEntity;
import com.dorsaria.anan.utils.Repository;
import com.google.firebase.FirebaseApp;

/**
 * Holds the signed-in user and the database DAO for the whole app. The stored user is loaded at
 * start, so a user who signed in before goes straight to MainActivity with it set.
 */
public class App extends Application {

    public static UserEntity userEntity;
    public static DaoHelper db;

    @Override
    public void onCreate() {
        super.onCreate();
        // Firebase's own init provider may not run (tests), so it is initialised here from the
        // google_app_id string resource.
        FirebaseApp.initializeApp(this);
        userEntity = Repository.getUser(this);
        db = AppDatabase.getInstance(this).userDao();
        // Fetches the latest version, which MyIntentService stores for isNewVersionAvail.
        Repository.checkVersionCode(this);
    }
}
