// Stands in for the device SDK: the NET_OUT_CONTROL_COAXIAL_CONTROL_IO structure, with the members its callers use.
package com.company.NetSDK;

import java.io.Serializable;

public class NET_OUT_CONTROL_COAXIAL_CONTROL_IO implements Serializable {
}
