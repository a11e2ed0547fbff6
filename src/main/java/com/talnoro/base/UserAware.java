/*
 * Contract for objects that receive a User through setUser.
 */
package com.talnoro.base;

import com.talnoro.pts.model.User;

public interface UserAware {
	public void setUser(User user);
}
