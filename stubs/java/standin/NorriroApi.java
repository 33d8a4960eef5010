// Stand-in for the app's backend, norriro area: norriro/user/register records the user for the sound-sleep
// cloud (the IMEI and app version). norriro/analytics/sounddetectionv1 answers the snore spans worked out from
// the frames that the user's sessions uploaded to the SDK's cloud (CloudApi).
package standin;

import standin.StandInServer.Obj;
import standin.StandInServer.Request;
import standin.State.Account;

import java.util.ArrayList;
import java.util.List;

import static standin.StandInServer.notLoggedIn;
import static standin.StandInServer.status;

class NorriroApi {

    static void install(StandInServer s) {
        s.register("norriro/user/register", NorriroApi::register);
        s.register("norriro/analytics/sounddetectionv1", NorriroApi::soundDetection);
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

    /**
     * gte, lt, uid, code: body.data holds the short-term analysis of the frames that the user (the enduser uid)
     * uploaded with gte <= at < lt, its result.snore the spans {start, end}; no entry when there were none.
     */
    static Object soundDetection(Request r) {
        Account a = r.account();
        if (a == null) {
            return notLoggedIn();
        }
        long gte = Long.parseLong(r.get("gte")), lt = Long.parseLong(r.get("lt"));
        List<CloudApi.Point> frames = r.state.part(CloudApi.Cloud.class).frames(a.uid, gte, lt);
        List<Obj> data = new ArrayList<Obj>();
        if (!frames.isEmpty()) {
            data.add(new Obj().with("result", CloudApi.shortTerm(frames, gte, lt)));
        }
        return status(1, "查询成功").with("body", new Obj().with("data", data));
    }
}
