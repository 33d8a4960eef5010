// Stand-in for the app's backend (and its SMS gateway): the server's in-memory state, shared by every area.
// Requests run one at a time holding this object's lock; read it from tests under synchronized (state) too.
package standin;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class State {

    private final SecureRandom random = new SecureRandom();
    private int nextUid = 10001;
    private long nextUserId = 60001;
    private long nextDeviceId = 70001;

    /** Accounts by phone. */
    public final Map<String, Account> accounts = new LinkedHashMap<String, Account>();
    /** Codes sent and not yet used, by phone. */
    public final Map<String, String> captchas = new HashMap<String, String>();
    /** The code last sent to each phone (the SMS gateway's log). */
    public final Map<String, String> sentCaptchas = new HashMap<String, String>();
    /** The Lunar's newest firmware, served by api/ota. */
    public final Firmware firmware = new Firmware("1.0.3", "lunar_ota_1.0.3.bin");
    /** State that later areas keep here, one object per class (see part). */
    private final Map<Class<?>, Object> parts = new HashMap<Class<?>, Object>();

    public static class Account {
        public String phone, password, uid, code = "";
        /** The AbleCloud user of the account. */
        public long userId;
        public String token;
        public String username = "", birthday = "1990年1月1日", weight = "50KG";
        public String setstarttime = "22:00", setendtime = "9:00";
        public int gender;
        /** "0" until the first-run wizard has sent its answers. */
        public String survey = "0";
        /** surveyone, surveyonelist, surveytwo, surveytwolist as the wizard sent them. */
        public final Map<String, String> surveyAnswers = new LinkedHashMap<String, String>();
        public byte[] avatar;
        /** The user's unlock level for the scene cards. */
        public int locked = 1;
        public final List<Alarm> alarms = new ArrayList<Alarm>();
        /** The bound lamp: its AbleCloud device id and name, "" when none. */
        public String deviceId = "", solarDid = "";
        /** The Lunars related to the lamp, the newest last. */
        public final List<Lunar> lunars = new ArrayList<Lunar>();
        /** The lamp's switches by type (switch_close: turn the lamp off when the user sleeps). */
        public final Map<String, Integer> switches = new LinkedHashMap<String, Integer>();
        /** What the app told app/info/startup and norriro/user/register. */
        public String version = "", platform = "", uuid = "", imei = "";
        public boolean norriroRegistered;

        {
            switches.put("switch_close", 1);
        }

        public Lunar lunar() {
            return lunars.isEmpty() ? null : lunars.get(lunars.size() - 1);
        }
    }

    public static class Alarm {
        public int hour, minute, state;
    }

    public static class Lunar {
        public String did, mac;
        /** The sleep parts uploaded from it (api/lunardata), in hex, the oldest first. */
        public final List<String> parts = new ArrayList<String>();
    }

    public static class Firmware {
        public String version, fileName;
        public byte[] data;

        public Firmware(String version, String fileName) {
            this.version = version;
            this.fileName = fileName;
            // The file begins with its version, ended by a 0 byte; the Lunar runs that version once it holds the file.
            data = new byte[1024];
            for (int i = 0; i < data.length; i++) {
                data[i] = (byte) (i * 31 + version.hashCode());
            }
            byte[] name = (version + "\0").getBytes();
            System.arraycopy(name, 0, data, 0, name.length);
        }
    }

    public Account createAccount(String phone, String password) {
        Account a = new Account();
        a.phone = phone;
        a.password = password;
        a.uid = String.valueOf(nextUid++);
        a.userId = nextUserId++;
        a.token = newCode(32);
        accounts.put(phone, a);
        return a;
    }

    public Account byUid(String uid) {
        for (Account a : accounts.values()) {
            if (a.uid.equals(uid)) {
                return a;
            }
        }
        return null;
    }

    /** The account logged in with this uid and code, or null. */
    public Account session(String uid, String code) {
        Account a = byUid(uid);
        return a != null && !a.code.isEmpty() && a.code.equals(code) ? a : null;
    }

    /** A random code of hex digits (digits only when digitsOnly). */
    public String newCode(int length, boolean digitsOnly) {
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < length; i++) {
            b.append(Character.forDigit(random.nextInt(digitsOnly ? 10 : 16), 16));
        }
        return b.toString();
    }

    public String newCode(int length) {
        return newCode(length, false);
    }

    public String newDeviceId() {
        return String.valueOf(nextDeviceId++);
    }

    /** The shared state object of this class, made with its no-argument constructor on first use. */
    @SuppressWarnings("unchecked")
    public synchronized <T> T part(Class<T> type) {
        Object p = parts.get(type);
        if (p == null) {
            try {
                p = type.getDeclaredConstructor().newInstance();
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
            parts.put(type, p);
        }
        return (T) p;
    }
}
