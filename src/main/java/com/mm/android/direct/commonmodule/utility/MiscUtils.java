package com.mm.android.direct.commonmodule.utility;

/**
 * The common helpers of CommonUtils3, under the name some screens use.
 */
public class MiscUtils extends CommonUtils3 {
}
