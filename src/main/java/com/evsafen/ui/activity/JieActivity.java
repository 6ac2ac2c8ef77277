package com.evsafen.ui.activity;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.evsafen.ui.util.JiePassObject;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Base of every screen; currentActivity is the screen in front, which issues the requests and
 * receives their answers (JieResponse).
 */
public class JieActivity extends AppCompatActivity
{

    /**
     * Set in every onCreate and onResume. Being static, it holds the screen that resumed last.
     */
    public static JieActivity currentActivity = null;

    /**
     * Objects handed to screens being opened, kept in memory (they need not be Parcelable), under
     * the key the opening intent carries; the opener is kept first so a result can reach it.
     */
    private static final HashMap<String, Object[]> handOverMap = new HashMap<>();
    private static final String HAND_OVER_KEY = "jieHandOverKey";
    private static int handOverCount = 0;

    private JieActivity openerActivity = null;
    private JiePassObject returnPassObject = null;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Set already here, as a screen starts its requests while it is being created.
        currentActivity = this;
        createView(getPassObject());
    }

    /**
     * The objects the opener handed over, or else the launch extras "0", "1", "2", ... in order.
     */
    private JiePassObject getPassObject()
    {
        // The entry is removed as it is read, so the map keeps only hand-overs for screens not yet
        // created. A launch without the key looks up null and falls through to the extras.
        Object[] handOver = handOverMap.remove(getIntent().getStringExtra(HAND_OVER_KEY));
        if (handOver != null)
        {
            openerActivity = (JieActivity) handOver[0];
            return new JiePassObject((Object[]) handOver[1]);
        }
        ArrayList<Object> extras = new ArrayList<>();
        Bundle bundle = getIntent().getExtras();
        // Reads the keys in order until the first missing one. For example, extras "0", "1" and
        // "3" give two objects.
        while (bundle != null && bundle.containsKey(String.valueOf(extras.size())))
        {
            extras.add(bundle.get(String.valueOf(extras.size())));
        }
        return new JiePassObject(extras.toArray());
    }

    protected void createView(JiePassObject passObject)
    {
        initView(passObject);
    }

    protected void initView(JiePassObject passObject)
    {
    }

    /**
     * Receives what a screen opened from here handed back through returnActivity.
     */
    protected void returnView(JiePassObject passObject)
    {
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        currentActivity = this;
        // The result reaches returnView before the rest of the screen's onResume runs.
        if (returnPassObject != null)
        {
            JiePassObject passObject = returnPassObject;
            returnPassObject = null;
            returnView(passObject);
        }
    }

    public void openActivity(Class<?> activityClass, Object... passObjects)
    {
        // Every opening gets a fresh key, so screens opened one after another never share an
        // entry.
        String key = String.valueOf(++handOverCount);
        handOverMap.put(key, new Object[]{this, passObjects});
        Intent intent = new Intent(this, activityClass);
        intent.putExtra(HAND_OVER_KEY, key);
        startActivity(intent);
    }

    /**
     * Ends this screen and hands the objects to the screen that opened it.
     */
    public void returnActivity(Object... passObjects)
    {
        // A screen launched from outside has no opener, and its result is dropped.
        if (openerActivity != null)
        {
            // The result waits on the opener and is delivered in the opener's onResume, when it
            // comes back to the front.
            openerActivity.returnPassObject = new JiePassObject(passObjects);
        }
        finish();
    }

    protected boolean checkPassObjectNotNull(Object passObject)
    {
        return passObject != null;
    }

}
