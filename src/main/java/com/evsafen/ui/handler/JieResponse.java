/*
 * Delivers the result of an asynchronous call to a subclass's two-argument handlers on the UI
 * thread, as long as the activity that was current when the response was built has not started
 * finishing. The constructor captures that activity and bundles any extra arguments into a
 * JiePassObject, which is handed back unchanged to every handler call. Code that produces a result
 * calls the one-argument onSuccess or onFailure. Those methods post to the abstract handlers, or
 * only log when the activity is finishing.
 */
package com.evsafen.ui.handler;

import com.evsafen.ui.activity.JieActivity;
import com.evsafen.ui.util.JiePassObject;
import com.evsafen.ui.util.JiePrint;

public abstract class JieResponse
{

    public JiePassObject passObject = null;
    private JieActivity currentActivity = null;

    public JieResponse(Object... passObjects)
    {
        // Captured once here, so the finishing check below refers to the activity current at
        // construction, not the one current when the result arrives.
        currentActivity = JieActivity.currentActivity;
        passObject = new JiePassObject(passObjects);
    }

    public abstract void onSuccess(Object data, JiePassObject passObject);

    public abstract void onFailure(String error, JiePassObject passObject);

    public void onSuccess(final Object data)
    {
        if (!currentActivity.isFinishing())
        {
            JieActivity.currentActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try
                    {
                        onSuccess(data, passObject);
                    }
                    catch (Exception e)
                    {
                        // Any exception from the subclass handler is caught and printed with the
                        // activity's simple name, so it does not propagate out of the posted
                        // Runnable.
                        JiePrint.print(currentActivity.getClass().getSimpleName() + " = " + e.getLocalizedMessage());
                    }
                }
            });
        }
        else
        {
            // Stack frame 1 is the caller of this method; for a caller file "Foo.java" and method
            // "bar", replace gives "Foo." and the header becomes "(Foo.bar) ".
            String header = "(" + new Exception().getStackTrace()[1].getFileName().replace("java", "") +
                    new Exception().getStackTrace()[1].getMethodName() + ") ";
            JiePrint.print(header + currentActivity.getClass().getSimpleName() + " is finish");
        }
    }

    public void onFailure(final String error)
    {
        if (!currentActivity.isFinishing())
        {
            JieActivity.currentActivity.runOnUiThread(new Runnable() {
                @Override
                public void run()
                {
                    try
                    {
                        onFailure(error, passObject);
                    }
                    catch (Exception e)
                    {
                        JiePrint.print(currentActivity.getClass().getSimpleName() + " = " + e.getLocalizedMessage());
                    }
                }
            });
        }
        else
        {
            String header = "(" + new Exception().getStackTrace()[1].getFileName().replace("java", "") +
                    new Exception().getStackTrace()[1].getMethodName() + ") ";
            JiePrint.print(header + currentActivity.getClass().getSimpleName() + " is finish");
        }
    }

}
