/*
 * Wraps the rows list of HotAPPItemBean entries and holds no logic.
 */
package com.leaf.catchdolls.backpack.model;

import java.util.List;

public class HotAPPListBean
{

    public List<HotAPPItemBean> rows;
}
