/*
 * JPA entity for table INV_Order, recording an amount of one item with its price, purchase-order
 * number and order date, plus the action ids that open and close it. item_id and action_id are
 * required. Like the other ids, they are plain indexed Long columns with no mapped relation to
 * Item or to an action entity.
 */
package com.talnoro.inventory.model;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;

import org.hibernate.annotations.Index;

/**
 * Order of an item. An order is open while action_off_id is null; completing it sets
 * action_off_id and completed.
 */
@Entity
@Table(name="INV_Order")
public class Order {

	@Column(name="item_id",nullable=false)
	@Index(name="IDX_Order_item")
	private Long item_id;

	/**
	 * Without a Column annotation this maps to a nullable column named after the field.
	 */
	private Long amount;

	/**
	 * Stored as numeric: the order statistics read sum(price) as BigDecimal.
	 */
	@Column(name="price",columnDefinition="numeric")
	private Float price;

	/**
	 * Indexed for lookup but nullable, so an order may have no purchase-order number.
	 */
	@Index(name="IDX_Order_ponumber")
	private String ponumber;

	/**
	 * Dates are kept as yyyy-MM-dd text and compared as text.
	 */
	@Index(name="IDX_Order_orderdate")
	private String orderdate;

	@Index(name="IDX_Order_completed")
	private String completed;

	@Column(name="action_id",nullable=false)
	@Index(name="IDX_Order_action")
	private Long action_id;

	@Column(name="action_off_id",nullable=true)
	@Index(name="IDX_Order_action_off")
	private Long action_off_id;

	/**
	 * The database assigns this on insert, so it stays null on an unsaved Order.
	 */
	@Id
	@GeneratedValue(strategy=GenerationType.IDENTITY)
	private Long order_id;

	public Long getItem_id() {
		return item_id;
	}

	public void setItem_id(Long item_id) {
		this.item_id = item_id;
	}

	public Long getAmount() {
		return amount;
	}

	public void setAmount(Long amount) {
		this.amount = amount;
	}

	/**
	 * A Float keeps only about seven significant digits, so a large or finely divided price can
	 * come back slightly rounded.
	 */
	public Float getPrice() {
		return price;
	}

	public void setPrice(Float price) {
		this.price = price;
	}

	public String getPonumber() {
		return ponumber;
	}

	public void setPonumber(String ponumber) {
		this.ponumber = ponumber;
	}

	public String getOrderdate() {
		return orderdate;
	}

	/**
	 * Months and days must be zero-padded for text comparison to follow date order: "09" sorts
	 * before "10" as text, but "9" would sort after it.
	 */
	public void setOrderdate(String orderdate) {
		this.orderdate = orderdate;
	}

	public String getCompleted() {
		return completed;
	}

	public void setCompleted(String completed) {
		this.completed = completed;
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

	public Long getOrder_id() {
		return order_id;
	}

	public void setOrder_id(Long order_id) {
		this.order_id = order_id;
	}

}
