/*
 * A railway line with a code, name, rent count, its stations and a checked flag that starts false.
 */
package jp.garlarel.model;

import java.util.ArrayList;
import java.util.List;

public class Line {
    private String line_code;
    private String line_name;
    private int rent_count;
    private List<Stations.Station> stations = new ArrayList<>();
    private boolean is_checked = false;

    public boolean contains(String code){
        // A code belongs to this line when it starts with line_code; e.g. line code "11" contains
        // "11302" but not "1". A shorter code returns false before substring is called.
        if (code.length() < line_code.length()) return false;

        return code.substring(0,line_code.length()).equals(line_code);
    }

    public String getLine_code() {
        return line_code;
    }

    public String getLine_name() {
        return line_name;
    }

    public int getRent_count() {
        return rent_count;
    }

    public List<Stations.Station> getStations() {
        return stations;
    }

    public boolean is_checked() {
        return is_checked;
    }

    public void setIs_checked(boolean is_checked) {
        this.is_checked = is_checked;
    }

    public void setLine_code(String line_code) {
        this.line_code = line_code;
    }

    public void setLine_name(String line_name) {
        this.line_name = line_name;
    }

    public void setRent_count(int rent_count) {
        this.rent_count = rent_count;
    }

    public void setStations(ArrayList<Stations.Station> stations) {
        this.stations = stations;
    }
}
