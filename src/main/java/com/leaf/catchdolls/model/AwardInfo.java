/*
 * Pairs a game user's identity with the gift detail of an award.
 */
package com.leaf.catchdolls.model;

import java.io.Serializable;

public class AwardInfo implements Serializable {

    public GameUserInfo userInfo;

    public GiftDetailBean awardInfo;
}
