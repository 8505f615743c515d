/*
 * Holds the concept-room flag data parsed from a JSON response: a result string, two rent integers
 * and a list of Flag categories. fromJSON fills the object with Gson and then sorts the flags, so
 * callers of getFlags get them in category_sort order. The name lookups scan that list for a fixed
 * category_value.
 */
package jp.garlarel.model;

import android.text.TextUtils;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONObject;

/**
 * コンセプトお部屋のflag
 */
public class SearchFlags {
    private int double_rent;
    private String result;
    private int single_rent;
    private List<Flag> flags = new ArrayList<>();

    public static SearchFlags fromJSON(JSONObject json) {
        // Gson fills the fields by name, so the JSON keys must match the field names such as
        // double_rent and flags.
        SearchFlags searchFlags = new Gson().fromJson(json.toString(), SearchFlags.class);
        // Sorting here, at parse time, gives every user of getFlags the ordered list.
        searchFlags.sort();
        return searchFlags;
    }

    /**
     * Returns the category_name of the first flag whose value is is_double_life, or "" if there is
     * none.
     */
    public String getDoubleName() {
        for (Flag f : flags) {
            if (TextUtils.equals(f.category_value, "is_double_life")) {
                return f.category_name;
            }
        }

        return "";
    }

    public int getDouble_rent() {
        return double_rent;
    }

    public List<Flag> getFlags() {
        return flags;
    }

    public String getResult() {
        return result;
    }

    /**
     * Returns the name from the is_single_life flag; "" means no such flag was sent.
     */
    public String getSingleName() {
        for (Flag f : flags) {
            if (TextUtils.equals(f.category_value, "is_single_life")) {
                return f.category_name;
            }
        }
        return "";
    }

    public int getSingle_rent() {
        return single_rent;
    }

    public void setDouble_rent(int double_rent) {
        this.double_rent = double_rent;
    }

    public void setFlags(ArrayList<Flag> flags) {
        this.flags = flags;
    }

    public void setResult(String result) {
        this.result = result;
    }

    public void setSingle_rent(int single_rent) {
        this.single_rent = single_rent;
    }

    /**
     * Sorts the list in place, ascending by category_sort; Collections.sort is stable, so flags
     * with equal sort values keep their received order.
     */
    public void sort() {
        Collections.sort(flags, new Comparator<Flag>() {
            @Override
            public int compare(Flag lhs, Flag rhs) {
                return lhs.category_sort - rhs.category_sort;
            }
        });
    }

    /**
     * One category entry. category_value is the key that the name lookups match, and category_sort
     * sets the order.
     */
    public static class Flag {
        private String category_image_fullpath;
        private String category_name;
        private int category_sort;
        private String category_value;

        public String getCategory_image_fullpath() {
            return category_image_fullpath;
        }

        public String getCategory_name() {
            return category_name;
        }

        public int getCategory_sort() {
            return category_sort;
        }

        public String getCategory_value() {
            return category_value;
        }

        public void setCategory_image_fullpath(String category_image_fullpath) {
            this.category_image_fullpath = category_image_fullpath;
        }

        public void setCategory_name(String category_name) {
            this.category_name = category_name;
        }

        public void setCategory_sort(int category_sort) {
            this.category_sort = category_sort;
        }

        public void setCategory_value(String category_value) {
            this.category_value = category_value;
        }
    }
}
