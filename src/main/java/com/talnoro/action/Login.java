/*
 * Signs users in and out against a session map that Struts supplies through SessionAware. ccl
 * first measures a usage window from the oldest login record and stores the days left in the
 * session. It then checks the credentials and stores the user, division, laboratory, category and
 * level under the Constants keys that Base and the interceptors read. Finally it picks a landing
 * url and records the login. setSession and setStructureService must be called before ccl runs.
 */
package com.talnoro.action;

import com.talnoro.base.Constants;
import com.talnoro.base.Util;
import com.talnoro.inventory.model.LabUserLevel;
import com.talnoro.pts.model.Division;
import com.talnoro.pts.model.User;
import com.talnoro.pts.model.UserCategoryDivision;
import com.talnoro.pts.model.UserLogged;
import com.talnoro.use.jpa.StructureInterface;
import com.opensymphony.xwork2.Action;

import java.util.Map;

import org.apache.struts2.ServletActionContext;
import org.apache.struts2.interceptor.SessionAware;

public class Login implements Action, SessionAware 
{
	private String username;
    private String password;
    /**
     * Set only when the credentials match no user, for the view to show.
     */
    public String incorrect;
    private String element = "";
    
    private Map session;
    public Long daysLeft;  
    public String url;
       
    /**
     * Does no work and returns success, so the action can show its page without signing anyone in.
     */
    public String execute() 
    {
    	return Action.SUCCESS;
    }
    
    public String ccl() 
    {
    	try {
    		// Seconds between now and the earliest cdate in use_userlogged, or null when the table
    		// has no rows, since SQL min over no rows is null.
    		Double days = structureService.getDoubleValue("select EXTRACT(EPOCH FROM now())-EXTRACT(EPOCH FROM min(cdate)) from use_userlogged");
    		if (days != null) {
    			// The seconds become whole days through integer division: 4,320,000 seconds is 50
    			// days, leaving 60 - 50 = 10. A partial day is dropped.
    			daysLeft = Constants.EXPIRED-days.longValue()/(60*60*24);
    			
    			// At zero or fewer days left the credentials are never checked.
    			if (daysLeft<=0)
    				return "expired";
    		}
    		
			// With no login records yet, the full EXPIRED count is stored.
			if (days!=null)
				getLongSession().put(Constants.DaysLeft, daysLeft);
			else
				getLongSession().put(Constants.DaysLeft, (long)Constants.EXPIRED);
    	
	    	if ((username!=null)&&(password!=null)) {
		    	User user = structureService.authenticate(username, Util.md5(password));
		    	if (user != null) {	    		
			        // Clears the previous user's keys before the new user's values are written.
			        logout();
	
			        getSession().put(Constants.User, user);
			        // get the Division list assigned to the user 
			        Division division = structureService.getDivision(user.getUser_id());	        
					if (division != null) {    
			        	getDivisionSession().put(Constants.Research, division);	
			        	// If this lookup finds nothing, the next line throws and the outer catch
			        	// sends the user back to "login".
			        	UserCategoryDivision userCategoryDivision = structureService.find("from UserCategoryDivision where user_id="+user.getUser_id()+
			        			" and division_id="+division.getDivision_id()+" and action_off_id is null");
			        	getLongSession().put(Constants.UserLaboratory, userCategoryDivision.getLaboratory_id());
			        	getLongSession().put(Constants.UserCategory, userCategoryDivision.getCategory_id());
			        	if (userCategoryDivision.getLastVisited() != null && !userCategoryDivision.getLastVisited().equals(""))
			        		url = userCategoryDivision.getLastVisited();
			        	else
			        		url = "/animalActions?task=1";
			        	// If the level lookup fails in any way, the level falls back to 2, which
			        	// the interceptors compare against their type.
			        	try {
			        		LabUserLevel labUserLevel = structureService.find("from LabUserLevel where laboratory_id=" + userCategoryDivision.getLaboratory_id() +
			        				" and user_id=" + user.getUser_id() + " and action_off_id is null"); 
			        		getLongSession().put(Constants.UserLevel, labUserLevel.getLevel_id());
			        	}
			        	catch (Exception e) {
			        		getLongSession().put(Constants.UserLevel, 2L);
			        	}
			        	setElement(user.getName()); 
			            
			        	// record user login
			            UserLogged userLogged = new UserLogged(); 
			            userLogged.setUser_id(user.getUser_id());
			            userLogged.setHost(ServletActionContext.getRequest().getRemoteHost());
			            getStructureService().persist(userLogged);                   
						
					}
					else
						return "login";
			        return SUCCESS;
		    	}
	    	    incorrect = "Incorrect Username or Password";
		        return "login";
	    	}
	    	return "login";
    	}
    	catch (Exception e) {
    		// Any failure prints its message, clears the session keys and falls through to
    		// "login".
    		System.out.println(e.getMessage());
    		logout();
    	}
        return "login";
    }
 
    /**
     * Removes five keys; Research and DaysLeft stay in the session. Always returns SUCCESS.
     */
    public String logout() 
    {
    	getSession().remove(Constants.User);
    	getSession().remove(Constants.UserLaboratory);
    	getSession().remove(Constants.UserCategory);
    	getSession().remove(Constants.UserLevel);
    	getSession().remove(Constants.MenuPage);
        
    	return SUCCESS;
    }
    
	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}
	public String getElement() {
		return element;
	}
	public void setElement(String element) {
		this.element = element;
	}
    /**
     * This getter and the two below return the same raw map under different value types; each
     * caller must pick the view that matches what is stored under the key.
     */
    public Map<String, Long> getLongSession() {
		return session;
	}
    
	public void setSession(Map session) {
		this.session = session;
	}
	
    public Map<String, User> getSession() {
		return session;
	}  
    
    public Map<String, Division> getDivisionSession() {
		return session;
	}
    
    private StructureInterface structureService;
 
	public StructureInterface getStructureService() {
		return structureService;
	}
	
	public void setStructureService(StructureInterface structureService) {
		this.structureService = structureService;
	} 
}
