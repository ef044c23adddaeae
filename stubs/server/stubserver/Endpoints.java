// Stand-in for the game's server (not rebuilt): answers the HTTP endpoints the app calls, from and into the state.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import okio.Buffer;
import okhttp3.mockwebserver.MockResponse;

/**
 * One switch on the path. Success answers carry "ret":0 and "errcode":0 (callers test either);
 * most are wrapped as {ret, errcode, errmsg, data}, the few the app parses bare are top level.
 * Runs under the GameServer lock, so it may change the state freely.
 */
final class Endpoints {
    /** A 1x1 PNG for every /img/ path, so image loads succeed. */
    static final byte[] PNG = Base64.getDecoder().decode(
            "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mP8z/C/HgAGgwJ/lK3Q6wAAAABJRU5ErkJggg==");

    private final GameServer server;
    private JsonObject st;
    private GameServer.Call c;

    Endpoints(GameServer server) {
        this.server = server;
    }

    MockResponse answer(GameServer.Call call, List<byte[]> files) {
        st = server.state();
        c = call;
        String path = call.path;
        if (path.startsWith("/img/")) {
            return image(PNG);
        }
        if (path.startsWith("/upload/")) {
            byte[] bytes = server.uploads.get(path);
            return image(bytes != null ? bytes : PNG);
        }
        if (st.getAsJsonObject("failing").has(path)) { // the test's HTTP status, with errcode 1 and no data
            return json(err(1, "refused")).setResponseCode(st.getAsJsonObject("failing").get(path).getAsInt());
        }
        switch (path) {
            // ---- start, login, config
            case "/auth/applogin": return json(login());
            case "/config/get-version-config": return json(top(copy(st.getAsJsonObject("config"))));
            case "/userrights/getByUserId": return json(rights());
            // ---- home
            case "/advpage/list": return json(list(filter(arr("ads"), "type", c.param("type"))));
            case "/gametype/list": return json(list(arr("gametypes")));
            case "/game/list": return json(gameList());
            case "/gift/list": return json(list(arr("gifts")));
            case "/usercheckin/lastlist": return json(checkinList());
            case "/usercheckin/checkin": return json(checkin());
            case "/rankings/game": return json(top(field("list", arr("day".equals(c.param("type")) ? "rankDay" : "rankAll"))));
            case "/gamesports/prerank": return json(prerank());
            // ---- game
            case "/game/get": return json(gameDetail());
            case "/game/videosign": return json(ok(obj("sig", "sig-" + c.param("user_id"), "user_id", c.param("user_id"))));
            case "/game/start": return json(gameStart());
            case "/game/into_room": return json(ok(obj("ws_url", server.url() + "/claw/" + c.param("roomid"),
                    "wss_url", server.url().replace("http:", "ws:") + "/claw/" + c.param("roomid"))));
            case "/game/end": return json(gameEnd());
            case "/gameplayhistory/list": return json(list(filter(filter(arr("history"), "gameid", c.param("gameid")), "result", c.param("result"))));
            case "/gamesports/joinsports": return json(joinSports());
            // ---- favourites and follows
            case "/collection/list": return json(collectionList());
            case "/collection/edit": return json(collectionEdit(true));
            case "/collection/delete": return json(collectionEdit(false));
            case "/collection/iscollection": return json(top(field("iscollection", new JsonPrimitive(collected()))));
            // ---- users, letters
            case "/user/get": return json(userGet());
            case "/user/edit": return json(userEdit());
            case "/ajax/fileUpload": return json(upload(files));
            case "/usergift/other-user-list": return json(list(otherUser("gifts")));
            case "/userpic/other-user-list": return json(list(otherUser("pics")));
            case "/message/list": return json(list(arr("messages")));
            case "/message/send": return json(sendMessage());
            case "/user/invitation-info": return json(ok(copy(st.getAsJsonObject("invitation"), "validCodes", "usedCode")));
            case "/user/invitation": return json(invitation());
            // ---- backpack: prizes, coupons, addresses, coins
            case "/usergift/list": return json(list(filter(arr("prizes"), "status", c.param("status"))));
            case "/usergift/edit": return json(prizeShip());
            case "/usergift/ticke-duihuan": return json(prizeExchange());
            case "/usercoupon/list": return json(list(filter(arr("coupons"), "status", c.params.containsKey("status") ? c.param("status") : "0")));
            case "/useradv/edit": return json(drawAward());
            case "/useradv/list": return json(list(filter(arr("freeGameCoupons"), "status", c.param("status"))));
            case "/useradv/use": return json(useFreeGameCoupon());
            case "/useraddress/list": return json(list(arr("addresses")));
            case "/useraddress/edit": return json(addressEdit());
            case "/usergoldcoin/list": return json(list(arr("coinRecords")));
            case "/goldcoinprice/list": return json(list(arr("prices")));
            case "/order/createorder": return json(createOrder());
            case "/order/pay": return json(pay());
            // ---- pages
            case "/gift/details.html": {
                JsonObject gift = find(arr("gifts"), "id", c.param("id"));
                return html(gift == null ? "奖品详情" : str(gift, "name"), gift == null ? "" : "<img src=\"" + str(gift, "imgurl") + "\">");
            }
            case "/advpage.html": {
                JsonObject ad = find(arr("ads"), "id", c.param("id"));
                return html(ad == null ? "活动" : str(ad, "title"), ad == null ? "" : str(ad, "content"));
            }
            case "/article-1.html": return html("常见问题", "抓中的娃娃可以申请发货或兑换娃娃币。");
            case "/article-2.html": return html("用户协议", "使用本应用即表示同意本协议。");
            default:
                return json(err(404, "not found: " + path)).setResponseCode(404);
        }
    }

    // =============================================================================== endpoints

    private JsonObject login() {
        if (bool("loginRefused")) {
            return err(1, "refused");
        }
        JsonObject user = me();
        for (String k : new String[]{"openid", "unionid", "city", "province", "country", "language", "uuid",
                "platcode", "platform", "platinfo", "channel"}) {
            if (!c.param(k).isEmpty()) {
                user.addProperty(k, c.param(k));
            }
        }
        for (String k : new String[]{"nickname", "headimgurl"}) { // a profile edit wins over the WeChat value
            if (!c.param(k).isEmpty() && (!user.has(k) || str(user, k).isEmpty())) {
                user.addProperty(k, c.param(k));
            }
        }
        if (c.param("sex").matches("\\d+")) {
            user.addProperty("gender", Integer.parseInt(c.param("sex")));
        }
        user.addProperty("lastlogintime", now());
        JsonObject answer = top(new JsonObject());
        answer.addProperty("token", "token-" + myId());
        answer.addProperty("giveNewUserGold", 0);
        answer.add("userInfo", copy(user));
        return answer;
    }

    private JsonObject rights() {
        long seconds = num("rightseconds");
        long end = st.has("endtime") ? st.get("endtime").getAsLong() : seconds > 0 ? now() + seconds : 0;
        JsonObject info = obj("ret", 0, "rightseconds", seconds, "endtime", end);
        JsonObject answer = top(copy(info));
        answer.add("data", info);
        return answer;
    }

    private JsonObject gameList() {
        List<String> modes = csv(c.param("modeid"));
        if (modes.contains("4")) { // the arena rooms
            return list(arr("sports"));
        }
        List<String> types = csv(c.param("typeids"));
        types.remove("0");
        JsonArray rows = new JsonArray();
        for (JsonObject game : objects(arr("games"))) {
            boolean modeOk = modes.isEmpty() || modes.contains(str(game, "modeid"));
            boolean typeOk = types.isEmpty();
            for (String t : csv(str(game, "types"))) {
                typeOk |= types.contains(t);
            }
            if (modeOk && typeOk) {
                rows.add(gameRow(game));
            }
        }
        JsonObject answer = list(rows);
        answer.getAsJsonObject("data").addProperty("modeid", c.param("modeid"));
        return answer;
    }

    /** The room screens read roomInfo.collectionid for the favourite state and /game/get: give the game's own id. */
    private JsonObject gameRow(JsonObject game) {
        JsonObject row = copy(game);
        row.addProperty("collectionid", num(game, "id"));
        return row;
    }

    private JsonObject checkinList() {
        JsonObject ck = st.getAsJsonObject("checkin");
        JsonArray coins = ck.getAsJsonArray("coins");
        JsonArray checked = ck.getAsJsonArray("checked");
        int today = ck.get("today").getAsInt();
        long midnight = midnight();
        JsonArray rows = new JsonArray();
        int count = 0;
        for (int i = 0; i < coins.size(); i++) {
            boolean done = checked.get(i).getAsBoolean();
            count += done ? 1 : 0;
            rows.add(obj("dayindex", i + 1, "id", i + 1, "checkindate", midnight + (i - today) * 86400L,
                    "status", 1, "createtime", midnight, "goldcoincount", coins.get(i).getAsInt(),
                    "istoday", i == today, "ischeckin", done));
        }
        JsonObject answer = top(new JsonObject());
        answer.addProperty("totalglodcoin", ck.get("totalglodcoin").getAsInt());
        answer.addProperty("checkincount", count);
        answer.add("list", rows);
        return answer;
    }

    private JsonObject checkin() {
        JsonObject ck = st.getAsJsonObject("checkin");
        int today = ck.get("today").getAsInt();
        JsonArray checked = ck.getAsJsonArray("checked");
        if (checked.get(today).getAsBoolean()) {
            return err(1, "今天已经签到过了");
        }
        int coins = ck.getAsJsonArray("coins").get(today).getAsInt();
        checked.set(today, new JsonPrimitive(true));
        ck.addProperty("totalglodcoin", ck.get("totalglodcoin").getAsInt() + coins);
        addCoins(coins, "签到奖励");
        return top(obj("id", today + 1, "userid", myId(), "checkindate", midnight(), "checkindayindex", today + 1,
                "goldcoincount", coins, "createtime", now(), "formatcreatetime", format(now())));
    }

    private JsonObject prerank() {
        JsonObject pre = st.getAsJsonObject("prerank");
        String gameid = c.param("gameid");
        JsonObject answer = top(new JsonObject());
        answer.addProperty("myrank", pre.get("myrank").getAsInt());
        answer.add("ranklist", pre.has(gameid) ? pre.get(gameid) : new JsonArray());
        return answer;
    }

    private JsonObject gameDetail() {
        JsonObject game = anyGame(c.param("id"));
        if (game == null) {
            return err(1, "游戏不存在");
        }
        if (find(arr("sports"), "id", c.param("id")) != null) {
            st.addProperty("openArena", c.param("id"));
        }
        JsonObject detail = top(gameRow(game));
        long room = num(game, "roomid");
        JsonArray channels = new JsonArray();
        String[] cams = {"main", "side"};
        for (int i = 0; i < 2; i++) {
            channels.add(obj("position", i, "channel_no", 100000 + room, "master_no", "cam-" + room + "-" + cams[i],
                    "live_rtmp_url", "rtmp://127.0.0.1/live/" + room + "-" + cams[i],
                    "live_hls_url", server.url() + "/live/" + room + "-" + cams[i] + ".m3u8"));
        }
        detail.add("lv_channel_list", channels);
        JsonObject gift = find(arr("gifts"), "id", str(game, "giftid"));
        detail.add("gift", gift == null ? JsonNull.INSTANCE : copy(gift));
        return detail;
    }

    private JsonObject gameStart() {
        JsonObject game = anyGame(c.param("gameid"));
        if (game == null) {
            return err(1, "游戏不存在");
        }
        if (num("coins") <= 0) {
            return err(60001, "余额不足");
        }
        JsonArray plays = arr("plays");
        long id = nextId(plays);
        JsonObject play = obj("id", id, "gameid", num(game, "id"), "userid", myId(), "status", 1, "result", 0,
                "winningrate", c.param("winningrate").matches("\\d+") ? Long.parseLong(c.param("winningrate")) : num(game, "winningrate"),
                "livetaskid", "task-" + id, "jionconditiontype", num(game, "jionconditiontype"),
                "jionconditioncount", num(game, "jionconditioncount"), "giftid", num(game, "giftid"),
                "createtime", now(), "formatcreatetime", format(now()));
        plays.add(play);
        return ok(copy(play));
    }

    private JsonObject gameEnd() {
        JsonObject game = anyGame(c.param("gameid"));
        if (game == null) {
            return err(1, "游戏不存在");
        }
        boolean caught = "1".equals(c.param("is_catch"));
        JsonObject play = find(arr("plays"), "id", c.param("playid"));
        boolean first = play == null || num(play, "status") != 2;
        if (play != null) {
            play.addProperty("status", 2);
            play.addProperty("result", caught ? 1 : 0);
        }
        JsonObject end = top(obj("id", c.param("playid"), "gameid", num(game, "id"), "userid", myId(), "status", 2,
                "result", caught ? "1" : "0", "winningrate", num(game, "winningrate"),
                "jionconditiontype", num(game, "jionconditiontype"), "jionconditioncount", num(game, "jionconditioncount"),
                "gameovertime", now(), "operationname", caught ? "抓中了" : "没抓中", "giveTicketNum", "0"));
        JsonObject gift = find(arr("gifts"), "id", str(game, "giftid"));
        if (caught && gift != null) {
            end.add("catch_gift", obj("id", num(gift, "id"), "name", str(gift, "name")));
            if (first) {
                JsonArray prizes = arr("prizes");
                prizes.add(obj("id", nextId(prizes), "userid", myId(), "giftid", num(gift, "id"), "name", str(gift, "name"),
                        "imgurl", str(gift, "imgurl"), "gameid", num(game, "id"), "playid", c.param("playid"),
                        "type", 1, "status", 0, "getmothed", 0, "equalgoldcoins", num(gift, "equalgoldcoins"),
                        "createtime", now(), "formatcreatetime", format(now())));
                JsonObject user = me();
                JsonArray history = arr("history");
                history.add(obj("id", nextId(history), "gameid", num(game, "id"), "userid", myId(), "result", 1,
                        "giftid", num(gift, "id"), "nickname", str(user, "nickname"), "headimgurl", str(user, "headimgurl"),
                        "createtime", now(), "formatcreatetime", format(now())));
            }
        }
        return end;
    }

    /**
     * /gamesports/joinsports names no arena: the one whose detail the app read last (/game/get) is joined, and its
     * new count goes to every arena list socket.
     */
    private JsonObject joinSports() {
        JsonObject sports = find(arr("sports"), "id", st.has("openArena") ? str(st, "openArena") : "");
        if (sports == null || bool("sportsRefused")) {
            return err(1, "报名失败");
        }
        sports.addProperty("usercount", num(sports, "usercount") + 1);
        long wait = num("sportsWaittime");
        JsonObject joined = obj("waittime", wait, "sports", obj("id", num(sports, "id"), "gameid", num(sports, "id"),
                "joincount", num(sports, "usercount"), "startpeoplecount", num(sports, "startpeoplecount"),
                "status", 0, "starttime", now() + wait, "createtime", now()));
        JsonObject answer = top(copy(joined));
        answer.add("data", joined);
        server.push("/sportslist/", obj("sports", obj(str(sports, "id"), obj("usercount", num(sports, "usercount")))).toString());
        return answer;
    }

    private JsonObject collectionList() {
        JsonArray rows = new JsonArray();
        if ("2".equals(c.param("type"))) {
            int n = 0;
            for (JsonElement uid : arr("follows")) {
                JsonObject u = find(arr("users"), "id", uid.getAsString());
                rows.add(obj("id", ++n, "collectionid", uid.getAsLong(), "userid", myId(), "type", 2, "status", 1,
                        "nickname", u == null ? "用户" + uid.getAsString() : str(u, "nickname"),
                        "headimgurl", u == null ? "" : str(u, "headimgurl"), "slogan", u == null ? "" : str(u, "slogan"),
                        "createtime", now(), "formatcreatetime", format(now())));
            }
        } else {
            for (JsonElement gid : arr("favourites")) {
                JsonObject game = anyGame(gid.getAsString());
                if (game != null) {
                    rows.add(gameRow(game));
                }
            }
        }
        return list(rows);
    }

    private JsonObject collectionEdit(boolean add) {
        boolean users = "2".equals(c.param("type"));
        String id = c.param("collectionid");
        if (!id.matches("\\d+") || Long.parseLong(id) <= 0) {
            return err(1, "collectionid 无效");
        }
        if (add && (users ? Long.parseLong(id) == myId() : anyGame(id) == null)) {
            return err(1, users ? "不能关注自己" : "游戏不存在");
        }
        JsonArray kept = arr(users ? "follows" : "favourites");
        JsonPrimitive value = new JsonPrimitive(Long.parseLong(id));
        kept.remove(value);
        if (add) {
            kept.add(value);
        }
        JsonObject answer = ok(JsonNull.INSTANCE);
        answer.addProperty("iscollection", add);
        return answer;
    }

    private boolean collected() {
        String id = c.param("collectionid");
        return id.matches("\\d+") && arr("2".equals(c.param("type")) ? "follows" : "favourites")
                .contains(new JsonPrimitive(Long.parseLong(id)));
    }

    private JsonObject userGet() {
        String id = c.param("id");
        JsonObject user = id.isEmpty() || id.equals(String.valueOf(myId())) ? me() : find(arr("users"), "id", id);
        return user == null ? err(1, "用户不存在") : ok(copy(user, "gifts", "pics"));
    }

    private JsonObject userEdit() {
        if (c.params.containsKey("nickname") && c.param("nickname").trim().isEmpty()) {
            return err(1, "昵称不能为空");
        }
        JsonObject user = me();
        for (String k : new String[]{"nickname", "slogan", "headimgurl", "mobile", "realname", "city", "province"}) {
            if (c.params.containsKey(k)) {
                user.addProperty(k, c.param(k));
            }
        }
        return ok(copy(user));
    }

    private JsonObject upload(List<byte[]> files) {
        if (files.isEmpty()) {
            JsonObject answer = err(1, "没有收到文件");
            answer.add("data", new JsonArray());
            return answer;
        }
        JsonArray data = new JsonArray();
        for (byte[] file : files) {
            String path = "/upload/" + (server.uploads.size() + 1) + ".jpg";
            server.uploads.put(path, file);
            data.add(obj("path", server.url() + path, "imgurl", server.url() + path, "orderindex", data.size()));
        }
        return ok(data);
    }

    private JsonArray otherUser(String what) {
        String id = c.param("userid");
        if (id.equals(String.valueOf(myId()))) {
            return "gifts".equals(what) ? arr("prizes") : new JsonArray();
        }
        JsonObject user = find(arr("users"), "id", id);
        return user != null && user.has(what) ? user.getAsJsonArray(what) : new JsonArray();
    }

    private JsonObject sendMessage() {
        String content = c.param("content").trim();
        if (content.isEmpty()) {
            return err(1, "内容不能为空");
        }
        JsonObject user = me();
        JsonArray messages = arr("messages");
        JsonObject msg = obj("id", nextId(messages), "type", 2, "title", "私信", "content", content,
                "fromuserid", myId(), "fromusername", str(user, "nickname"), "fromuserimgurl", str(user, "headimgurl"),
                "touserid", c.param("touserid"), "status", 0, "sendtime", now(), "formatsendtime", format(now()),
                "createtime", now(), "formatcreatetime", format(now()));
        prepend(messages, msg);
        return ok(copy(msg));
    }

    private JsonObject invitation() {
        JsonObject inv = st.getAsJsonObject("invitation");
        String code = c.param("code").trim().toUpperCase(Locale.ROOT);
        if (!str(inv, "usedCode").isEmpty()) {
            return err(2, "已经填写过邀请码");
        }
        if (code.isEmpty() || code.equals(str(inv, "code")) || !inv.getAsJsonArray("validCodes").contains(new JsonPrimitive(code))) {
            return err(1, "邀请码无效");
        }
        inv.addProperty("usedCode", code);
        return ok(obj("code", code));
    }

    /** /usergift/edit: ask for the prizes (id / ids / usergiftid) to be shipped to useraddressid (or the default address). */
    private JsonObject prizeShip() {
        String addressId = !c.param("useraddressid").isEmpty() ? c.param("useraddressid") : c.param("addressid");
        JsonObject address = addressId.isEmpty() ? find(arr("addresses"), "isdefault", "1") : find(arr("addresses"), "id", addressId);
        if (address == null) {
            return err(1, "请先添加收货地址");
        }
        List<JsonObject> prizes = pendingPrizes();
        if (prizes == null) {
            return err(1, "奖品不存在或已处理");
        }
        for (JsonObject p : prizes) {
            p.addProperty("status", 1);
            p.addProperty("getmothed", 1);
            p.addProperty("useraddressid", num(address, "id"));
            p.addProperty("gettime", now());
            p.addProperty("formatgettime", format(now()));
        }
        return ok(prizes.size() == 1 ? copy(prizes.get(0)) : toArray(prizes));
    }

    /** /usergift/ticke-duihuan: exchange the prizes for their equalgoldcoins. */
    private JsonObject prizeExchange() {
        List<JsonObject> prizes = pendingPrizes();
        if (prizes == null) {
            return err(1, "奖品不存在或已处理");
        }
        long total = 0;
        for (JsonObject p : prizes) {
            p.addProperty("status", 3);
            p.addProperty("getmothed", 2);
            p.addProperty("gettime", now());
            p.addProperty("formatgettime", format(now()));
            total += num(p, "equalgoldcoins");
            addCoins(num(p, "equalgoldcoins"), "兑换" + str(p, "name"));
        }
        return ok(obj("count", total, "coins", num("coins")));
    }

    /** The prizes named by id/ids/usergiftid, all still in the backpack (status 0), or null. */
    private List<JsonObject> pendingPrizes() {
        String ids = c.param("ids");
        ids = !ids.isEmpty() ? ids : !c.param("id").isEmpty() ? c.param("id") : c.param("usergiftid");
        List<JsonObject> out = new ArrayList<>();
        for (String id : csv(ids)) {
            JsonObject p = find(arr("prizes"), "id", id);
            if (p == null || num(p, "status") != 0) {
                return null;
            }
            out.add(p);
        }
        return out.isEmpty() ? null : out;
    }

    /** /useradv/edit: the draw-award ad is claimed and gives a free-game coupon (/useradv/list). */
    private JsonObject drawAward() {
        JsonObject ad = find(arr("ads"), "id", c.param("advid"));
        if (ad == null) {
            return err(1, "广告不存在");
        }
        ad.addProperty("getstatus", true);
        JsonArray items = arr("freeGameCoupons");
        items.add(obj("id", nextId(items), "advid", num(ad, "id"), "advtitle", str(ad, "title"), "imgurl", str(ad, "imgurl"),
                "linkurl", str(ad, "linkcontent"), "status", 0, "userid", myId(), "createtime", now(),
                "formatcreatetime", format(now())));
        return ok(copy(ad));
    }

    private JsonObject useFreeGameCoupon() {
        JsonObject item = find(arr("freeGameCoupons"), "id", c.param("id"));
        if (item == null || num(item, "status") != 0) {
            return err(1, "优惠券不可用");
        }
        item.addProperty("status", 1);
        return ok(copy(item));
    }

    private JsonObject addressEdit() {
        JsonArray addresses = arr("addresses");
        String id = c.param("id");
        JsonObject address;
        if (id.matches("\\d+") && Long.parseLong(id) > 0) {
            address = find(addresses, "id", id);
            if (address == null) {
                return err(1, "地址不存在");
            }
        } else {
            if (c.param("receivername").isEmpty() || c.param("phone").isEmpty() || c.param("address").isEmpty()) {
                return err(1, "请填写完整的收货信息");
            }
            address = obj("id", nextId(addresses), "mapcoordinates", "");
            prepend(addresses, address);
        }
        for (String k : new String[]{"receivername", "phone", "province", "city", "areas", "address", "mapcoordinates"}) {
            if (c.params.containsKey(k)) {
                address.addProperty(k, c.param(k));
            }
        }
        boolean isDefault = "1".equals(c.param("isdefault"));
        if (isDefault) {
            for (JsonObject a : objects(addresses)) {
                a.addProperty("isdefault", 0);
            }
        }
        address.addProperty("isdefault", isDefault ? 1 : 0);
        return ok(copy(address));
    }

    private JsonObject createOrder() {
        if (bool("orderRefused")) {
            return err(1, "refused");
        }
        JsonObject price = find(arr("prices"), "id", c.param("coinpriceid"));
        if (price == null) {
            return err(1, "套餐不存在");
        }
        double total = Double.parseDouble(str(price, "price"));
        JsonObject coupon = find(arr("coupons"), "id", c.param("usercouponid"));
        if (coupon != null && num(coupon, "status") == 0) {
            total = Math.max(0.01, total - num(coupon, "amount"));
        }
        JsonArray orders = arr("orders");
        String orderid = "SO" + new SimpleDateFormat("yyyyMMdd", Locale.ROOT).format(new Date()) + (1000 + orders.size() + 1);
        String totalprice = String.format(Locale.ROOT, "%.2f", total);
        orders.add(obj("orderid", orderid, "coinpriceid", num(price, "id"), "producttype", c.param("producttype"),
                "usercouponid", c.param("usercouponid"), "foruserid", c.param("foruserid"), "totalprice", totalprice,
                "status", 0, "createtime", now()));
        return top(obj("orderid", orderid, "totalprice", totalprice));
    }

    /** /order/pay: WeChat fields as pay/WeiXinCredential reads them, plus the Alipay order string (AlipayCredential.orderInfo). */
    private JsonObject pay() {
        if (bool("payRefused")) {
            return err(1, "refused");
        }
        String orderid = c.param("orderid");
        JsonObject order = find(arr("orders"), "orderid", orderid);
        if (order == null) {
            return err(1, "订单不存在");
        }
        // The order is marked paid as soon as /order/pay is called, and the WeChat fields and
        // Alipay order string that follow are fixed text with a literal signature. A real WeChat
        // Pay or Alipay order is signed with the merchant's key, and payment is only confirmed
        // after the provider processes it. The payment SDKs therefore cannot complete a real
        // payment with these values.
        order.addProperty("status", 1);
        String orderInfo = "app_id=2018000000000000&method=alipay.trade.app.pay&out_trade_no=" + orderid
                + "&total_amount=" + str(order, "totalprice") + "&sign=stub";
        JsonObject credential = obj("appid", "wx0000000000000000", "partnerid", "1900000000", "prepayid", "wx" + orderid,
                "noncestr", "n" + orderid, "timestamp", String.valueOf(now()), "package", "Sign=WXPay", "sign", "stub-sign");
        JsonObject answer = top(new JsonObject());
        answer.add("paramsRet", credential);
        answer.addProperty("orderInfo", orderInfo);
        return answer;
    }

    // =============================================================================== helpers

    private static JsonObject top(JsonObject fields) {
        fields.addProperty("ret", 0);
        fields.addProperty("errcode", 0);
        fields.addProperty("errmsg", "");
        return fields;
    }

    private static JsonObject ok(JsonElement data) {
        JsonObject answer = top(new JsonObject());
        answer.add("data", data);
        return answer;
    }

    private static JsonObject list(JsonArray rows) {
        return ok(obj("rows", rows.deepCopy(), "total", rows.size(), "time", "", "type", ""));
    }

    private static JsonObject err(int code, String msg) {
        return obj("ret", code, "errcode", code, "errmsg", msg);
    }

    private static JsonObject field(String name, JsonElement value) {
        JsonObject o = new JsonObject();
        o.add(name, value.deepCopy());
        return o;
    }

    /** obj("k1", v1, "k2", v2, ...) with String, Number, Boolean or JsonElement values. */
    static JsonObject obj(Object... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < kv.length; i += 2) {
            Object v = kv[i + 1];
            String k = (String) kv[i];
            if (v instanceof JsonElement) {
                o.add(k, (JsonElement) v);
            } else if (v instanceof Number) {
                o.addProperty(k, (Number) v);
            } else if (v instanceof Boolean) {
                o.addProperty(k, (Boolean) v);
            } else {
                o.addProperty(k, v == null ? null : v.toString());
            }
        }
        return o;
    }

    private static JsonObject copy(JsonObject o, String... without) {
        JsonObject out = o.deepCopy();
        for (String k : without) {
            out.remove(k);
        }
        return out;
    }

    private JsonArray arr(String name) {
        if (!st.has(name) || !st.get(name).isJsonArray()) {
            st.add(name, new JsonArray());
        }
        return st.getAsJsonArray(name);
    }

    private static List<JsonObject> objects(JsonArray a) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement e : a) {
            out.add(e.getAsJsonObject());
        }
        return out;
    }

    private static JsonArray toArray(List<JsonObject> list) {
        JsonArray a = new JsonArray();
        for (JsonObject o : list) {
            a.add(o.deepCopy());
        }
        return a;
    }

    /** Rows whose field equals value (compared as text); an empty value keeps all. */
    private static JsonArray filter(JsonArray rows, String field, String value) {
        if (value == null || value.isEmpty()) {
            return rows;
        }
        JsonArray out = new JsonArray();
        for (JsonObject o : objects(rows)) {
            if (value.equals(str(o, field))) {
                out.add(o);
            }
        }
        return out;
    }

    private static JsonObject find(JsonArray rows, String field, String value) {
        JsonArray found = value == null || value.isEmpty() ? new JsonArray() : filter(rows, field, value);
        return found.size() == 0 ? null : found.get(0).getAsJsonObject();
    }

    private JsonObject anyGame(String id) {
        JsonObject game = find(arr("games"), "id", id);
        return game != null ? game : find(arr("sports"), "id", id);
    }

    private static void prepend(JsonArray rows, JsonElement e) {
        JsonArray copy = rows.deepCopy();
        while (rows.size() > 0) {
            rows.remove(0);
        }
        rows.add(e);
        rows.addAll(copy);
    }

    private static long nextId(JsonArray rows) {
        long max = 0;
        for (JsonObject o : objects(rows)) {
            max = Math.max(max, num(o, "id"));
        }
        return max + 1;
    }

    private void addCoins(long count, String what) {
        st.addProperty("coins", num("coins") + count);
        JsonArray records = arr("coinRecords");
        prepend(records, obj("id", nextId(records), "userid", myId(), "count", count, "operationname", what,
                "status", 1, "createtime", now(), "formatcreatetime", format(now())));
    }

    private JsonObject me() {
        return st.getAsJsonObject("user");
    }

    private long myId() {
        return num(me(), "id");
    }

    private boolean bool(String key) {
        return st.has(key) && st.get(key).getAsBoolean();
    }

    private long num(String key) {
        return num(st, key);
    }

    private static long num(JsonObject o, String key) {
        try {
            return o.has(key) && !o.get(key).isJsonNull() ? (long) o.get(key).getAsDouble() : 0;
        } catch (RuntimeException e) {
            return 0;
        }
    }

    /** A field as text ("" when absent or null; whole numbers without ".0"). */
    private static String str(JsonObject o, String key) {
        if (!o.has(key) || o.get(key).isJsonNull()) {
            return "";
        }
        JsonElement e = o.get(key);
        if (e.isJsonPrimitive() && e.getAsJsonPrimitive().isNumber()) {
            double d = e.getAsDouble();
            return d == Math.rint(d) ? String.valueOf((long) d) : String.valueOf(d);
        }
        if (e.isJsonPrimitive() && e.getAsJsonPrimitive().isBoolean()) {
            return e.getAsBoolean() ? "1" : "0";
        }
        return e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    static List<String> csv(String s) {
        List<String> out = new ArrayList<>();
        for (String part : s.split(",")) {
            if (!part.trim().isEmpty()) {
                out.add(part.trim());
            }
        }
        return out;
    }

    private static long now() {
        return System.currentTimeMillis() / 1000;
    }

    private static long midnight() {
        Calendar cal = Calendar.getInstance();
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);
        return cal.getTimeInMillis() / 1000;
    }

    private static String format(long seconds) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.ROOT).format(new Date(seconds * 1000));
    }

    private static MockResponse json(JsonObject body) {
        return new MockResponse().setHeader("Content-Type", "application/json; charset=utf-8").setBody(body.toString());
    }

    private static MockResponse html(String title, String body) {
        return new MockResponse().setHeader("Content-Type", "text/html; charset=utf-8")
                .setBody("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title + "</title></head>"
                        + "<body><h1>" + title + "</h1><p>" + body + "</p></body></html>");
    }

    private static MockResponse image(byte[] bytes) {
        boolean png = bytes.length > 4 && bytes[1] == 'P' && bytes[2] == 'N' && bytes[3] == 'G';
        return new MockResponse().setHeader("Content-Type", png ? "image/png" : "image/jpeg")
                .setBody(new Buffer().write(bytes));
    }
}
