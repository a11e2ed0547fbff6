package com.talnoro.pts.model;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;

/**
 * Account category of a user in a division (1 administrator, 2 user). The entity name differs
 * from the simple class name because com.talnoro.inventory.model.Category already holds the
 * name "Category"; queries reach this one as com.talnoro.pts.model.Category or UserCategory.
 */
@Entity(name = "UserCategory")
@Table(name = "USE_Category")
public class Category {

    @Column(name = "name", nullable = false)
    private String name;
    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Long category_id;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Long getCategory_id() {
        return category_id;
    }

    public void setCategory_id(Long category_id) {
        this.category_id = category_id;
    }
}
