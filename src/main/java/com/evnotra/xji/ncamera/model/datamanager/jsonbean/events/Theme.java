/*
 * Response entry for one theme with an id, a name and a code; toString prints all three on one
 * line and shows null for any unset field.
 */
package com.evnotra.xji.ncamera.model.datamanager.jsonbean.events;

public class Theme {
    public String themeId;
    public String name;
    public String code;

    @Override
    public String toString() {
        return String.format("themeId = %s, name = %s, code = %s", themeId, name, code);
    }
}
