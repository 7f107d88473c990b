package com.calravio.soapimpl.java;

import com.garrarix.b3.boi1.IUserInfo;
import com.valmeren.exception.BusException;
import com.calravio.soap.java.IC4SoapConstants;
import com.calravio.soap.java.IUserSession;
import com.calravio.soap.java.ManagerException;

/**
 * This class adds Manager specific functionality to the com.garrarix.b3impl.boi1.UserSession class.
 * This way the IUserSession Interface is correctly backed up by an implementation object.
 */
class UserSession extends com.garrarix.b3impl.boi1.UserSession implements IUserSession
{
	/**
	 * The constructor of User Session.
	 */
	UserSession(IUserInfo p_userInfo) 
	{
		super(p_userInfo);
	}
	
    /**
     * This defines how the session object handles life cycle methods
     * for the Manager or Implementation class.
     * @param p_manager the manager class that was used to perform the most recent request.
     */
    void addManager(BdeManager p_manager) throws ManagerException
    {
        // Reject null early instead of failing inside the impl call.
        if (p_manager == null) {
            throw new IllegalArgumentException("p_manager must not be null");
        }

        try {
            // Any BusException from registering the impl with this session is reported as a
            // ManagerException with the server session fault code, keeping the original message
            // and cause.
            p_manager.getImpl().addToUserSession(this);
        }
        catch (BusException ex) {
            throw new ManagerException(IC4SoapConstants.FC_SERVER_SESSION, ex.getMessage(), ex, false);
        }
    }
}
