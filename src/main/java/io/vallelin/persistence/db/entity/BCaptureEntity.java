/*
 * Holds one captured reading as a MAC address, string identifiers, a distance, a Bluetooth name,
 * two Long timestamps, a location flag, a layout name and an rssi value, and returns these through
 * the IBCapture getters. An instance is built either empty and filled by setters, or through one
 * of two positional constructors. Neither constructor assigns id, hasLocation or rssi, so those
 * keep 0, false and -90 until their setters run. Each field carries a c_2 annotation whose string
 * matches the field name, except for layoutName.
 */
package io.vallelin.persistence.db.entity;

import b.a.d.x.c_2;

import io.vallelin.persistence.model.IBCapture;

import java.io.Serializable;

public class BCaptureEntity implements IBCapture, Serializable {

    /**
     * Private and assigned by no constructor, so it reads 0 until setId is called.
     */
    @c_2("id")
    private int id;

    @c_2("mac_address")
    public String mac_address;

    @c_2("uuid")
    public String uuid;

    @c_2("major")
    public String major;

    @c_2("minor")
    public String minor;

    @c_2("mumm")
    public String mumm;

    @c_2("distance")
    public Double distance;

    @c_2("bluetooth_name")
    public String bluetooth_name;

    @c_2("locationTime")
    public Long locationTime;

    @c_2("scannedAt")
    public Long scannedAt;

    /**
     * Primitive, so it is false after either constructor; only setHasLocation or a direct write
     * changes it.
     */
    @c_2("hasLocation")
    public boolean hasLocation;

    /**
     * The annotation string is layout_name while the Java name is layoutName; the nine-argument
     * constructor leaves it null.
     */
    @c_2("layout_name")
    public String layoutName;

    /**
     * Starts at -90 in every instance because no constructor assigns it; setRssi can overwrite it
     * with any Integer, including null, which getRssi then returns unchanged.
     */
    @c_2("rssi")
    public Integer rssi = -90;

    public BCaptureEntity() { }

    /**
     * Copies nine values in parameter order; distance, locationTime and scannedAt are boxed, so
     * null can be passed for them.
     */
    public BCaptureEntity(String mac_address, String uuid, String major, String minor,
                          String mumm, Double distance, String bluetooth_name, Long locationTime,
                          Long scannedAt) {

        this.mac_address        = mac_address;
        this.uuid               = uuid;
        this.major              = major;
        this.minor              = minor;
        this.mumm               = mumm;
        this.distance           = distance;
        this.bluetooth_name     = bluetooth_name;
        this.locationTime       = locationTime;
        this.scannedAt          = scannedAt;

    }

    /**
     * Same as the nine-argument form plus layoutName; it repeats the assignments rather than
     * chaining through this(...), so a field added to one constructor must also be added to the
     * other.
     */
    public BCaptureEntity(String mac_address, String uuid, String major, String minor,
                          String mumm, Double distance, String bluetooth_name, Long locationTime,
                          Long scannedAt, String layoutName) {

        this.mac_address        = mac_address;
        this.uuid               = uuid;
        this.major              = major;
        this.minor              = minor;
        this.mumm               = mumm;
        this.distance           = distance;
        this.bluetooth_name     = bluetooth_name;
        this.locationTime       = locationTime;
        this.scannedAt          = scannedAt;
        this.layoutName         = layoutName;

    }

    @Override
    public String getBluetooth_name() { return bluetooth_name; }

    @Override
    public Double getDistance() { return distance; }

    @Override
    public int getId() { return id; }

    @Override
    public String getLayoutName() { return layoutName; }

    @Override
    public Long getLocationTime() { return locationTime; }

    @Override
    public String getMac_address() { return mac_address; }

    @Override
    public String getMajor() { return major; }

    @Override
    public String getMinor() { return minor; }

    @Override
    public String getMumm() { return mumm; }

    @Override
    public Integer getRssi() { return rssi; }

    @Override
    public Long getScannedAt() { return scannedAt; }

    @Override
    public String getUuid() { return uuid; }

    @Override
    public boolean isHasLocation() { return hasLocation; }

    public void setBluetooth_name(String bluetooth_name) { this.bluetooth_name = bluetooth_name; }

    public void setDistance(Double distance) { this.distance = distance; }

    public void setHasLocation(boolean hasLocation) { this.hasLocation = hasLocation; }

    public void setId(int id) { this.id = id; }

    public void setLayoutName(String layoutName) { this.layoutName = layoutName; }

    public void setLocationTime(Long locationTime) { this.locationTime = locationTime; }

    public void setMac_address(String mac_address) { this.mac_address = mac_address; }

    public void setMajor(String major) { this.major = major; }

    public void setMinor(String minor) { this.minor = minor; }

    public void setMumm(String mumm) { this.mumm = mumm; }

    public void setRssi(Integer rssi) { this.rssi = rssi; }

    public void setScannedAt(Long scannedAt) { this.scannedAt = scannedAt; }

    public void setUuid(String uuid) { this.uuid = uuid; }

    @Override
    public String toString() {
        // Lists every field including id, hasLocation and rssi; string fields are wrapped in
        // single quotes, so a null one prints as 'null'.
        return "BCaptureEntity{" +
                "id=" + id +
                ", mac_address='" + mac_address + '\'' +
                ", uuid='" + uuid + '\'' +
                ", major='" + major + '\'' +
                ", minor='" + minor + '\'' +
                ", mumm='" + mumm + '\'' +
                ", distance=" + distance +
                ", bluetooth_name='" + bluetooth_name + '\'' +
                ", locationTime=" + locationTime +
                ", scannedAt=" + scannedAt +
                ", hasLocation=" + hasLocation +
                ", layoutName='" + layoutName + '\'' +
                ", rssi=" + rssi +
                '}';
    }

}
