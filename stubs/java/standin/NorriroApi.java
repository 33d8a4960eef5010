// Stand-in for the app's backend, norriro area: norriro/user/register records the user for the sound-sleep
// cloud (the IMEI and app version). norriro/analytics/sounddetectionv1 is added with the SDK's cloud.
package standin;

import standin.StandInServer.Request;
import standin.State.Account;

import static standin.StandInServer.notLoggedIn;
import static standin.StandInServer.status;

class NorriroApi {

    static void install(StandInServer s) {
        s.register("norriro/user/register", NorriroApi::register);
    }

    /** uid, code, imei, version. */
    static Object register(Request r) {
        Account a = r.account();
        if (a == null) {
            return notLoggedIn();
        }
        a.imei = r.get("imei");
        a.version = r.get("version");
        a.norriroRegistered = true;
        return status(1, "注册成功");
    }
}
