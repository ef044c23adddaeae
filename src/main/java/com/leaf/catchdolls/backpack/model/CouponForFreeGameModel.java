/*
 * Wraps a list of CouponForFreeGameItem rows; rows stays null until assigned.
 */
package com.leaf.catchdolls.backpack.model;

import java.util.List;

public class CouponForFreeGameModel
{

    public List<CouponForFreeGameItem> rows;
}
