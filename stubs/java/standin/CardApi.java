// Stand-in for the app's backend, cards area: the scene card list (api/cardlist, from the server's own
// standin/cards.json), the dream reading (api/oneiromancy, from its own keyword table), and the media the
// cards name: placeholder PNGs (res/png/RRGGBB/NAME.png) and short tones (res/tone/HZ/NAME.wav).
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import standin.StandInServer.Obj;
import standin.StandInServer.Reply;
import standin.StandInServer.Request;
import standin.State.Account;

import javax.imageio.ImageIO;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

import static standin.StandInServer.notLoggedIn;
import static standin.StandInServer.status;

class CardApi {

    /** Dream keyword -> {title, reading}. */
    static final Map<String, String[]> DREAMS = new LinkedHashMap<String, String[]>();

    static {
        DREAMS.put("水", new String[]{"梦见水", "清水主财运渐旺，浑水提示近来心绪不宁，宜放慢脚步。"});
        DREAMS.put("海", new String[]{"梦见大海", "平静的大海预示心境开阔，波涛汹涌则提醒留意情绪起伏。"});
        DREAMS.put("蛇", new String[]{"梦见蛇", "蛇象征潜藏的力量与变化，近期或有意外的机会。"});
        DREAMS.put("飞", new String[]{"梦见飞翔", "在空中飞翔表示渴望自由，压力即将得到释放。"});
        DREAMS.put("考试", new String[]{"梦见考试", "考试之梦多因担心表现，准备充分便无须忧虑。"});
        DREAMS.put("牙", new String[]{"梦见掉牙", "掉牙常与对家人健康的牵挂有关，宜多关心身边的人。"});
        DREAMS.put("猫", new String[]{"梦见猫", "猫代表直觉与独立，提示相信自己的判断。"});
        DREAMS.put("雨", new String[]{"梦见下雨", "细雨润物，烦恼将被冲刷，心情会逐渐明朗。"});
        DREAMS.put("钱", new String[]{"梦见钱", "拾到钱财预示小有收获，但切勿因小失大。"});
    }

    static void install(StandInServer s) {
        s.register("api/cardlist", CardApi::cardList);
        s.register("api/oneiromancy", CardApi::dream);
        s.register("res/png/", CardApi::png);
        s.register("res/tone/", CardApi::tone);
    }

    /**
     * uid, code, type: {status, notice, locked (the user's level), total_count, data: [groups with cards]}
     * for the groups of this type; the file's "res/..." paths become URLs on this server.
     */
    static Object cardList(Request r) throws IOException {
        Account a = r.account();
        if (a == null) {
            return notLoggedIn();
        }
        JsonArray groups = new JsonArray();
        int total = 0;
        InputStream in = CardApi.class.getResourceAsStream("/standin/cards.json");
        if (in == null) {
            throw new IOException("standin/cards.json is not on the class path");
        }
        try (InputStreamReader reader = new InputStreamReader(in, StandardCharsets.UTF_8)) {
            for (JsonElement g : JsonParser.parseReader(reader).getAsJsonObject().getAsJsonArray("groups")) {
                if (g.getAsJsonObject().get("type").getAsString().equals(r.get("type"))) {
                    groups.add(urls(g, r.server.getBaseUrl()));
                    total += g.getAsJsonObject().getAsJsonArray("cards").size();
                }
            }
        }
        if (total == 0) {
            return status(0, "暂无卡片");
        }
        return status(1, "获取成功").with("locked", a.locked).with("total_count", total).with("data", groups);
    }

    static JsonElement urls(JsonElement e, String base) {
        if (e.isJsonObject()) {
            JsonObject o = new JsonObject();
            for (Entry<String, JsonElement> f : e.getAsJsonObject().entrySet()) {
                o.add(f.getKey(), urls(f.getValue(), base));
            }
            return o;
        }
        if (e.isJsonArray()) {
            JsonArray a = new JsonArray();
            for (JsonElement x : e.getAsJsonArray()) {
                a.add(urls(x, base));
            }
            return a;
        }
        if (e.isJsonPrimitive() && e.getAsJsonPrimitive().isString() && e.getAsString().startsWith("res/")) {
            return new JsonPrimitive(base + e.getAsString());
        }
        return e;
    }

    /** dream: {status, notice, dream, data: [{keyword, title, content}]} for each known word in it. */
    static Object dream(Request r) {
        String dream = r.get("dream").trim();
        if (dream.isEmpty()) {
            return status(0, "梦境空空如也，如何解？");
        }
        List<Obj> readings = new ArrayList<Obj>();
        for (Entry<String, String[]> d : DREAMS.entrySet()) {
            if (dream.contains(d.getKey())) {
                readings.add(new Obj().with("keyword", d.getKey()).with("title", d.getValue()[0]).with("content", d.getValue()[1]));
            }
        }
        if (readings.isEmpty()) {
            return status(0, "周公也解不了这个梦，换个说法试试吧");
        }
        return status(1, "解梦成功").with("dream", dream).with("data", readings);
    }

    /** res/png/RRGGBB/NAME.png: a 48x72 PNG of that one colour. */
    static Object png(Request r) throws IOException {
        String[] p = r.path.split("/");
        String colour = p[p.length - 2];
        if (!colour.matches("[0-9a-fA-F]{6}")) {
            return Reply.notFound();
        }
        BufferedImage image = new BufferedImage(48, 72, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < 72; y++) {
            for (int x = 0; x < 48; x++) {
                image.setRGB(x, y, Integer.parseInt(colour, 16));
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return new Reply(200, "image/png", out.toByteArray());
    }

    /** res/tone/HZ/NAME.wav: two seconds of a sine tone, 8 kHz 16-bit mono. */
    static Object tone(Request r) {
        String[] p = r.path.split("/");
        if (!p[p.length - 2].matches("\\d{2,4}")) {
            return Reply.notFound();
        }
        int hz = Integer.parseInt(p[p.length - 2]), rate = 8000, samples = 2 * rate;
        ByteBuffer b = ByteBuffer.allocate(44 + samples * 2).order(ByteOrder.LITTLE_ENDIAN);
        b.put("RIFF".getBytes(StandardCharsets.US_ASCII)).putInt(36 + samples * 2).put("WAVEfmt ".getBytes(StandardCharsets.US_ASCII));
        b.putInt(16).putShort((short) 1).putShort((short) 1).putInt(rate).putInt(rate * 2).putShort((short) 2).putShort((short) 16);
        b.put("data".getBytes(StandardCharsets.US_ASCII)).putInt(samples * 2);
        for (int i = 0; i < samples; i++) {
            b.putShort((short) (8000 * Math.sin(2 * Math.PI * hz * i / rate)));
        }
        return new Reply(200, "audio/wav", b.array());
    }
}
