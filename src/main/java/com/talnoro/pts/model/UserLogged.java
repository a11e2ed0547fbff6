/*
 * UserLogged is a JPA entity mapped to USE_UserLogged that records a single sign-in. It holds the
 * signing user's id, the host text and the time. cdate is filled in when the object is
 * constructed, so creating it at sign-in time is what makes the stored time correct.
 */
package com.talnoro.pts.model;

import java.util.Date;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;

import org.hibernate.annotations.Index;

/**
 * One sign-in: who, from which host, and when. Login's trial clock counts from min(cdate).
 */
@Entity
@Table(name = "USE_UserLogged")
public class UserLogged {

    /**
     * A plain id with no JPA relationship, so nothing here checks that the User exists or cascades
     * to it. The column is declared non-null.
     */
    @Column(name = "user_id", nullable = false)
    @Index(name = "IDX_UserLogged_user")
    private Long user_id;
    /**
     * No column annotation, so host may be null.
     */
    private String host;
    /**
     * Set when the object is created, so it holds the sign-in time.
     */
    @Temporal(TemporalType.TIMESTAMP)
    @Column(name = "cdate", nullable = false)
    @Index(name = "IDX_UserLogged_cdate")
    private Date cdate = new Date();
    /**
     * Generated by the database on insert.
     */
    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Long userlogged_id;

    public Long getUser_id() {
        return user_id;
    }

    public void setUser_id(Long user_id) {
        this.user_id = user_id;
    }

    public String getHost() {
        return host;
    }

    public void setHost(String host) {
        this.host = host;
    }

    public Date getCdate() {
        return cdate;
    }

    public void setCdate(Date cdate) {
        this.cdate = cdate;
    }

    public Long getUserlogged_id() {
        return userlogged_id;
    }

    public void setUserlogged_id(Long userlogged_id) {
        this.userlogged_id = userlogged_id;
    }
}
