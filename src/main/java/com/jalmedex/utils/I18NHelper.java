package com.jalmedex.utils;

import java.text.MessageFormat;
import java.util.HashMap;
import java.util.Map;
import java.util.ResourceBundle;

/**
 * Gives the user-facing messages of a package, read from the properties bundle
 * <code>Bundle.properties</code> beside its classes and formatted with MessageFormat.
 */
public final class I18NHelper {

    private static final Map instances = new HashMap();

    private final ResourceBundle bundle;

    private I18NHelper(ResourceBundle aBundle) {
        bundle = aBundle;
    }

    /**
     * Returns the helper of a class's package.
     * @param aClass a class of the package whose bundle is read
     * @return the package's helper
     */
    public static synchronized I18NHelper getInstance(Class aClass) {
        String _bundleName = aClass.getPackage().getName() + ".Bundle";
        I18NHelper _helper = (I18NHelper) instances.get(_bundleName);
        if (_helper == null) {
            _helper = new I18NHelper(ResourceBundle.getBundle(_bundleName, java.util.Locale.getDefault(),
                                                              aClass.getClassLoader()));
            instances.put(_bundleName, _helper);
        }
        return _helper;
    }

    /**
     * @param aKey the message key
     * @return the message
     */
    public String msg(String aKey) {
        return format(aKey, new Object[0]);
    }

    /**
     * @param aKey the message key
     * @param anArg0 the message's argument {0}
     * @return the message
     */
    public String msg(String aKey, Object anArg0) {
        return format(aKey, new Object[] {anArg0});
    }

    /**
     * @param aKey the message key
     * @param anArg0 the message's argument {0}
     * @param anArg1 the message's argument {1}
     * @return the message
     */
    public String msg(String aKey, Object anArg0, Object anArg1) {
        return format(aKey, new Object[] {anArg0, anArg1});
    }

    /**
     * @param aKey the message key
     * @param anArg0 the message's argument {0}
     * @param anArg1 the message's argument {1}
     * @param anArg2 the message's argument {2}
     * @return the message
     */
    public String msg(String aKey, Object anArg0, Object anArg1, Object anArg2) {
        return format(aKey, new Object[] {anArg0, anArg1, anArg2});
    }

    private String format(String aKey, Object[] anArgs) {
        return MessageFormat.format(bundle.getString(aKey), anArgs);
    }
}
