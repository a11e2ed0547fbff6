package com.talnoro.action;

import com.talnoro.base.Constants;
import com.talnoro.base.UserAware;
import com.talnoro.pts.model.User;
import com.opensymphony.xwork2.ActionInvocation;
import com.opensymphony.xwork2.interceptor.Interceptor;

import java.util.Map;

public class Authentication extends Intercept implements Interceptor {

	private static final long serialVersionUID = 1L;

	@Override
	public String intercept(ActionInvocation actionInvocation) throws Exception {
	    // get the session from the action invocation
	    Map<?, ?> session = actionInvocation.getInvocationContext().getSession();
	    this.purgeStaleTokens(session);
	    
	    
	    // try to get the token
	    User user = (User) session.get(Constants.User);

	    if (user != null) {
	    	
	    	// try to get the user's level
	    	Long level = (Long) session.get(Constants.UserLevel);

	    	if (level != null && (level <= type)) {
		    	// save the token to the action
		    	Object action = actionInvocation.getAction();
			    if (action instanceof UserAware) {
			        ((UserAware) action).setUser(user);
			    }
	
			    return actionInvocation.invoke();
	    	}
	    	else
	    		return "login";
	    } else {
	      return "login";
	    }
	}

}
