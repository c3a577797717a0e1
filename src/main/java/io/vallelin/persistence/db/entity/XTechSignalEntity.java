/*
 * Holds one signal reading, made of an id, MAC, name, strength, technology label, two timestamps
 * and an optional scan record string, and exposes it through IXTechSignal getters. The fields are
 * public and have plain setters; only setRssi alters its input.
 */
package io.vallelin.persistence.db.entity;

import b.a.d.x.c_2;

import io.vallelin.persistence.model.IXTechSignal;

public class XTechSignalEntity implements IXTechSignal {

    @c_2("id")
    public int id;

    @c_2("loc_at")
    public Long loc_at;

    @c_2("mac")
    public String mac;

    @c_2("name")
    public String name;

    @c_2("rssi")
    public Integer rssi;

    @c_2("tech")
    public String tech;

    @c_2("time")
    public Long time;

    /**
     * Explicitly null by default and left out of toString.
     */
    @c_2("scan_record")
    public String scan_record = null;

    @Override
    public int getId() { return id; }

    public Long getLoc_at() { return loc_at; }

    @Override
    public String getMac() { return mac; }

    @Override
    public String getName() { return name; }

    @Override
    public Integer getRssi() { return rssi; }

    @Override
    public String getScanRecord() { return scan_record; }

    @Override
    public String getTech() { return tech; }

    @Override
    public Long getTime() { return time; }

    public void setId(int id) { this.id = id; }

    public void setLoc_at(Long loc_at) { this.loc_at = loc_at; }

    public void setMac(String mac) { this.mac = mac; }

    public void setName(String name) { this.name = name; }

    // A reading of 0 is treated as missing and replaced by -90
    public void setRssi(Integer newRssi) {
        // Comparing an Integer with 0 unboxes it, so a null argument throws NullPointerException;
        // any non-zero value such as -70 is stored as is.
        this.rssi = newRssi == 0 ? -90 : newRssi;
    }

    public void setScan_record(String scan_record) { this.scan_record = scan_record; }

    public void setTech(String tech) { this.tech = tech; }

    public void setTime(Long time) { this.time = time; }

    @Override
    public String toString() {
        // Prints id, mac, name, time, tech, rssi and loc_at, in that order; scan_record is
        // omitted.
        return "XTechSignalEntity{" +
                "id=" + id +
                ", mac='" + mac + '\'' +
                ", name='" + name + '\'' +
                ", time=" + time +
                ", tech='" + tech + '\'' +
                ", rssi=" + rssi +
                ", loc_at=" + loc_at +
                '}';
    }

}
