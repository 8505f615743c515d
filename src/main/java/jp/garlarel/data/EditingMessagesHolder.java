/*
 * Keeps draft text per key in one lazily created, process-wide instance. save ignores null values,
 * restore returns "" for keys never saved, and clear empties the whole map for every caller at
 * once.
 */
package jp.garlarel.data;

import java.util.HashMap;

public class EditingMessagesHolder {

    private static EditingMessagesHolder instance;

    private HashMap<String, String> map = new HashMap<>();

    private EditingMessagesHolder() {

    }

    public static EditingMessagesHolder getInstance() {
        if (instance == null) {
            instance = new EditingMessagesHolder();
        }

        return instance;
    }

    public void clear() {
        map.clear();
    }

    public String restore(String key) {
        if (map.containsKey(key)) {
            return map.get(key);
        }

        return "";
    }

    public void save(String key, String value) {
        if (value != null) {
            map.put(key, value);
        }
    }

}
