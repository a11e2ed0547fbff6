/*
 * Empty bean; Grid carries it as its jsonReader option.
 */
package com.talnoro.jqGrid;

public class JsonReader {

}
