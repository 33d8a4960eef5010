// Stand-in for the app's backend, lamp area: binding the lamp to the account, relating Lunars to it, its
// switches (solar/setting/*, solar/info/bindlunarlist), the vendor page (api/vendorurl) and the help pages.
package standin;

import standin.StandInServer.Obj;
import standin.StandInServer.Reply;
import standin.StandInServer.Request;
import standin.State.Account;
import standin.State.Lunar;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import static standin.StandInServer.notLoggedIn;
import static standin.StandInServer.status;

class SolarApi {

    static void install(StandInServer s) {
        s.register("solar/setting/bind", SolarApi::bind);
        s.register("solar/setting/unbind", SolarApi::unbind);
        s.register("solar/setting/bindlunar", SolarApi::bindLunar);
        s.register("solar/info/bindlunarlist", SolarApi::lunarList);
        s.register("solar/setting/switchWakeupOrClose", SolarApi::setSwitch);
        s.register("api/vendorurl", SolarApi::vendor);
        s.register("res/vendor.html", r -> Reply.html(page("月光商城", "<p>新品上市，欢迎选购。</p>")));
        s.register("solar/info/help", r -> Reply.html(page("台灯帮助",
                "<h3>台灯无法连接？</h3><ol><li>确认台灯已通电，指示灯在闪烁。</li>"
                + "<li>手机连接 2.4G Wi-Fi，并输入正确的 Wi-Fi 密码（至少8位）。</li>"
                + "<li>长按台灯开关5秒，指示灯快速闪烁后重新配置。</li></ol>")));
        s.register("app/info/help", r -> Reply.html(page("声音解释",
                "<h3>鼾声记录说明</h3><p>录音时请把手机放在枕边。持续超过5秒的鼾声会被截取保存，"
                + "可在历史记录中按日期回放最近七天的片段。</p>")));
    }

    static String page(String title, String body) {
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h2>"
                + title + "</h2>" + body + "</body></html>";
    }

    /**
     * uid, code, device_id (the lamp's AbleCloud device id; a new one is given when absent), physical_device_id:
     * {status, notice, solarinfo: {device_id, did}}; did is the physical id, or "Solar-" + device_id without one.
     */
    static Object bind(Request r) {
        Account a = r.account();
        if (a == null) {
            return notLoggedIn();
        }
        a.deviceId = r.get("device_id").isEmpty() ? r.state.newDeviceId() : r.get("device_id");
        a.solarDid = r.get("physical_device_id").isEmpty() ? "Solar-" + a.deviceId : r.get("physical_device_id");
        return status(1, "绑定成功").with("solarinfo", new Obj().with("device_id", a.deviceId).with("did", a.solarDid));
    }

    /** uid, code, type, device_id: unbinds the account's lamp. */
    static Object unbind(Request r) {
        Account a = r.account();
        if (a == null) {
            return notLoggedIn();
        }
        if (a.deviceId.isEmpty() || !a.deviceId.equals(r.get("device_id"))) {
            return status(0, "该设备未绑定");
        }
        a.deviceId = "";
        a.solarDid = "";
        return status(1, "解绑成功");
    }

    /** uid, code, lunar_did, lunar_mac: relates a Lunar (the newest becomes the account's did and lunarinfo). */
    static Object bindLunar(Request r) {
        Account a = r.account();
        if (a == null) {
            return notLoggedIn();
        }
        if (r.get("lunar_mac").isEmpty()) {
            return status(0, "未找到Lunar设备");
        }
        for (Iterator<Lunar> i = a.lunars.iterator(); i.hasNext(); ) {
            if (i.next().mac.equalsIgnoreCase(r.get("lunar_mac"))) {
                i.remove();
            }
        }
        Lunar lunar = new Lunar();
        lunar.did = r.get("lunar_did");
        lunar.mac = r.get("lunar_mac");
        a.lunars.add(lunar);
        return status(1, "关联成功");
    }

    /** uid, code: {status, notice, switchinfo: {switch_close: 0|1, ...}, lunarinfolist: [{lunar_did, lunar_mac}]}. */
    static Object lunarList(Request r) {
        Account a = r.account();
        if (a == null) {
            return notLoggedIn();
        }
        List<Obj> list = new ArrayList<Obj>();
        for (Lunar l : a.lunars) {
            list.add(new Obj().with("lunar_did", l.did).with("lunar_mac", l.mac));
        }
        Obj switchinfo = new Obj();
        switchinfo.putAll(a.switches);
        return status(1, "获取成功").with("switchinfo", switchinfo).with("lunarinfolist", list);
    }

    /** uid, code, type (switch_close), switch (0|1). */
    static Object setSwitch(Request r) {
        Account a = r.account();
        if (a == null) {
            return notLoggedIn();
        }
        if (r.get("type").isEmpty() || !r.get("switch").matches("[01]")) {
            return status(0, "参数错误");
        }
        a.switches.put(r.get("type"), Integer.parseInt(r.get("switch")));
        return status(1, "设置成功");
    }

    /** {status, notice, h5_url (a page), vendor_url (an image)}. */
    static Object vendor(Request r) {
        String base = r.server.getBaseUrl();
        return status(1, "获取成功").with("h5_url", base + "res/vendor.html").with("vendor_url", base + "res/png/f6b467/vendor.png");
    }
}
