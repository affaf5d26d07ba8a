package com.quarinor.babylamp.model.alarm;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.os.Parcel;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.quarinor.account.AccountTestBase;
import com.quarinor.account.store.AccountPreferences;
import com.quarinor.babylamp.R;
import com.quarinor.babylamp.model.alarm.bean.AlarmClock;
import com.quarinor.babylamp.model.alarm.db.AlarmDao;
import com.quarinor.babylamp.ui.fragments.AlarmFragment;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/**
 * A logged-in user and the alarm list hosted as HomeActivity hosts it.
 */
public abstract class AlarmTestBase extends AccountTestBase {
    protected static final String USER = "13800000001";
    protected FragmentActivity host;
    protected AlarmFragment fragment;

    /** No account server here (its port may be taken by other runs): only the preferences start afresh. */
    @Override
    public void startServer() throws Exception {
        java.lang.reflect.Field instance = AccountPreferences.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    @Override
    public void stopServer() {
    }

    @Before
    public void logIn() throws Exception {
        closeDatabase();
        AccountPreferences.getInstance().setUsername(USER);
    }

    /** The database helper keeps the test's context: each test opens its own. */
    @After
    public void closeDatabase() throws Exception {
        java.lang.reflect.Field helper = AlarmDao.class.getDeclaredField("helper");
        helper.setAccessible(true);
        if (helper.get(null) != null) {
            ((SQLiteOpenHelper) helper.get(null)).close();
        }
        helper.set(null, null);
    }

    protected void showAlarmList() {
        host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        fragment = new AlarmFragment();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The list of default alarms, the first set to that time. */
    protected AlarmClock listWithFirstAt(int hour, int minute) {
        AlarmClock first = AlarmDefaults.getAlarms(context(), USER).get(0);
        first.setEndHour(hour);
        first.setEndMinute(minute);
        AlarmDao.saveAlarm(first);
        showAlarmList();
        return first;
    }

    /** Taps the first row's edit icon; returns the editor's intent. */
    protected Intent openEditor() {
        click(host, R.id.ia_edit);
        return shadowOf(host).getNextStartedActivityForResult().intent;
    }

    /** The intent as another activity gets it: written to a parcel and read back, as the system passes it. */
    protected static Intent delivered(Intent intent) {
        Parcel parcel = Parcel.obtain();
        try {
            intent.writeToParcel(parcel, 0);
            parcel.setDataPosition(0);
            return Intent.CREATOR.createFromParcel(parcel);
        } finally {
            parcel.recycle();
        }
    }

    protected ListView list() {
        return (ListView) host.findViewById(R.id.listview);
    }

    /** The shown text view with that text. */
    protected static TextView findText(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return (TextView) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            TextView found = findText(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    protected static void clickText(Activity activity, String text) {
        findText(activity.getWindow().getDecorView(), text).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static Uri rawUri(int resId) {
        return Uri.parse("android.resource://" + context().getPackageName() + "/" + resId);
    }

    /** Lets the media player open the four bundled sounds (and nothing else); returns the players made. */
    protected static List<ShadowMediaPlayer> bundledSoundsPlayable() {
        for (int resId : new int[] {R.raw.xiao_qiao_liu_shui, R.raw.huan_kuai_niao_jiao, R.raw.hai_feng_bo_lang, R.raw.lei_ming_bao_yu}) {
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(context(), rawUri(resId)), new ShadowMediaPlayer.MediaInfo(1000, 0));
        }
        final List<ShadowMediaPlayer> players = new ArrayList<>();
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        return players;
    }

    protected static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    protected static ShadowAlarmManager alarmManager() {
        return shadowOf((AlarmManager) context().getSystemService(Context.ALARM_SERVICE));
    }

    /** The alarm ids scheduled with the AlarmManager. */
    protected static List<Integer> scheduledIds() {
        List<Integer> ids = new ArrayList<>();
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarmManager().getScheduledAlarms()) {
            Bundle data = shadowOf(alarm.operation).getSavedIntent().getBundleExtra("data");
            ids.add(data.getInt("alarm_id"));
        }
        return ids;
    }
}
