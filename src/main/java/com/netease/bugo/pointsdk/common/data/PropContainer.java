/*
 * Stores named properties as loosely typed values in a map and reads them back as Strings or ints.
 * Values are converted when read, not when written.
 */
package com.netease.bugo.pointsdk.common.data;

import com.netease.bugo.pointsdk.common.interfaces.IPropContainer;

import java.util.HashMap;
import java.util.Map;

public class PropContainer implements IPropContainer {
    private Map<String, Object> mProps = new HashMap<>();

    public void setProp(String name, Object value) {
        mProps.put(name, value);
    }

    public Object getProp(String name) {
        return mProps.get(name);
    }

    public void setPropInt(String name, int value) {
        mProps.put(name, value);
    }

    public void setPropString(String name, String value) {
        mProps.put(name, value);
    }

    /**
     * Non-String values are rendered with String.valueOf, so an Integer 5 reads as "5". A missing
     * key gives null.
     */
    public String getPropString(String name) {
        Object o = mProps.get(name);
        if (o instanceof String)
            return (String)o;
        else if (o == null)
            return null;
        else
            return String.valueOf(o);
    }

    /**
     * Returns 0 both for a missing key and for a value it cannot convert, so callers cannot tell
     * either case from a stored 0.
     */
    public int getPropInt(String name) {
        Object o = mProps.get(name);
        // Other Number types are narrowed with intValue, so a Double 3.9 reads as 3.
        if (o instanceof Integer)
            return (Integer) o;
        else if (o instanceof Number)
            return ((Number)o).intValue();
        else if (o instanceof String) {
            try {
                // Parsing as a double accepts decimal text. The cast then truncates toward zero,
                // so "12.7" gives 12 and "-3.9" gives -3.
                double v = Double.parseDouble((String)o);
                return (int)v;
            } catch (NumberFormatException ignored) {}
        }

        return 0;
    }
}
