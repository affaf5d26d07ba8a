/*
 * Registers and cancels alarm broadcasts with the Android AlarmManager. scheduleAlarm sets today's
 * date at the given hour and minute and moves it to the next valid moment with computeNextTrigger.
 * It then sends an intent whose "data" bundle holds alarm_id and intervalMillis. The alarm id also
 * serves as the PendingIntent request code, which links all three public methods: an intent with
 * the same action and id replaces or cancels the earlier one.
 */
package com.quarinor.babylamp.model.alarm.scheduling;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;

import java.util.Calendar;

public class AlarmScheduler {

//每隔多久开闹铃
// 0         只响一次
// 24*3600*1000  重复1天
// 24*3600*1000 * 7   重复1周
    public static void scheduleAlarm(Context context, int interval_type, int hour, int minute, int id, int repeatTag) {
        // interval_type selects the repeat length. repeatTag is 0 for a plain daily time, or 1 to
        // 7 for Monday to Sunday, as computeNextTrigger expects.
        AlarmManager alarmManager;
        PendingIntent pendingIntent;
        //使用context获取Alarm管理器
        alarmManager = (AlarmManager)context.getSystemService(context.ALARM_SERVICE);
        //创建日历实例
        Calendar calendar = Calendar.getInstance();
        //设置时间：一定用要系统给出的时间点，那就先设置好年月日时分秒，再更改时分
        calendar.set(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH), hour, minute, 0);
        //建立意图，并传递类型
        long intervalMillis = 0;
        // Example: type 1 gives 24*3600*1000 = 86,400,000 ms and type 2 gives 604,800,000 ms, both
        // within int range; any other type leaves 0.
        if (interval_type == 0){//不重复
            intervalMillis = 0;
        } else if (interval_type == 1) { //重复1天
            intervalMillis = 24*3600*1000;
        } else if (interval_type == 2) { //重复1周
            intervalMillis = 24*3600*1000  * 7;
        }

        Intent intent = new Intent("com.ice.alarm.clock");
        Bundle bundle = new Bundle();
        bundle.putInt("alarm_id", id);
        bundle.putLong("intervalMillis", intervalMillis);
        intent.putExtra("data", bundle);
        // FLAG_CANCEL_CURRENT drops any pending intent with the same action and request code, so
        // scheduling an id again replaces the old extras rather than reusing them.
        pendingIntent = PendingIntent.getBroadcast(context, id, intent, PendingIntent.FLAG_CANCEL_CURRENT);
        //设置闹铃
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // On API 19 and later the alarm fires once even for repeating types; intervalMillis
            // reaches the receiver only through the bundle.
            alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, computeNextTrigger(repeatTag, calendar.getTimeInMillis()), pendingIntent);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            alarmManager.setExact(AlarmManager.RTC_WAKEUP, computeNextTrigger(repeatTag, calendar.getTimeInMillis()), pendingIntent);
        } else {
            // Below API 19 a one-shot alarm uses today's time as set, without passing it through
            // computeNextTrigger.
            if (interval_type == 0) {
                alarmManager.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), pendingIntent);
            } else {
                //在api19以下用setRepeating时，第二个参数必须是未来时间，否则闹钟立即响一次，以后再按第3个参数的周期响
                alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, computeNextTrigger(repeatTag, calendar.getTimeInMillis()), intervalMillis, pendingIntent);
            }
        }
    }

    //icon 为0表示不按周几重复，1至7表示周一至周日
    private static long computeNextTrigger(int icon, long _triggerMillis) {
        // Example for icon 0: a trigger of 8:55 checked at 9:10 has already passed, so one day
        // (86,400,000 ms) is added and the alarm fires tomorrow at 8:55.
        long triggerMillis = 0;
        if (icon == 0) {
            //时间已过则推到明天
            if(_triggerMillis <= System.currentTimeMillis()){
                triggerMillis = _triggerMillis + 24 * 3600 * 1000 * 1;
            } else {
                triggerMillis = _triggerMillis;
            }
        } else {
            // Calendar numbers Sunday as 1 and Saturday as 7, so this chain maps those values to
            // the icon numbering, where Monday is 1 and Sunday is 7.
            int calendarWeeks = Calendar.getInstance().get(Calendar.DAY_OF_WEEK);
            int iconWeeks = 0;
            if (Calendar.MONDAY == calendarWeeks) {
                iconWeeks = 1;
            } else if (Calendar.TUESDAY == calendarWeeks) {
                iconWeeks = 2;
            } else if (Calendar.WEDNESDAY == calendarWeeks) {
                iconWeeks = 3;
            } else if (Calendar.THURSDAY == calendarWeeks) {
                iconWeeks = 4;
            } else if (Calendar.FRIDAY == calendarWeeks) {
                iconWeeks = 5;
            } else if (Calendar.SATURDAY == calendarWeeks) {
                iconWeeks = 6;
            } else if (Calendar.SUNDAY == calendarWeeks) {
                iconWeeks = 7;
            } else {
                iconWeeks = calendarWeeks;
            }

            // Example with today Wednesday (3): icon 5 adds 5 − 3 = 2 days, and icon 1 adds 1 + 7
            // − 3 = 5 days. Icon 3 adds seven days only if today's time has passed. At most six
            // days (518,400,000 ms) are added in int arithmetic, so the sum does not overflow.
            if (icon == iconWeeks) {
                //同一天，就用给的时间
                //时间已过则推到下周同一天
                if (_triggerMillis <= System.currentTimeMillis()) {
                    triggerMillis = _triggerMillis + 24 * 3600 * 1000 * 7;
                } else {
                    triggerMillis = _triggerMillis;
                }
            } else if (icon > iconWeeks) {
                //本周之后的某一天，使用给的时间加上天数差
                triggerMillis = _triggerMillis + (icon - iconWeeks) * 24 * 3600 * 1000;
            } else if (icon < iconWeeks){
                //下周的某一天，使用给的时间加上天数差
                triggerMillis = _triggerMillis + (icon + 7 - iconWeeks) * 24 * 3600 * 1000;
            }
        }
        return  triggerMillis;
    }

    //按给定的时间点精确设置闹铃，api19以下不设置
    public static void scheduleExactAlarm(Context context, long triggerMillis, final Intent intent) {
        PendingIntent pendingIntent;
        //使用context获取Alarm管理器
        AlarmManager alarmManager = (AlarmManager)context.getSystemService(context.ALARM_SERVICE);
        // The intent must carry a "data" bundle with alarm_id, as scheduleAlarm builds. That id
        // becomes the request code, so the new alarm replaces one scheduled earlier under the same
        // action and id.
        Bundle bundle = intent.getBundleExtra("data");
        pendingIntent = PendingIntent.getBroadcast(context, bundle.getInt("alarm_id"), intent, PendingIntent.FLAG_CANCEL_CURRENT);
        //设置闹铃
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, triggerMillis, pendingIntent);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            alarmManager.setExact(AlarmManager.RTC_WAKEUP, triggerMillis, pendingIntent);
        }
    }

    public static void cancelAlarm(Context context, final String action, int id) {
        // PendingIntent matching compares the action and request code but not extras, so a bare
        // intent with the same action and id finds an alarm set by either scheduling method.
        Intent intent = new Intent(action);
        //根据action和id构造匹配的PendingIntent
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, id, intent, PendingIntent.FLAG_CANCEL_CURRENT);
        //取消正在等待执行的任务，用pendingIntent去匹配
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(context.ALARM_SERVICE);
        alarmManager.cancel(pendingIntent);
    }

}
