// Stand-in for the app's backend, sleep area: the sleep target (api/lunarsleepevaluation), the sleep parts synced
// from the Lunar (api/lunardata) and the Lunar's firmware (api/ota, and the firmware file itself under res/ota/).
package standin;

import standin.StandInServer.Obj;
import standin.StandInServer.Reply;
import standin.StandInServer.Request;
import standin.State.Account;
import standin.State.Firmware;
import standin.State.Lunar;

import java.util.Arrays;

import static standin.StandInServer.notLoggedIn;
import static standin.StandInServer.status;

class SleepApi {

    static void install(StandInServer s) {
        s.register("api/lunarsleepevaluation", SleepApi::evaluation);
        s.register("api/lunardata", SleepApi::lunarData);
        s.register("api/ota", SleepApi::ota);
        s.register("res/ota/", SleepApi::otaFile);
    }

    /** "H:M" as minutes of the day, or -1. */
    static int minutes(String time) {
        if (!time.matches("\\d{1,2}:\\d{1,2}")) {
            return -1;
        }
        int h = Integer.parseInt(time.split(":")[0]), m = Integer.parseInt(time.split(":")[1]);
        return h < 24 && m < 60 ? h * 60 + m : -1;
    }

    /** uid, code, did, setstarttime, setendtime: stores the sleep target and rates its length. */
    static Object evaluation(Request r) {
        Account a = r.account();
        if (a == null) {
            return notLoggedIn();
        }
        int start = minutes(r.get("setstarttime")), end = minutes(r.get("setendtime"));
        if (start < 0 || end < 0) {
            return status(0, "时间格式不正确");
        }
        a.setstarttime = r.get("setstarttime");
        a.setendtime = r.get("setendtime");
        int length = (end - start + 24 * 60) % (24 * 60);
        String evaluation = length < 7 * 60 ? "睡眠时间偏少，建议早点睡" : length > 9 * 60 ? "睡眠时间偏多" : "睡眠时间合适";
        return status(1, "设置成功").with("data", new Obj().with("setstarttime", a.setstarttime)
                .with("setendtime", a.setendtime).with("sleeptime", length).with("evaluation", evaluation));
    }

    /** uid, code, did, data (the parts read from the Lunar, in hex, separated by ","): kept for the account's Lunar did. */
    static Object lunarData(Request r) {
        Account a = r.account();
        if (a == null) {
            return notLoggedIn();
        }
        if (!r.get("data").matches("([0-9A-F]{2})+(,([0-9A-F]{2})+)*")) {
            return status(0, "数据格式不正确");
        }
        for (Lunar lunar : a.lunars) {
            if (lunar.did.equals(r.get("did"))) {
                lunar.parts.addAll(Arrays.asList(r.get("data").split(",")));
                return status(1, "上传成功");
            }
        }
        return status(0, "未关联该Lunar");
    }

    /** uid, code: the newest firmware (data.ota_file, and file_name and version_id both in data and at the top). */
    static Object ota(Request r) {
        if (r.account() == null) {
            return notLoggedIn();
        }
        Firmware f = r.state.firmware;
        String url = r.server.getBaseUrl() + "res/ota/" + f.fileName;
        return status(1, "获取成功")
                .with("data", new Obj().with("ota_file", url).with("file_name", f.fileName).with("version_id", f.version))
                .with("file_name", f.fileName).with("version_id", f.version);
    }

    static Object otaFile(Request r) {
        Firmware f = r.state.firmware;
        return r.path.endsWith("/" + f.fileName) ? new Reply(200, "application/octet-stream", f.data) : Reply.notFound();
    }
}
