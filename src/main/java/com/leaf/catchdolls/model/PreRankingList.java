/*
 * Holds a ranking list together with the current user's own rank and an error code.
 */
package com.leaf.catchdolls.model;

import java.util.List;

public class PreRankingList {

    public int myrank;
    public int errcode;
    public List<RankingBean> ranklist;

}
