/*
 * A railway line code and its stations, each station with a code, a name, a rent count and a
 * checked flag. The list starts empty, so getStations never returns null unless setStations is
 * given null.
 */
package jp.garlarel.model;

import java.util.ArrayList;

/**
 * 駅
 */
public class Stations {
    private String line_code;
    private ArrayList<Station> stations = new ArrayList<>();

    public String getLine_code() {
        return line_code;
    }

    public ArrayList<Station> getStations() {
        return stations;
    }

    public void setLine_code(String line_code) {
        this.line_code = line_code;
    }

    public void setStations(ArrayList<Station> stations) {
        this.stations = stations;
    }

    /**
     * One station entry. Its checked state lets the station list double as a selection model.
     */
    public static class Station {
        /**
         * A boxed Boolean that starts false, so getIs_checked gives false unless it is set,
         * including set to null.
         */
        private Boolean is_checked = false;
        private int rent_count;
        private String station_code;
        private String station_name;

        public Boolean getIs_checked() {
            return is_checked;
        }

        public int getRent_count() {
            return rent_count;
        }

        public String getStation_code() {
            return station_code;
        }

        public String getStation_name() {
            return station_name;
        }

        public void setIs_checked(Boolean is_checked) {
            this.is_checked = is_checked;
        }

        /**
         * Number of rents counted for the station, 0 unless it is set.
         */
        public void setRent_count(int rent_count) {
            this.rent_count = rent_count;
        }

        public void setStation_code(String station_code) {
            this.station_code = station_code;
        }

        public void setStation_name(String station_name) {
            this.station_name = station_name;
        }
    }
}
