/*
 * Holds one attendance pair: an entry time and an exit time, each with a type string, plus an id.
 * All values are stored and returned as given.
 */
package com.branedex.ding.Model;

public class ReportTimeModel {
    String in_time;
    String out_time;
    String in_type;
    String out_type;
    long id;

    public ReportTimeModel() {

    }

    /**
     * id comes first among the parameters, though the field is declared last. The four Strings
     * follow in the order in-time, out-time, in-type, out-type.
     */
    public ReportTimeModel(long id, String in_time, String out_time, String in_type, String out_type) {
        this.in_time = in_time;
        this.out_time = out_time;
        this.in_type = in_type;
        this.out_type = out_type;
        this.id = id;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getEnterTime() {
        return in_time;
    }

    public void setEnterTime(String in_time) {
        this.in_time = in_time;
    }

    public String getExitTime() {
        return out_time;
    }

    public void setExitTime(String out_time) {
        this.out_time = out_time;
    }

    /**
     * Reads in_type; the accessor is spelled getEnterTypr, which matters when searching for
     * callers.
     */
    public String getEnterTypr() {
        return in_type;
    }

    public void setEnterTypr(String in_type) {
        this.in_type = in_type;
    }

    public String getExitType() {
        return out_type;
    }

    public void setExitType(String out_type) {
        this.out_type = out_type;
    }
}
