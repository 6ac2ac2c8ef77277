package com.evsafen.ui.handler;

import com.evsafen.ui.util.JiePassObject;

/**
 * Called back once something is done, with the objects given at construction as passObject
 * (e.g. the position of the row that asked).
 */
public abstract class JieCallback
{

    public JiePassObject passObject = null;

    public JieCallback(Object... passObjects)
    {
        // Set even when no objects are given.
        passObject = new JiePassObject(passObjects);
    }

    public abstract void onComplete(Object object, JiePassObject passObject);

    public void onComplete()
    {
        // This is the form JieDelayCall uses. It has no result object to report.
        onComplete(null, passObject);
    }

}
