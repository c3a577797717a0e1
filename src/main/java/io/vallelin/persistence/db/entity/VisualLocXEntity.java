/*
 * Holds one location record with the same position, accuracy, timing and network fields as
 * LocXEntity, but carries its signals as a list of XTechSignalEntity instead of a string. The
 * constructor sets sentinels like LocXEntity's, except that net, ipv4 and ipv6 start as null
 * rather than "-1", and the signal list is left null. It defines no compareTo or toString, so it
 * has no natural ordering, and printing uses Object's default form.
 */
package io.vallelin.persistence.db.entity;

import b.a.d.x.c_2;

import io.vallelin.persistence.model.IVisualLocX;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

public class VisualLocXEntity implements IVisualLocX, Serializable {

    /**
     * Private and 0 until setId is called.
     */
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

    /**
     * The annotation string is tech_signals_gzipped_base64_string although the field is a list of
     * objects; no constructor or setter here assigns it, so it stays null until written directly.
     */
    @c_2("tech_signals_gzipped_base64_string")
    public List<XTechSignalEntity> tech_signals;


    public VisualLocXEntity() {

        this.lat = -1D;
        this.lng = -1D;
        this.alt = -1D;
        this.horz_acc = -1F;
        this.vert_acc = -1F;
        this.hdng = -1F;
        this.speed = -1F;
        this.loc_at = -1L;
        this.capt_at = -1L;
        // Unlike in LocXEntity, net, ipv4 and ipv6 default to null here, so readers of these
        // fields must handle null.
        this.net = null;
        this.bat = -1;
        this.bgrnd = true;
        this.ipv4 = null;
        this.ipv6 = null;
        this.provider = "-1";
        this.wifi_ssid = "-1";
        this.wifi_bssid = "-1";
        // Creation time in milliseconds since the epoch, while the numeric fields above start at
        // -1.
        this.createdAt = new Date().getTime();
        this.nstat = -1;
        this.fix = "-1";
        this.age = -1L;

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

    public void setVert_acc(Float vert_acc) { this.vert_acc = vert_acc; }

    public void setWifi_bssid(String wifi_bssid) { this.wifi_bssid = wifi_bssid; }

    public void setWifi_ssid(String wifi_ssid) { this.wifi_ssid = wifi_ssid; }

}
