package com.dorsaria.anan;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.arch.lifecycle.LiveData;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dorsaria.anan.data.AppDatabase;
import com.dorsaria.anan.data.MySharedPreference;
import com.dorsaria.anan.model.AccountBalEntity;
import com.dorsaria.anan.model.TransactionEntity;
import com.dorsaria.anan.model.UserEntity;
import com.dorsaria.anan.stub.StubServer;
import com.dorsaria.anan.utils.MyFirebaseMessagingService;
import com.dorsaria.anan.utils.MyIntentService;
import com.google.firebase.FirebaseApp;
import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.Gson;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.List;
import java.util.function.BooleanSupplier;

/** Starts every test on freshly seeded stand-in server data, and clears the app's static state after it. */
@RunWith(RobolectricTestRunner.class)
public abstract class TestBase {
    /** ANAN1001 as the server's UserValidate returns it. */
    public static final String USER = "{\"cus_ID\":\"ANAN1001\",\"username\":\"ANAN1001\",\"membershipno\":\"ANAN1001\","
            + "\"phoneno\":\"08031234567\",\"msurname\":\"OKAFOR\",\"mothername\":\"CHINEDU\","
            + "\"cemail\":\"chinedu.okafor@example.com\",\"caddress\":\"12 Marina Road, Lagos\",\"cpin\":\"1234\"}";

    @Before
    public void startServer() {
        StubServer.start();
    }

    @After
    public void resetApp() throws Exception {
        Field f = AppDatabase.class.getDeclaredField("db");
        f.setAccessible(true);
        AppDatabase db = (AppDatabase) f.get(null);
        if (db != null) db.close();
        f.set(null, null);
        FirebaseApp.clearInstancesForTest();
        Field check = MyIntentService.class.getDeclaredField("checkCompleted");
        check.setAccessible(true);
        check.set(null, true);
        App.userEntity = null;
    }

    /** A user who signed in before: stored as LoginActivity stores one. */
    public static UserEntity signIn() {
        App.userEntity = new Gson().fromJson(USER, UserEntity.class);
        new MySharedPreference(RuntimeEnvironment.getApplication()).setUser(App.userEntity);
        return App.userEntity;
    }

    /** Runs the services the app started, as Android would. */
    public static void runServices() {
        Intent i;
        while ((i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null)
            Robolectric.buildIntentService(MyIntentService.class, i).create().handleIntent();
    }

    /** The fragment an activity shows in R.id.container. */
    public static Fragment shown(FragmentActivity a) {
        return a.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    public static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** The view under v that shows exactly this text. */
    public static View find(View v, String text) {
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) return v;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View f = find(((ViewGroup) v).getChildAt(i), text);
            if (f != null) return f;
        }
        return null;
    }

    /** The stored balance once there is one (or the expected one); the screens read the same row. */
    public static String storedBalance(String expected) throws InterruptedException {
        LiveData<AccountBalEntity> b = App.db.getAccBal(App.userEntity.cus_ID);
        b.observeForever(x -> { });
        idleUntil(() -> b.getValue() != null && (expected == null || expected.equals(b.getValue().bal)));
        return b.getValue().bal;
    }

    /** The user's stored history once it holds a row. */
    public static List<TransactionEntity> history(String cusId) throws InterruptedException {
        LiveData<List<TransactionEntity>> h = App.db.getAllTrans(cusId);
        h.observeForever(x -> { });
        idleUntil(() -> h.getValue() != null && !h.getValue().isEmpty());
        return h.getValue();
    }

    /** Hands a push message to MyFirebaseMessagingService on a background thread, as Firebase does. */
    public static void deliver(RemoteMessage msg) throws InterruptedException {
        MyFirebaseMessagingService service = Robolectric.setupService(MyFirebaseMessagingService.class);
        Thread firebase = new Thread(() -> service.onMessageReceived(msg));
        firebase.start();
        firebase.join();
    }

    /** Runs the main looper until cond holds (requests and Room work on other threads). */
    public static void idleUntil(BooleanSupplier cond) throws InterruptedException {
        for (int i = 0; i < 500 && !cond.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }
}
