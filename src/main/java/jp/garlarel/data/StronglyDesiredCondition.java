/*
 * Stores five on/off search filters and moves them between request tokens, enum keys and Japanese
 * labels. addCondition turns a request token into a set flag. check sets or clears one flag by
 * enum key. getQuery, getValue and getJa emit the set flags in a fixed order: customizable,
 * renovated, designers, tomos, then office. The token for the office flag is "office", not
 * "is_office", and both addCondition and getQuery use that spelling.
 */
package jp.garlarel.data;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import jp.garlarel.util.ListUtils;
import jp.garlarel.util.Logger;

/**
 * こだわり条件
 */
public class StronglyDesiredCondition implements Serializable, Cloneable {
    private boolean is_customizable;
    private boolean is_designers;
    private boolean is_office;
    private boolean is_renovated;
    private boolean is_tomos;

    /**
     * Each constant pairs a request token (value) with its Japanese label (name). OFFICE's token
     * is "office", which matches addCondition and getQuery.
     */
    public enum Key {
        CUSTOMIZABLE("is_customizable", "カスタマイズ可"),
        RENOVATED("is_renovated", "リノベーション"),
        DESIGNERS("is_designers", "デザイナーズ"),
        TOMOS("is_tomos", "TOMOS"),
        OFFICE("office", "SOHO・オフィス");

        public String name;
        public String value;

        Key(String value, String name) {
            this.value = value;
            this.name = name;
        }
    }

    /**
     * Uses a throwaway instance only to test whether the string is a token that addCondition
     * recognises; nothing is stored.
     */
    public static boolean isStronglyDesiredCondition(String condition) {
        StronglyDesiredCondition stronglyDesiredCondition = new StronglyDesiredCondition();
        return stronglyDesiredCondition.addCondition(condition);
    }

    @SuppressWarnings("UnusedReturnValue")
    public boolean addCondition(String condition) {
        // A switch on a null String throws NullPointerException, so callers must pass non-null
        // input. An unknown token changes no flag and returns false.
        switch (condition) {
            case "is_customizable":
                is_customizable = true;
                break;
            case "is_renovated":
                is_renovated = true;
                break;
            case "is_designers":
                is_designers = true;
                break;
            case "is_tomos":
                is_tomos = true;
                break;
            case "office":
                is_office = true;
                break;
            default:
                return false;
        }
        return true;
    }

    public void check(Key key, boolean value) {
        switch (key) {
            case CUSTOMIZABLE:
                is_customizable = value;
                break;
            case RENOVATED:
                is_renovated = value;
                break;
            case DESIGNERS:
                is_designers = value;
                break;
            case TOMOS:
                is_tomos = value;
                break;
            case OFFICE:
                is_office = value;
                break;
            default:
        }
    }

    @Override
    public StronglyDesiredCondition clone() {
        // Every field is a primitive, so the shallow copy from super.clone is already independent.
        // The new instance is returned only if cloning fails.
        StronglyDesiredCondition stronglyDesiredCondition = new StronglyDesiredCondition();
        try {
            stronglyDesiredCondition = (StronglyDesiredCondition) super.clone();
        } catch (Exception e) {
            Logger.logException(e);
        }
        return stronglyDesiredCondition;
    }

    /**
     * The getters box the primitives, so they never return null.
     */
    public Boolean getIs_customizable() {
        return is_customizable;
    }

    public Boolean getIs_designers() {
        return is_designers;
    }

    public Boolean getIs_office() {
        return is_office;
    }

    public Boolean getIs_renovated() {
        return is_renovated;
    }

    public Boolean getIs_tomos() {
        return is_tomos;
    }

    public String getJa(String divStr) {
        List<String> values = new ArrayList<>();
        // The labels repeat the enum names, and the order here is the order shown to the user.
        if (is_customizable) {
            values.add("カスタマイズ可");
        }
        if (is_renovated) {
            values.add("リノベーション");
        }
        if (is_designers) {
            values.add("デザイナーズ");
        }
        if (is_tomos) {
            values.add("TOMOS");
        }
        if (is_office) {
            values.add("SOHO・オフィス");
        }

        String value = "";
        value += ListUtils.join(divStr, values);
        return value;
    }

    public String getQuery() {
        List<String> wcondition = new ArrayList<>();
        if (is_customizable) {
            wcondition.add("is_customizable");
        }
        if (is_renovated) {
            wcondition.add("is_renovated");
        }
        if (is_designers) {
            wcondition.add("is_designers");
        }
        if (is_tomos) {
            wcondition.add("is_tomos");
        }
        if (is_office) {
            wcondition.add("office");
        }
        String query = "";
        // For example, with only customizable and office set, the tokens are is_customizable then
        // office, and the fragment starts with "&strongly_desired_condition=". With no flags set
        // the result is "".
        if (wcondition.size() > 0) {
            query += "&strongly_desired_condition=" + ListUtils.join("-", wcondition);
        }
        return query;
    }

    /**
     * Builds the same token list as getQuery but without the parameter prefix.
     */
    public String getValue() {
        List<String> wcondition = new ArrayList<>();
        if (is_customizable) {
            wcondition.add("is_customizable");
        }
        if (is_renovated) {
            wcondition.add("is_renovated");
        }
        if (is_designers) {
            wcondition.add("is_designers");
        }
        if (is_tomos) {
            wcondition.add("is_tomos");
        }
        if (is_office) {
            wcondition.add("office");
        }
        return ListUtils.join("-", wcondition);
    }

    // TOMOSだけか？
    public boolean isOnlyTomos() {
        // Returns true only when tomos is set and the other four flags are all clear.
        if (!is_tomos) {
            return false;
        } else {
            if (is_customizable) {
                return false;
            }
            if (is_renovated) {
                return false;
            }
            if (is_designers) {
                return false;
            }
            if (is_office) {
                return false;
            }
        }
        return true;
    }

    /**
     * The setters unbox their Boolean argument, so passing null throws NullPointerException.
     */
    public void setIs_customizable(Boolean value) {
        is_customizable = value;
    }

    public void setIs_designers(Boolean value) {
        is_designers = value;
    }

    public void setIs_office(Boolean value) {
        is_office = value;
    }

    public void setIs_renovated(Boolean value) {
        is_renovated = value;
    }

    public void setIs_tomos(Boolean value) {
        is_tomos = value;
    }
}
