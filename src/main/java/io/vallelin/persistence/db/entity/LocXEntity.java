/*
 * Holds one location record with coordinates, accuracy, heading, speed, two Long timestamps, and
 * network, battery, address and Wi-Fi details, plus a signal string and its count. The no-argument
 * constructor fills the positional and network fields with -1 or the string "-1" and stamps
 * createdAt with the current time, so those fields read as sentinels rather than null until a
 * setter changes them. compareTo orders records by loc_at, newest first. The two techSignals
 * checks report whether the signal string is present.
 */
package io.vallelin.persistence.db.entity;

import b.a.d.x.c_2;

import io.vallelin.persistence.model.ILocX;

import java.io.Serializable;
import java.util.Date;

public class LocXEntity implements ILocX, Serializable, Comparable<LocXEntity> {

    @c_2("id")
    private int id;

    @c_2("lat")
    public Double lat;

    @c_2("lng")
    public Double lng;

    @c_2("alt")
    public Double alt;

    @c_2("horz_acc")
    public Float horz_acc;

    @c_2("vert_acc")
    public Float vert_acc;

    @c_2("hdng")
    public Float hdng;

    @c_2("speed")
    public Float speed;

    @c_2("loc_at")
    public Long loc_at;

    @c_2("capt_at")
    public Long capt_at;

    @c_2("net")
    public String net;

    @c_2("bat")
    public Integer bat;

    @c_2("source")
    public String source;

    @c_2("bgrnd")
    public Boolean bgrnd;

    @c_2("ipv4")
    public String ipv4;

    @c_2("ipv6")
    public String ipv6;

    @c_2("provider")
    public String provider;

    @c_2("wifi_ssid")
    public String wifi_ssid;

    @c_2("wifi_bssid")
    public String wifi_bssid;

    @c_2("createdAt")
    public Long createdAt;
    
    @c_2("nstat")
    public Integer nstat;
    
    @c_2("fix")
    public String fix;
    
    @c_2("age")
    public Long age;

    @c_2("all_tech_signals_sent")
    public boolean all_tech_signals_sent;

    @c_2("tech_signals_gzipped")
    public String tech_signals_gzipped;

    /**
     * The annotation string is tech_signals, not the Java name; setTechSignals assigns this field
     * together with tech_signals_count.
     */
    @c_2("tech_signals")
    public String tech_signals_gzipped_base64_string;

    @c_2("tech_signals_count")
    public int tech_signals_count;

    public LocXEntity() {

        // Numeric fields get -1 and text fields the string "-1", so -1 marks a value that was
        // never set, in place of null.
        this.lat = -1D;
        this.lng = -1D;
        this.alt = -1D;
        this.horz_acc = -1F;
        this.vert_acc = -1F;
        this.hdng = -1F;
        this.speed = -1F;
        this.loc_at = -1L;
        this.capt_at = -1L;
        this.net = "-1";
        this.bat = -1;
        // source and bgrnd start as "default" and true, not as -1 like the fields around them.
        this.source = "default";
        this.bgrnd = true;
        this.ipv4 = "-1";
        this.ipv6 = "-1";
        this.provider = "-1";
        this.wifi_ssid = "-1";
        this.wifi_bssid = "-1";
        // Milliseconds since the epoch at construction time; setCreatedAt replaces it.
        this.createdAt = new Date().getTime();
        this.nstat = -1;
        this.fix = "-1";
        this.age = -1L;
        // With no signal string, the record starts marked as having all signals sent, with a count
        // of 0.
        this.all_tech_signals_sent = true;
        this.tech_signals_gzipped_base64_string = null;
        this.tech_signals_count = 0;

    }

    /**
     * Reverses the natural order by comparing the argument's loc_at with this one's, so sorting
     * puts the newest first. With this.loc_at 100 and the other 200, the result is
     * 200.compareTo(100), which is positive, so this record sorts after. Both loc_at values must
     * be non-null; the constructor's -1 satisfies that unless setLoc_at(null) was called.
     */
    @Override
    public int compareTo(LocXEntity locXBtoList) {
        return locXBtoList.loc_at.compareTo(loc_at);
    }

    @Override
    public Long getCapt_at() { return capt_at; }

    @Override
    public int getId() { return id; }

    @Override
    public Double getLat() { return lat; }

    @Override
    public Double getLng() { return lng; }

    @Override
    public Long getLoc_at() { return loc_at; }

    public void setAlt(Double alt) { this.alt = alt; }

    public void setBat(Integer bat) { this.bat = bat; }

    public void setBgrnd(Boolean bgrnd) { this.bgrnd = bgrnd; }

    public void setCapt_at(Long capt_at) { this.capt_at = capt_at; }

    public void setCreatedAt(Long createdAt) { this.createdAt = createdAt; }

    public void setHdng(Float hdng) { this.hdng = hdng; }

    public void setHorz_acc(Float horz_acc) { this.horz_acc = horz_acc; }

    public void setId(int id) { this.id = id; }

    public void setIpv4(String ipv4) { this.ipv4 = ipv4; }

    public void setIpv6(String ipv6) { this.ipv6 = ipv6; }

    public void setLat(Double lat) { this.lat = lat; }

    public void setLng(Double lng) { this.lng = lng; }

    public void setLoc_at(Long loc_at) { this.loc_at = loc_at; }

    public void setNet(String net) { this.net = net; }

    public void setProvider(String provider) { this.provider = provider; }

    public void setSpeed(Float speed) { this.speed = speed; }

    /**
     * Sets the signal string and its count in one call so the two stay paired; neither value is
     * checked.
     */
    public void setTechSignals(String xTechSignals_gzippedToBase64, int xTechSignals_totalToSend) {

        tech_signals_gzipped_base64_string = xTechSignals_gzippedToBase64;
        tech_signals_count = xTechSignals_totalToSend;

    }

    public void setVert_acc(Float vert_acc) { this.vert_acc = vert_acc; }

    public void setWifi_bssid(String wifi_bssid) { this.wifi_bssid = wifi_bssid; }

    public void setWifi_ssid(String wifi_ssid) { this.wifi_ssid = wifi_ssid; }

    /**
     * Exact negation of techSignalsNullOrEmpty below: true only for a non-null, non-empty string.
     */
    public boolean techSignalsNotNullNorEmpty() {
        return tech_signals_gzipped_base64_string != null && !tech_signals_gzipped_base64_string.isEmpty();
    }

    public boolean techSignalsNullOrEmpty() {
        return tech_signals_gzipped_base64_string == null || tech_signals_gzipped_base64_string.isEmpty();
    }

    @Override
    public String toString() {
        // Prints every field, including both signal strings and createdAt, in declaration order.
        return "LocXEntity{" +
                "id=" + id +
                ", lat=" + lat +
                ", lng=" + lng +
                ", alt=" + alt +
                ", horz_acc=" + horz_acc +
                ", vert_acc=" + vert_acc +
                ", hdng=" + hdng +
                ", speed=" + speed +
                ", loc_at=" + loc_at +
                ", capt_at=" + capt_at +
                ", net='" + net + '\'' +
                ", bat=" + bat +
                ", source='" + source + '\'' +
                ", bgrnd=" + bgrnd +
                ", ipv4='" + ipv4 + '\'' +
                ", ipv6='" + ipv6 + '\'' +
                ", provider='" + provider + '\'' +
                ", wifi_ssid='" + wifi_ssid + '\'' +
                ", wifi_bssid='" + wifi_bssid + '\'' +
                ", createdAt=" + createdAt +
                ", nstat=" + nstat +
                ", fix='" + fix + '\'' +
                ", age=" + age +
                ", all_tech_signals_sent=" + all_tech_signals_sent +
                ", tech_signals_gzipped='" + tech_signals_gzipped + '\'' +
                ", tech_signals_gzipped_base64_string='" + tech_signals_gzipped_base64_string + '\'' +
                ", tech_signals_count=" + tech_signals_count +
                '}';
    }

}
