/*
 * Gathers the server endpoints and shared constants used across the app, plus one mutable
 * process-wide value. Each endpoint is built once at class load by appending a path to
 * SERVER_HOST, or for the two WS_ entries to SERVER_HOST_HTTP, so changing the host needs no other
 * edits. The system property read there must be set before this class is first touched. The game
 * mode constants pair with gameType, which any screen can read or replace through its static
 * accessors, and Persistence groups the key names for user and config data.
 */
package com.leaf.catchdolls;

/**
 * 全局常量与设置
 */
public class Constant {
    /**
     * Reads the "catchdolls.server" system property once, at class initialisation, and falls back
     * to an https default. SERVER_HOST_HTTP reads the same property, so setting it gives both
     * hosts the identical value, scheme included.
     */
    public static final String SERVER_HOST = System.getProperty("catchdolls.server", "https://api.clawmachine.example");
    /**
     * Only the fallback differs from SERVER_HOST, using plain http.
     */
    public static final String SERVER_HOST_HTTP = System.getProperty("catchdolls.server", "http://api.clawmachine.example");

    /**
     * Both LauncherActivity and LoginActivity post their signed login parameters here and parse
     * the reply as UserData.
     */
    public static final String LOGIN_URL = SERVER_HOST+"/auth/applogin";
    /**
     * Unlike most endpoints, this one ends in a slash and is built on SERVER_HOST_HTTP, as is
     * WS_SPORTS_URL.
     */
    public static final String WS_INDEX_URL = SERVER_HOST_HTTP+"/index/";
    public static final String WS_SPORTS_URL = SERVER_HOST_HTTP+"/sportslist/";

    public static final String HOTAPPLIST_URL = SERVER_HOST+"/hotapp/list";
    public static final String AD_URL = SERVER_HOST+"/advpage/list";
    public static final String ADVPAGE_VIEW_URL = SERVER_HOST+"/advpage/view";
    /**
     * Ends in "?id=", so an id must be concatenated directly to form a complete page address;
     * GIFT_DETAIL_URL follows the same pattern.
     */
    public static final String ADVPAGE_DETAIL_URL = SERVER_HOST+"/advpage.html?id=";
    public static final String GET_NEW_USER_GIFT_URL = SERVER_HOST+"/auth/get-new-user-gift";
    /**
     * Queried with GET and a single "v" parameter made of "a-" plus the version name, for example
     * "a-1.2.0". The reply is parsed as ConfigBean and saved through AppCookie.saveConfig.
     */
    public static final String APP_CONFIG_URL = SERVER_HOST+"/config/get-version-config";

    // 获取用户信息
    public static final String USER_GET_URL = SERVER_HOST+"/user/get";
    // 编辑用户信息
    public static final String USER_EDIT_URL = SERVER_HOST+"/user/edit";
    // 邀请
    public static final String INVITATION_URL = SERVER_HOST+"/user/invitation";
    // 邀请数据
    public static final String INVITATION_INFO_URL = SERVER_HOST+"/user/invitation-info";
    // 获取游戏排行榜
    public static final String RANKINGS_GAME_URL = SERVER_HOST+"/rankings/game";
    // 获取送币排行榜
    public static final String RANKINGS_COIN_URL = SERVER_HOST+"/rankings/coin";
    // 获取收币排行榜
    public static final String RANKINGS_RECEIVECOIN_URL = SERVER_HOST+"/rankings/receivecoin";
    // 获取无敌票排行榜
    public static final String RANKINGS_TICKET_URL = SERVER_HOST+"/rankings/ticket";

    // 获取用户权限
    public static final String USER_RIGHTS_URL = SERVER_HOST+"/userrights/getByUserId";
    // 游戏列表
    public static final String GAME_URL = SERVER_HOST+"/game/list";
    public static final String GAME_TYPE_URL = SERVER_HOST+"/gametype/list";
    // 游戏详情
    public static final String GAME_GET_URL = SERVER_HOST+"/game/get";
    // 游戏开始
    public static final String GAME_START_URL = SERVER_HOST+"/game/start";
    // 游戏结束
    public static final String GAME_END_URL = SERVER_HOST+"/game/end";
    // 获取视频推流
    public static final String GAME_VIDEOSIGN_URL = SERVER_HOST+"/game/videosign";
    // 游戏进入房间
    public static final String GAME_INTOROOM_URL = SERVER_HOST+"/game/into_room";
    // 商品礼品列表
    public static final String GIFT_LIST_URL = SERVER_HOST+"/gift/list";
    // 商品详情
    public static final String GIFT_DETAIL_URL = SERVER_HOST+"/gift/details.html?id=";
    // 礼品兑币
    public static final String DUIHUAN_URL = SERVER_HOST+"/usergift/ticke-duihuan";

    // 游戏抓中记录列表
    public static final String GAME_PLAY_HISTORY_URL = SERVER_HOST+"/gameplayhistory/list";
    public static final String COLLECTION_URL = SERVER_HOST+"/collection/list";
    // 收藏编辑
    public static final String COLLECTION_EDIT_URL = SERVER_HOST+"/collection/edit";
    // 是否收藏
    public static final String COLLECTION_ISCOLLECTION_URL = SERVER_HOST+"/collection/iscollection";
    // 删除收藏
    public static final String COLLECTION_DEL_URL = SERVER_HOST+"/collection/delete";
    // 充值列表
    public static final String GOLDCOIN_PRICE_URL = SERVER_HOST+"/goldcoinprice/list";
    // 充值币交易记录
    public static final String USERGOLDCOIN_URL = SERVER_HOST+"/usergoldcoin/list";
    // 地址列表
    public static final String USERADDRESS_LIST_URL = SERVER_HOST+"/useraddress/list";
    // 地址编辑
    public static final String USERADDRESS_EDIT_URL = SERVER_HOST+"/useraddress/edit";
    // 签到
    public static final String USERCHECKIN_URL = SERVER_HOST+"/usercheckin/checkin";
    public static final String USERCHECKIN_LIST_URL = SERVER_HOST+"/usercheckin/lastlist";

    // 下单
    public static final String ORDER_CREATE_URL = SERVER_HOST+"/order/createorder";
    // 支付
    public static final String ORDER_PAY_URL = SERVER_HOST+"/order/pay";

    // 文件上传
    public static final String FILEUPLOAD_URL = SERVER_HOST+"/ajax/fileUpload";

    // 选座列表
    public static final String USERPIC_LIST_URL = SERVER_HOST+"/userpic/list";
    // 用户选座
    public static final String USERPIC_EDIT_URL = SERVER_HOST+"/userpic/edit";
    // 取消选座
    public static final String USERPIC_DEl_URL = SERVER_HOST+"/userpic/delete";

    public static final String USERGIFT_EDIT_URL = SERVER_HOST+"/usergift/edit";
    public static final String USERGIFT_LIST_URL = SERVER_HOST+"/usergift/list";

    // 可用优惠券列表
    public static final String USERCOUPON_LIST_URL = SERVER_HOST+"/usercoupon/list";

    // 召唤其他玩家
    public static final String MESSAGE_SEND_URL = SERVER_HOST+"/message/send";
    // 获取被召唤消息列表
    public static final String MESSAGE_LIST_URL = SERVER_HOST+"/message/list";

    // 上报用户是否安装应用
    public static final String REPORT_APP_INSTALL_STATUS_URL = SERVER_HOST+"/userapp/finished";

    // 其他玩家的礼品列表
    public static final String OTHER_USER_GIFT_URL = SERVER_HOST+"/usergift/other-user-list";
    // 其他玩家的图像列表
    public static final String OTHER_USER_PIC_URL = SERVER_HOST+"/userpic/other-user-list";

    // 兑换码兑换
    public static final String REDEEMCODE_URL = SERVER_HOST+"/redeemcode/duihuan";

    // 领取免费厅娃娃优惠券列表
    public static final String COUPONLIST_FOR_FREEGAME_URL = SERVER_HOST+"/useradv/list";

    // 领取免费厅娃娃
    public static final String USE_COUPON_FOR_FREEGAME_URL = SERVER_HOST+"/useradv/use";

    // 领取免费厅奖励
    public static final String DRAW_AWARD_URL = SERVER_HOST+"/useradv/edit";

    // 竞技场预排名
    public static final String COMPITION_PRE_RANK_URL = SERVER_HOST+"/gamesports/prerank";

    // 加入竞技场
    public static final String GAMESPORTS_JOINSPORTS_URL = SERVER_HOST+"/gamesports/joinsports";

    public static final String KEY_MESSAGE = "key_message";

    public static final String ACTION_KEY_MSG = "action_key_msg";

    // 游戏模式
    public static final int GAME_MODE_TRADITIONAL = 1; // 传统模式
    /**
     * These mode values are plain ints; nothing here checks that setGameType receives one of them.
     */
    public static final int GAME_MODE_SPEED = 2;// 快速模式
    public static final int GAME_MODE_SPORTS = 3;// 竞技场模式

    /**
     * Starts as 1, the same value as GAME_MODE_TRADITIONAL. Because it is static it is shared by
     * every screen in the process, and it returns to 1 whenever the process restarts.
     */
    private static int gameType = 1;

    public static int getGameType() {
        return gameType;
    }

    /**
     * Accepts any int unchecked; the last write is what every later getGameType call returns.
     */
    public static void setGameType(int type) {
        gameType = type;
    }

// -------------------------------- 配置类 -----------------------------------
    public class Persistence {
        /**
         * 用户信息
         */
        public static final String USER_INFO = "app.leaf.userinfo";

        /**
         * Persistence is a non-static inner class, which Java allows here only because its fields
         * are compile-time String constants. They are read as Constant.Persistence.USER_INFO or
         * CONFIG_INFO without any instance.
         */
        public static final String CONFIG_INFO = "app.leaf.config";
    }
}
