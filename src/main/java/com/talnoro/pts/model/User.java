/*
 * User is a JPA entity mapped to USE_User that holds sign-in credentials (name and hashed
 * password) and profile text (screenname, email, phone, location). Like the other versioned tables
 * it carries a required action_id and a nullable action_off_id. The primary key is generated by
 * the database. Being Serializable, a copy of it can be kept in the HTTP session apart from the
 * persistence context.
 */
package com.talnoro.pts.model;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;

import org.hibernate.annotations.Index;

/**
 * Account that signs in. Login keeps the authenticated User in the HTTP session, hence
 * Serializable.
 */
@Entity
@Table(name = "USE_User")
public class User implements Serializable {

    /**
     * A fixed value means serialized sessions keep deserializing while it stays 1. Changing it
     * makes sessions stored with the old value fail to load.
     */
    private static final long serialVersionUID = 1L;

    /**
     * The sign-in name. authenticate looks it up together with the password.
     */
    @Column(name = "name", nullable = false)
    @Index(name = "IDX_User_name")
    private String name;
    /**
     * MD5 bytes of the password (Util.md5), stored as bytea.
     */
    @Column(name = "password")
    private byte[] password;
    /**
     * screenname has no column annotation, so it takes the default column name and may be null.
     */
    @Index(name = "IDX_User_screenname")
    private String screenname;
    private String email;
    private String phone;
    private String location;
    /**
     * Declared non-null, so a new user must be given an action id before it is persisted.
     */
    @Column(name = "action_id", nullable = false)
    @Index(name = "IDX_User_action")
    private Long action_id;
    @Column(name = "action_off_id", nullable = true)
    @Index(name = "IDX_User_action_off")
    private Long action_off_id;
    /**
     * The database assigns the id on insert; it is null before that.
     */
    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Long user_id;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public byte[] getPassword() {
        return password;
    }

    public void setPassword(byte[] password) {
        this.password = password;
    }

    public String getScreenname() {
        return screenname;
    }

    public void setScreenname(String screenname) {
        this.screenname = screenname;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public Long getAction_id() {
        return action_id;
    }

    public void setAction_id(Long action_id) {
        this.action_id = action_id;
    }

    public Long getAction_off_id() {
        return action_off_id;
    }

    public void setAction_off_id(Long action_off_id) {
        this.action_off_id = action_off_id;
    }

    public Long getUser_id() {
        return user_id;
    }

    public void setUser_id(Long user_id) {
        this.user_id = user_id;
    }
}
