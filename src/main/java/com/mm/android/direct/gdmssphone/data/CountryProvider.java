/*
 * Declares lookups over a list of name/value maps and a handler keyed by a value.
 */
package com.mm.android.direct.gdmssphone.data;

import java.util.List;
import java.util.Map;

public interface CountryProvider {

    public String getNameForValue(String value);
    public List<Map<String, String>> getCountryList();
    public void handleLogout(String valudeToFilter);

}
