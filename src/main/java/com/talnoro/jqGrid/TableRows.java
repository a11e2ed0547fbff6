/*
 * Empty bean with no fields or methods.
 */
package com.talnoro.jqGrid;

public class TableRows {

}
