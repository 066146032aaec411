// Stands in for the device SDK: the NET_OUT_SET_OUTPUT_STATE structure, with the members its callers use.
package com.company.NetSDK;

import java.io.Serializable;

public class NET_OUT_SET_OUTPUT_STATE implements Serializable {
}
