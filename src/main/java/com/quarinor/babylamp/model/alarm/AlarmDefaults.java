/*
 * Returns a user's alarms and seeds defaults when the database has none. Seeding fills a static
 * list with four built-in tunes. It then builds one alarm per entry in repeatDays, in hourly slots
 * starting from the current hour, each with a randomly picked tune. Finally it saves the new
 * alarms and returns them.
 */
package com.quarinor.babylamp.model.alarm;

import android.content.Context;

import com.quarinor.babylamp.R;
import com.quarinor.babylamp.model.alarm.bean.AlarmClock;
import com.quarinor.babylamp.model.alarm.bean.MusicItem;
import com.quarinor.babylamp.model.alarm.db.AlarmDao;
import com.quarinor.babylamp.model.alarm.scheduling.CollectionUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class AlarmDefaults {

    /**
     * Filled only inside getAlarms, before pickRandomMusic runs, and rebuilt every time defaults
     * are seeded.
     */
    private static ArrayList<MusicItem> items;

    private static MusicItem pickRandomMusic() {
        // Math.random() lies in [0,1), so with 4 items the truncated index is 0 to 3; for example
        // 0.8 × 4 = 3.2 gives index 3.
        int random = (int) (Math.random() * items.size());
        return items.get(random);
    }

    /**
     * Its length fixes the number of default alarms at 3, and alarm i receives repeatDays[i].
     */
    public static final int[] repeatDays = new int[]{1, 2, 3};

    /**
     * Parallel to musicResIds: entry i of each array forms one MusicItem, so both arrays must keep
     * the same length and order.
     */
    private static final String[] musicNames = {"小桥流水", "欢快鸟叫", "海风波浪", "雷鸣暴雨"};
    private static final int[] musicResIds = {R.raw.xiao_qiao_liu_shui, R.raw.huan_kuai_niao_jiao, R.raw.hai_feng_bo_lang, R.raw.lei_ming_bao_yu};

    /**
     * 如果数据库没有数据，将生成默认的数据，并保存。返回值永远不会为null
     *
     * @param context mContext
     * @param userId  userId
     * @return 要求获取的数据
     */
    public static List<AlarmClock> getAlarms(Context context, String userId) {
        List<AlarmClock> alarms = AlarmDao.getAlarmsByUser(userId);
        if (CollectionUtils.isNullOrEmpty(alarms)) {
            items = new ArrayList<>();
            for (int i = 0; i < musicNames.length; i++) {
                MusicItem item = new MusicItem(musicNames[i], musicResIds[i]);
                items.add(item);
            }

            alarms = new ArrayList<>();

            // Alarm i starts at hour+i, minute 55, and ends at hour+i+1, minute 00. For example,
            // at 14:xx the alarms are 14:55–15:00, 15:55–16:00 and 16:55–17:00. The hours wrap past
            // midnight: at 23:xx they are 23:55–00:00, 00:55–01:00 and 01:55–02:00.
            int currentHour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
            for (int i = 0, len = repeatDays.length; i < len; i++) {//生成3个定时
                MusicItem item = pickRandomMusic();
                // The tune's resource id is stored as its decimal string.
                alarms.add(new AlarmClock((currentHour + i) % 24, 55, (currentHour + i + 1) % 24, 0, item.getName(), item.getResId() + "", userId, repeatDays[i]));
            }

            // Only newly seeded alarms are saved here; alarms loaded from the DAO are returned
            // unchanged.
            AlarmDao.saveAll(alarms);
        }
        return alarms;
    }
}
