/*
 * Three boolean flags record which building kinds are selected. getChosenJa, getQuery and getValue
 * each test the flags in the fixed order mansion, apartment, house. From those flags they build
 * Japanese labels, a "&building_type=" URL parameter, or the bare "-"-joined value. setType turns
 * on the one flag whose token matches.
 */
package jp.garlarel.data;

import java.io.Serializable;
import java.util.ArrayList;

import jp.garlarel.util.ListUtils;

public class BuildType implements Serializable, Cloneable {

    /**
     * The flags are boxed Booleans that the if checks unbox, so the setters must not be given
     * null.
     */
    private Boolean mansion = false;
    private Boolean apartment = false;
    private Boolean house = false;

    /**
     * A shallow copy is enough because the three fields hold immutable Boolean values.
     */
    @Override
    public BuildType clone() {
        BuildType clone = null;

        try {
            clone = (BuildType) super.clone();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return clone;
    }

    public Boolean getApartment() {
        return apartment;
    }

    public String getChosenJa(String symbol) {

        ArrayList<String> ja = new ArrayList<String>();

        if (mansion){
            ja.add("マンション");
        }
        if (apartment){
            ja.add("アパート");
        }
        if (house){
            ja.add("戸建て 他");
        }

        String result = "";
        if (ja.size() > 0) {
            result += ListUtils.join(symbol, ja);
        }

        return result;
    }

    public Boolean getHouse() {
        return house;
    }

    public Boolean getMansion() {
        return mansion;
    }

    /**
     * Example: mansion and house set give "&building_type=mansion-house"; with no flag set the
     * result is "", so callers can append it unconditionally.
     */
    public String getQuery() {

        ArrayList<String> StringList = new ArrayList<String>();
        String query = "";

        if (mansion){
            StringList.add("mansion");
        }
        if (apartment){
            StringList.add("apartment");
        }
        if (house){
            StringList.add("house");
        }

        if (StringList.size() > 0) {
            query += "&building_type=" + ListUtils.join("-", StringList);
        }

        return query;
    }

    public String getValue() {

        ArrayList<String> types = new ArrayList<>();

        if (mansion){
            types.add("mansion");
        }
        if (apartment){
            types.add("apartment");
        }
        if (house){
            types.add("house");
        }

        String result = "";

        if (types.size() > 0) {
            result += ListUtils.join("-", types);
        }

        return result;
    }


    public void setApartment(Boolean bool) {

        this.apartment = bool;

    }

    public void setHouse(Boolean bool) {

        this.house = bool;
    }

    public void setMansion(Boolean bool) {

        this.mansion = bool;
    }

    /**
     * Only turns a flag on, never off; an unknown token changes nothing, and a null query throws
     * on equals.
     */
    public void setType(String query) {

        if (query.equals("mansion")){
            mansion = true;
        } else if (query.equals("apartment")){
            apartment = true;
        } else if (query.equals("house")){
            house = true;
        }

    }

}
