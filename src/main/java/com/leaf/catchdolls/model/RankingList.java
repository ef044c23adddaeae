/*
 * Wraps ranking rows with an error code.
 */
package com.leaf.catchdolls.model;

import java.util.List;

public class RankingList {

    public int errcode;

    public List<RankingBean> list;
}
