package com.welnetec.BPP.V2.db;

import java.io.Serializable;

/**
 * Serializable so a plan can be put in an Intent or Bundle. Index is the primary key of the
 * "practiceplan" table. Drills and start are stored as plain text.
 */
public class PracticePlan implements Serializable {

    private Long index;
    private String planname;
    private String drills;
    private String start;

    public PracticePlan() {
    }

    public PracticePlan(Long index, String planname, String drills, String start) {
        this.index = index;
        this.planname = planname;
        this.drills = drills;
        this.start = start;
    }

    public Long getIndex() {
        return index;
    }

    public void setIndex(Long index) {
        this.index = index;
    }

    public String getPlanname() {
        return planname;
    }

    public void setPlanname(String name) {
        this.planname = name;
    }

    public String getDrills() {
        return drills;
    }

    public void setDrills(String drills) {
        this.drills = drills;
    }

    public String getStart() {
        return start;
    }

    public void setStart(String start) {
        this.start = start;
    }

}
