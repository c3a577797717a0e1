/*
 * Holds one known identifier triple (uuid, major, minor) with two flags, an update time, and a
 * position kept as latitude and longitude strings, and exposes the triple through IBcnKnown
 * getters. The eight-argument constructor delegates to the five-argument one and then fills the
 * remaining three fields.
 */
package io.vallelin.persistence.db.entity;

import b.a.d.x.c_2;

import io.vallelin.persistence.model.IBcnKnown;

import java.io.Serializable;

public class BcnKnownEntity implements IBcnKnown, Serializable {

    /**
     * Private and set only by setId, so it is 0 on any freshly built instance.
     */
    @c_2("id")
    private int id;

    @c_2("uuid")
    public String uuid;

    @c_2("major")
    public String major;

    @c_2("minor")
    public String minor;


    @c_2("isLocal")
    public boolean isLocal;

    @c_2("hasThree")
    public boolean hasThree;

    /**
     * Primitive long, so it is 0 when the five-argument constructor is used.
     */
    @c_2("updatedAt")
    public long updatedAt;

    /**
     * Coordinates are kept as strings, not numbers; both stay null unless the eight-argument
     * constructor or a direct write sets them.
     */
    @c_2("device_lat")
    public String device_lat;

    @c_2("device_lng")
    public String device_lng;

    public BcnKnownEntity() { }

    public BcnKnownEntity(String uuid, String major, String minor, boolean isLocal, boolean hasThree) {

        this.uuid = uuid;
        this.major = major;
        this.minor = minor;
        this.isLocal = isLocal;
        this.hasThree = hasThree;

    }

    public BcnKnownEntity(String uuid, String major, String minor, boolean isLocal, boolean hasThree,
                              long updatedAt, String device_lat, String device_lng) {

        this(uuid, major, minor, isLocal, hasThree);
        this.updatedAt = updatedAt;
        this.device_lat = device_lat;
        this.device_lng = device_lng;

    }

    public int getId() { return id; }

    @Override
    public String getMajor() { return major; }

    @Override
    public String getMinor() { return minor; }

    @Override
    public String getUuid() { return uuid; }

    public void setId(int id) { this.id = id; }

    @Override
    public String toString() {
        return "BcnKnownEntity{" +
                "id=" + id +
                ", uuid='" + uuid + '\'' +
                ", major='" + major + '\'' +
                ", minor='" + minor + '\'' +
                ", isLocal=" + isLocal +
                ", hasThree=" + hasThree +
                ", updatedAt=" + updatedAt +
                ", device_lat='" + device_lat + '\'' +
                ", device_lng='" + device_lng + '\'' +
                '}';
    }

}
