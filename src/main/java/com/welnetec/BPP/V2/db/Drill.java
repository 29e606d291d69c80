/*
 * Plain entity for one row of the drill table. Its index is the Long primary key and may be null,
 * drillname holds the name, and locked is kept as a string.
 */
package com.welnetec.BPP.V2.db;

public class Drill {

    private Long index;
    private String drillname;
    private String locked;

    public Drill() {
    }

    public Long getIndex() {
        return index;
    }

    public void setIndex(Long index) {
        this.index = index;
    }

    public Drill(Long index, String drillname, String locked) {
        this.index = index;
        this.drillname = drillname;
        this.locked = locked;
    }

    public String getDrillname() {
        return drillname;
    }

    public void setDrillname(String drillname) {
        this.drillname = drillname;
    }

    public String getLocked() {
        return locked;
    }

    public void setLocked(String locked) {
        this.locked = locked;
    }

}
