/*
 * Drives the music-choice and scene-mode dialogs on a bare Robolectric activity, clicking their
 * views and checking selection marks, listener calls and window size. Each test shows a dialog and
 * then runs the main looper, so posted layout and click work finishes before any view is read. The
 * ringtone table is emptied before each test, so only a choice the test saves itself can be
 * preselected.
 */
package com.quarinor.babylamp.model.nurse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;

import com.quarinor.babylamp.R;
import com.quarinor.babylamp.db.DatabaseManager;
import com.quarinor.babylamp.model.alarm.bean.SleepRingtone;
import com.quarinor.babylamp.model.alarm.db.SleepRingtoneDBManger;
import com.quarinor.babylamp.model.nurse.audio.RingtoneLoader;
import com.quarinor.babylamp.model.nurse.dialogs.MusicSelectDialog;
import com.quarinor.babylamp.model.nurse.dialogs.SceneModeDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class NurseDialogsTest {

    private FragmentActivity activity;

    @Before
    public void setUp() {
        // The database manager gets the application context before the ringtone table is cleared,
        // and the clear keeps one test's saved choice from reaching the next.
        activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        DatabaseManager.getInstance().setContext(activity.getApplicationContext());
        SleepRingtoneDBManger.INSTANCE.clear();
    }

    /**
     * Runs every task queued on the main looper, such as RecyclerView layout and work posted by a
     * click.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void musicDialogPreselectsTheSavedChoiceAndKeepsOneSelected() {
        List<SleepRingtone> ringtones = RingtoneLoader.loadRingtones(activity);
        // Item 4 is saved as chosen and its in-memory flag is then reset, so the preselection is
        // checked against the saved row rather than the flag on the object handed to the dialog.
        SleepRingtone saved = ringtones.get(4);
        saved.setSelected(true);
        SleepRingtoneDBManger.INSTANCE.save(saved);
        saved.setSelected(false);

        final List<Object> heard = new ArrayList<>();
        MusicSelectDialog dialog = new MusicSelectDialog(activity);
        dialog.setRingtones(ringtones);
        dialog.setListener(new MusicSelectDialog.MusicSelectListener() {
            @Override
            public void onSelected(SleepRingtone ringtone, boolean selected) {
                heard.add(ringtone.getText() + (selected ? " on" : " off"));
            }

            @Override
            public void onConfirm(SleepRingtone ringtone, boolean selected) {
                heard.add("ok " + ringtone.getText() + (selected ? " on" : " off"));
            }

            @Override
            public void onCancel() {
            }
        });
        dialog.setCheckedByDefault(true);
        dialog.show();
        idle();
        RecyclerView grid = (RecyclerView) dialog.findViewById(R.id.recyclerView);
        // All 12 loaded ringtones become grid items, and the test then uses child indexes as item
        // positions.
        assertEquals(12, grid.getAdapter().getItemCount());
        assertTrue(grid.getChildAt(4).findViewById(R.id.iv_music_item).isSelected());

        // Choosing item 7 clears item 4, so at most one item is marked; the expected log below has
        // no listener call for item 4 losing its mark.
        grid.getChildAt(7).performClick();
        idle();
        assertFalse(grid.getChildAt(4).findViewById(R.id.iv_music_item).isSelected());
        assertTrue(grid.getChildAt(7).findViewById(R.id.iv_music_item).isSelected());
        // A second click on the marked item unmarks it and leaves nothing selected, which the
        // listener hears as off.
        grid.getChildAt(7).performClick();
        idle();
        assertFalse(grid.getChildAt(7).findViewById(R.id.iv_music_item).isSelected());
        dialog.findViewById(R.id.bt_sure).performClick();
        String name = ringtones.get(7).getText();
        // Trace: the first click on 7 logs "name on", the second "name off", and confirm reports
        // the last state as "ok name off".
        assertEquals("[" + name + " on, " + name + " off, ok " + name + " off]", heard.toString());
    }

    @Test
    public void sceneDialogTakesItsSizeAndTogglesAModeOff() {
        // A one-element array lets the anonymous listener store the reported mode.
        final int[] mode = {0};
        SceneModeDialog dialog = new SceneModeDialog(activity);
        dialog.setListener(new SceneModeDialog.SceneModeListener() {
            @Override
            public void onModeChanged(int m) {
                mode[0] = m;
            }
        });
        dialog.show();
        idle();
        DisplayMetrics screen = activity.getResources().getDisplayMetrics();
        // Height and width are 60% and 80% of the screen, truncated by the int cast; a 1280 by 720
        // screen gives 768 by 576.
        assertEquals((int) (screen.heightPixels * 0.6f), dialog.getWindow().getAttributes().height);
        assertEquals((int) (screen.widthPixels * 0.8f), dialog.getWindow().getAttributes().width);

        // Clicking the breath area twice selects and then clears it; confirming with nothing
        // selected reports mode 8 and dismisses the dialog.
        dialog.findViewById(R.id.ll_scene_mode_breath).performClick();
        assertTrue(dialog.findViewById(R.id.iv_scene_mode_breath).isSelected());
        dialog.findViewById(R.id.ll_scene_mode_breath).performClick();
        assertFalse(dialog.findViewById(R.id.iv_scene_mode_breath).isSelected());
        dialog.findViewById(R.id.bt_sure).performClick();
        assertEquals(8, mode[0]);
        assertFalse(dialog.isShowing());
    }
}
