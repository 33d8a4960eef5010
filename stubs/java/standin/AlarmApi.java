// Stand-in for the app's backend, alarm area: app/alarm/add keeps the user's wake-up alarms on the account,
// so the lamp can wake the user.
package standin;

import standin.StandInServer.Obj;
import standin.StandInServer.Request;
import standin.State.Account;
import standin.State.Alarm;

import static standin.StandInServer.notLoggedIn;
import static standin.StandInServer.status;

class AlarmApi {

    static void install(StandInServer s) {
        s.register("app/alarm/add", AlarmApi::add);
    }

    /** uid, code, hour, minute, state (1 on, 0 off): adds the alarm, or sets the state of the one at that time. */
    static Object add(Request r) {
        Account a = r.account();
        if (a == null) {
            return notLoggedIn();
        }
        if (!r.get("hour").matches("\\d{1,2}") || !r.get("minute").matches("\\d{1,2}") || !r.get("state").matches("[01]")
                || Integer.parseInt(r.get("hour")) > 23 || Integer.parseInt(r.get("minute")) > 59) {
            return status(0, "闹钟时间不正确");
        }
        Alarm alarm = null;
        for (Alarm x : a.alarms) {
            if (x.hour == Integer.parseInt(r.get("hour")) && x.minute == Integer.parseInt(r.get("minute"))) {
                alarm = x;
            }
        }
        if (alarm == null) {
            alarm = new Alarm();
            alarm.hour = Integer.parseInt(r.get("hour"));
            alarm.minute = Integer.parseInt(r.get("minute"));
            a.alarms.add(alarm);
        }
        alarm.state = Integer.parseInt(r.get("state"));
        return status(1, "闹钟设置成功").with("data", new Obj().with("hour", alarm.hour).with("minute", alarm.minute).with("state", alarm.state));
    }
}
