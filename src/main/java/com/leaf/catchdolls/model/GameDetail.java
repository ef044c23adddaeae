/*
 * Holds the full detail of one game: its play rules, its ticket range, the nested gift it awards
 * and the list of video channels for its room. It is Serializable, and so is its nested channel
 * type, so a whole detail can be passed between components.
 */
package com.leaf.catchdolls.model;

import java.io.Serializable;
import java.util.List;

public class GameDetail implements Serializable {

    public String remark;
    public int jionconditioncount;
    public String types;
    public int chanceseconds;
    public int giveticketmaxcount;
    public int chancecount;
    public int startpeoplecount;
    public int gametype;
    public int status;
    public int eachroundpeoplecount;
    public int modeid;
    public int roundcount;
    public int orderindex;
    public String tag;
    public int id;
    public String name;
    public String imgurl;
    public int winningrate;
    public int giveticketmincount;
    public int roomid;
    public int jionconditiontype;
    /**
     * Full gift object, in addition to the plain giftid below.
     */
    public GiftDetailBean gift;

    public int giftid;
    public int createuser;
    public int updatetime;
    public int updateuser;
    public int createtime;

    /**
     * One entry per channel. Each entry gives RTMP and HLS stream URLs, a position, a channel
     * number and a master number.
     */
    public List<LvChannelListBean> lv_channel_list;

    public static class LvChannelListBean implements Serializable {
        public String live_rtmp_url;
        public int position;
        public int channel_no;
        public String live_hls_url;
        public String master_no;
    }
}
