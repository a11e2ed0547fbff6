/*
 * Base class for actions. It shares the Struts session map through typed views and turns request
 * parameters whose names start with a prefix into NameValue lists or maps. Getters for laboratory,
 * category, level, task, menu page and days left read the session when the key is present.
 * Otherwise they return the field's last value, so a field keeps what the last setter or read
 * left. Setters write both the session and the field. setSession must run before any session
 * accessor.
 */
package com.talnoro.base;

import com.talnoro.pts.model.Division;
import com.talnoro.pts.model.User;
import com.talnoro.use.mapping.NameValue;
import com.opensymphony.xwork2.ActionContext;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.apache.struts2.ServletActionContext;
import org.apache.struts2.interceptor.SessionAware;

public class Base implements UserAware, SessionAware {
	
	/**
	 * Trims trailing zeros after the decimal point, and the point itself when nothing follows it.
	 * For example "12.500" gives "12.5", "12.000" gives "12", and "1200" has no dot and comes back
	 * unchanged.
	 */
	public String decimalValue(String s) {
		if (s.indexOf('.')<0)
			return s;
		// Scanning from the end, the first non-zero digit or the dot decides where the string is
		// cut.
		for(int i=s.length()-1;i>=0;i--) {
			if (s.charAt(i)=='.')
				return s.substring(0, i);
			
			if (s.charAt(i)!='0')
				return s.substring(0, i+1);
		}
		return s;
	}

	/**
	 * Returns the text unchanged if it parses as a long, otherwise null. For example "12" stays
	 * "12", while "12a" or a number too large for a long gives null.
	 */
	public String checkLongValue(String value) {
		if (value!=null) {
			try {
				Long.valueOf(value);
			} catch (Exception e) {
				value = null;
			}
		}
		return value;
	}
	
	/**************************************
	 * attributes values
	 **************************************/
	private void makeValue(List<NameValue> values, String key, String val) {
		// The key must be numeric; a non-numeric parameter suffix throws NumberFormatException
		// here.
		NameValue nv = new NameValue();
		nv.setName_id(Long.valueOf(key));
		nv.setValue(val);
		values.add(nv);
	}

	private void makeNameValue(List<NameValue> values, String key, String val) {
		NameValue nv = new NameValue();
		nv.setName(key);
		nv.setValue(val);
		values.add(nv);
	}

	/**
	 * Keyed by id, so a repeated id replaces the earlier entry.
	 */
	private void makeValue(Map<Long, NameValue> values, Long key, String val) {
		NameValue nv = new NameValue();
		nv.setName_id(key);
		nv.setValue(val);
		values.put(key, nv);
	}
	
	/**
	 * Each parameter whose name is longer than the prefix and starts with it adds one entry: the
	 * suffix is the id and the first value is the value. With prefix "attr_", "attr_12"=["red"]
	 * gives id 12 and "red". A parameter named exactly the prefix is skipped.
	 */
	public void makeValues(List<NameValue> values, String prefix) {
		Map<?, ?> parameters = ActionContext.getContext().getParameters();
		Iterator<?> iter = parameters.entrySet().iterator();
		while (iter.hasNext()) {
			Map.Entry<?, ?> entry = (Map.Entry<?, ?>)iter.next();
			String key = (String)entry.getKey();
			String[] vals = (String[])entry.getValue();
			if (key.length()>prefix.length() && 
			    key.substring(0, prefix.length()).equals(prefix))
				makeValue(values, key.substring(prefix.length()), vals[0]);
		}
	}

	/**
	 * Same selection as makeValues, but the suffix is kept as a text name instead of being parsed
	 * as an id.
	 */
	public void makeNameValues(List<NameValue> values, String prefix) {
		Map<?, ?> parameters = ActionContext.getContext().getParameters();
		Iterator<?> iter = parameters.entrySet().iterator();
		while (iter.hasNext()) {
			Map.Entry<?, ?> entry = (Map.Entry<?, ?>)iter.next();
			String key = (String)entry.getKey();
			String[] vals = (String[])entry.getValue();
			if (key.length()>prefix.length() && 
			    key.substring(0, prefix.length()).equals(prefix))
				makeNameValue(values, key.substring(prefix.length()), vals[0]);
		}
	}

	/**
	 * Entries go through a TreeMap first, so the list comes out in ascending numeric id order:
	 * suffixes 10 and 2 give 2, then 10.
	 */
	public void makeLocations(List<NameValue> values, String prefix) {
		Map<Long, NameValue> save = new TreeMap<Long, NameValue>();
		Map<?, ?> parameters = ActionContext.getContext().getParameters();
		Iterator<?> iter = parameters.entrySet().iterator();
		while (iter.hasNext()) {
			Map.Entry<?, ?> entry = (Map.Entry<?, ?>)iter.next();
			String key = (String)entry.getKey();
			String[] vals = (String[])entry.getValue();
			if (key.length()>prefix.length() && 
			    key.substring(0, prefix.length()).equals(prefix))
				makeValue(save, Long.valueOf(key.substring(prefix.length())), vals[0]);
		}
		Iterator<Map.Entry<Long, NameValue>> it = save.entrySet().iterator();
		while (it.hasNext()) {
			Map.Entry<Long, NameValue> entry = it.next();
			values.add(entry.getValue());
		}
	}

	/**
	 * Every value of a multi-valued parameter is kept, joined by tabs: ["a","b"] gives "a\tb".
	 * Entries whose value is not a String array are ignored.
	 */
	public void makeValuesMap(List<NameValue> values, String prefix) {
		Map<?, ?> parameters = ActionContext.getContext().getParameters();
		Iterator<?> iter = parameters.entrySet().iterator();
		while (iter.hasNext()) {
			Map.Entry<?, ?> entry = (Map.Entry<?, ?>)iter.next();
			String key = (String)entry.getKey();
			if (entry.getValue() instanceof String[]) {
				String[] vals = (String[])entry.getValue();
				StringBuilder save = new StringBuilder();
				boolean next = false;
				for(String val : vals) {
					// A tab goes only between values, never before the first.
					if (next) save = save.append("\t");
					next = true;
					save = save.append(val);
				}
				if (key.length()>prefix.length() && 
				    key.substring(0, prefix.length()).equals(prefix))
					makeValue(values, key.substring(prefix.length()), save.toString());
			}
		}
	}
	/**
	 * Same tab joining as makeValuesMap, with the suffix kept as a text name.
	 */
	public void makeNameValuesMap(List<NameValue> values, String prefix) {
		Map<?, ?> parameters = ActionContext.getContext().getParameters();
		Iterator<?> iter = parameters.entrySet().iterator();
		while (iter.hasNext()) {
			Map.Entry<?, ?> entry = (Map.Entry<?, ?>)iter.next();
			String key = (String)entry.getKey();
			if (entry.getValue() instanceof String[]) {
				String[] vals = (String[])entry.getValue();
				StringBuilder save = new StringBuilder();
				boolean next = false;
				for(String val : vals) {
					if (next) save = save.append("\t");
					next = true;
					save = save.append(val);
				}
				if (key.length()>prefix.length() && 
				    key.substring(0, prefix.length()).equals(prefix))
					makeNameValue(values, key.substring(prefix.length()), save.toString());
			}
		}
	}

	/**
	 * Key and value are swapped: the parameter's value becomes the map key and the suffix becomes
	 * the map value. So "sel_7"=["3"] maps 3 to 7, and two parameters with the same value keep
	 * only the last one.
	 */
	public void makeValuesSelected(Map<Long, Long> values, String prefix) {
		Map<?, ?> parameters = ActionContext.getContext().getParameters();
		Iterator<?> iter = parameters.entrySet().iterator();
		while (iter.hasNext()) {
			Map.Entry<?, ?> entry = (Map.Entry<?, ?>)iter.next();
			String key = (String)entry.getKey();
			String[] vals = (String[])entry.getValue();
			if (key.length()>prefix.length() && 
			    key.substring(0, prefix.length()).equals(prefix))
				values.put(Long.valueOf(vals[0]), Long.valueOf(key.substring(prefix.length())));
		}
	}

	/**
	 * Maps the numeric suffix to the parameter's first value; "n_5"=["x"] gives 5 to "x".
	 */
	public void makeNameValuesSelected(Map<Long, String> values, String prefix) {
		Map<?, ?> parameters = ActionContext.getContext().getParameters();
		Iterator<?> iter = parameters.entrySet().iterator();
		while (iter.hasNext()) {
			Map.Entry<?, ?> entry = (Map.Entry<?, ?>)iter.next();
			String key = (String)entry.getKey();
			String[] vals = (String[])entry.getValue();
			if (key.length()>prefix.length() && 
			    key.substring(0, prefix.length()).equals(prefix))
				values.put(Long.valueOf(key.substring(prefix.length())), vals[0]);
		}
	}

	/**
	 * Builds a two-level map from suffixes split on "_". With prefix "p_", "p_row3_col2"=["v"]
	 * sets values["row3"]["col2"] to "v". Suffixes that do not split into exactly two parts are
	 * ignored.
	 */
	public void makeParameterNameValues(Map<String, Map<String, String>> values, String prefix) {
		Map<?, ?> parameters = ActionContext.getContext().getParameters();
		Iterator<?> iter = parameters.entrySet().iterator();
		while (iter.hasNext()) {
			Map.Entry<?, ?> entry = (Map.Entry<?, ?>)iter.next();
			String key = (String)entry.getKey();
			String[] vals = (String[])entry.getValue();
			if (key.length()>prefix.length() && 
			    key.substring(0, prefix.length()).equals(prefix)) {
				String[] parts = key.substring(prefix.length()).split("_");
				if (parts.length==2) {
					Map<String, String> submap = values.get(parts[0]);
					if (submap == null) {
						// Inner maps are TreeMaps, so the second-level names iterate in sorted
						// order.
						submap = new TreeMap<String, String>();
						values.put(parts[0], submap);
					}
					submap.put(parts[1], vals[0]);
				}
			}
		}
	}
	
	/**
	 * Collects every value of each matching parameter as a long. Unlike the other methods it uses
	 * >=, so a parameter named exactly the prefix is included. For example "ids"=["4","","9"]
	 * gives 4 and 9. Empty strings are skipped, and other non-numeric text throws
	 * NumberFormatException.
	 */
	public void makeLongValues(List<Long> values, String prefix) {
		Map<?, ?> parameters = ActionContext.getContext().getParameters();
		Iterator<?> iter = parameters.entrySet().iterator();
		while (iter.hasNext()) {
			Map.Entry<?, ?> entry = (Map.Entry<?, ?>)iter.next();
			String key = (String)entry.getKey();
			String[] vals = (String[])entry.getValue();
			if (key.length()>=prefix.length() && 
			    key.substring(0, prefix.length()).equals(prefix)) {
				for(String valStr : vals) {
					if (!valStr.equals("")) {
						Long v = Long.valueOf(valStr);
						values.add(v);
					}
				}
			}
				
		}
	}
	
	/********************************************************
	 * Comma-separated long values of the parameters with the given prefix
	 *******************************************************/
	public StringBuilder makeLongArray(String prefix) {	  
		// For the values 4 and 9 the result is "4,9"; with no matching parameters it stays empty.
		List<Long> tmp = new ArrayList<Long>();
		this.makeLongValues(tmp, prefix);
		StringBuilder result = new StringBuilder();
		for(Long v : tmp) {
			if (result.length()>0)
				result.append(",");
			result.append(v);
		}
		return result;
	}

	/*******************************************************
	 * Number of grid pages that hold the records, rows to a page
	 *******************************************************/
	protected static long pageCount(long records, long rows) {
		// Ceiling division: 45 records at 20 rows gives 2 + 1 = 3 pages, and 40 gives 2. A rows
		// value of zero throws ArithmeticException.
		return records / rows + (records % rows == 0 ? 0 : 1);
	}
	
	/**
	 * Stored only in the session; there is no backing field.
	 */
	public void setResearch(Division division) {
		this.getDivisionSession().put(Constants.Research, division);
	}
	
	/**
	 * The key is checked through the string view, which is the same map as the division view.
	 */
	public Division getResearch() {
		if (this.getStringSession().containsKey(Constants.Research)) 
			return this.getDivisionSession().get(Constants.Research);
		else
			return null;
	}

	public Long getResearchId() {
		if (this.getStringSession().containsKey(Constants.Research)) 
			return this.getDivisionSession().get(Constants.Research).getDivision_id();
		else
			return null;
	}
	
	/**
	 * Defaults to 0 until the session holds the key or the setter runs.
	 */
	public Long userLaboratory = 0L;
	public Long getUserLaboratory() {
		if (this.getStringSession().containsKey(Constants.UserLaboratory))
			userLaboratory = this.getLongSession().get(Constants.UserLaboratory);		
		return userLaboratory;
	}

	public void setUserLaboratory(Long userLaboratory) {
		this.getLongSession().put(Constants.UserLaboratory, userLaboratory);
		this.userLaboratory = userLaboratory;
	}
	
	private Long userCategory = 0L;
	public Long getUserCategory() {
		if (this.getStringSession().containsKey(Constants.UserCategory))
			userCategory = this.getLongSession().get(Constants.UserCategory);		
		return userCategory;
	}

	public void setUserCategory(Long userCategory) {
		this.getLongSession().put(Constants.UserCategory, userCategory);
		this.userCategory = userCategory;
	}

	private Long userLevel = 0L;
	public Long getUserLevel() {
		if (this.getStringSession().containsKey(Constants.UserLevel))
			userLevel = this.getLongSession().get(Constants.UserLevel);		
		return userLevel;
	}

	public void setUserLevel(Long userLevel) {
		this.getLongSession().put(Constants.UserLevel, userLevel);
		this.userLevel = userLevel;
	}

	/**
	 * Defaults to 1, unlike the other session-backed fields, which start at 0.
	 */
	private Long task = 1L;
	public Long getTask() {
		if (this.getStringSession().containsKey(Constants.Task)) {
			task = this.getLongSession().get(Constants.Task);
		}
		return task;
	}

	public void setTask(Long task) {
		this.getLongSession().put(Constants.Task, task);
		this.task = task;
	}

	/**
	 * Rebuilds the request's servlet path with its parameters in the request map's order. Values
	 * of a multi-valued parameter are run together with no separator, so a=["1","2"] gives "a=12".
	 */
	public String getServletPath() {
		StringBuilder path = new StringBuilder();
		path.append(ServletActionContext.getRequest().getServletPath()+"?");
		Map<?, ?> map = ServletActionContext.getRequest().getParameterMap();
		Iterator<?> iter = map.entrySet().iterator();
		boolean next = false;
		while (iter.hasNext()) {
			Map.Entry<?,?> entry = (Map.Entry<?,?>)iter.next();
			path.append((next ? "&" : "") + entry.getKey() + "=");
			for(String s : (String[])entry.getValue())
				path.append(s);
			next = true;
		}
		return path.toString();
	}

	/**
	 * Filled by the Authentication and Administrator interceptors through UserAware before the
	 * action runs.
	 */
	private User user;
	
	@Override
	public void setUser(User user) {
		this.user = user;
	}
	
	public User getUser() {
		return user; 
	}
	
	/**
	 * The MenuPage key is one of those cleared by Login.logout.
	 */
	private Long menuPage = 0L;
	public Long daysLeft;  

	public Long getMenuPage() {
		if (this.getStringSession().containsKey(Constants.MenuPage)) 
			menuPage = this.getLongSession().get(Constants.MenuPage);
		return menuPage;
	}

	public void setMenuPage(Long menuPage) {
		this.getLongSession().put(Constants.MenuPage, menuPage);
		this.menuPage = menuPage;
	}
	
	/**
	 * Login.ccl stores the value read here under the DaysLeft key.
	 */
	public Long getDaysLeft() {
		if (this.getStringSession().containsKey(Constants.DaysLeft))
			daysLeft = (Long)this.getLongSession().get(Constants.DaysLeft);
		return daysLeft;
	}

	public String message = "";
	
    /**
     * Raw map behind every typed view below. The casts are unchecked, so a value of the wrong type
     * only fails when a caller uses it, with ClassCastException.
     */
    private Map session;
    
    @SuppressWarnings("unchecked")
	public void setSession(Map<String, Object> session) {
		this.session = session;
	}
    
    @SuppressWarnings("unchecked")
    public Map<String, String> getStringSession() {
		return session;
	}  

    @SuppressWarnings("unchecked")
	public Map<String, Long> getLongSession() {
		return session;
	}     
	
    @SuppressWarnings("unchecked")
    public Map<String, Division> getDivisionSession() {
		return session;
	}
    
    @SuppressWarnings("unchecked")
    public Map<String, Map<Long,Long>> getSelectedSession() {
		return session;
	}
}
