package com.talnoro.action;

import com.talnoro.base.Constants;
import com.talnoro.pts.model.User;

import java.util.Map;

public class Intercept 
{
	// needed by the interceptor interface
	public void init() {}
	public void destroy() {}
	
	// remove stale tokens on every request
	protected void purgeStaleTokens(Map<?, ?> session) { 
		Object userToken = session.get(Constants.User);
		if (!(userToken instanceof User)) {
			session.remove(Constants.User); 
		}
	}

    public long type = 0;	
}
