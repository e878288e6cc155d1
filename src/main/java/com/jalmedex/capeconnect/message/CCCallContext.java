package com.jalmedex.capeconnect.message;

import java.security.Principal;
import java.util.HashMap;
import java.util.Map;

/**
 * What a call carries beside its message: the caller and the configuration of the application called.
 */
public class CCCallContext {

    private Principal callerPrincipal;
    private final Map appConfigProperties = new HashMap();

    /** @return the caller, or null when unknown */
    public Principal getCallerPrincipal() {
        return callerPrincipal;
    }

    /** @param aPrincipal the caller */
    public void setCallerPrincipal(Principal aPrincipal) {
        callerPrincipal = aPrincipal;
    }

    /**
     * @param aName the name of a configuration property of the application called
     * @return its value, or null when it is not set
     */
    public String getAppConfigProperty(String aName) {
        return (String) appConfigProperties.get(aName);
    }

    /**
     * @param aName the name of a configuration property of the application called
     * @param aValue its value
     */
    public void setAppConfigProperty(String aName, String aValue) {
        appConfigProperties.put(aName, aValue);
    }
}
