/*
 * Base for the bike-share screen tests. Each test starts in Taichung with the device at Taichung
 * station, on an 800dp-tall window. A screen is opened by asking the current activity to open it,
 * and the captured intent is then built with Robolectric. Screens are read as their visible texts
 * joined by "|"; rows, text and find all rely on this. Row and menu taps return the intent they
 * started, which start or screen can then use.
 */
package com.evsafen.ubike.activity;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.view.menu.MenuBuilder;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.evsafen.StandInTest;
import com.evsafen.ubike.data.JieUbikeCityDAO;
import com.evsafen.ui.R;
import com.evsafen.ui.activity.JieActivity;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.concurrent.Callable;

/**
 * Bike-share screens opened as the app opens them, the device at Taichung station, Taichung's system.
 */
@Config(qualifiers = "w360dp-h800dp")
public abstract class UbikeScreenTest extends StandInTest
{

    @Before
    public void deviceInTaichung()
    {
        JieUbikeCityDAO.defaultCity = JieUbikeCityDAO.TAICHUNG;
        JieUbikeCityDAO.currentCity = JieUbikeCityDAO.TAICHUNG;
        setDeviceLocation(24.1375, 120.6870);
    }

    /**
     * Opens the screen the way the current screen opens it, then runs until its list is loaded.
     */
    protected static <T extends JieActivity> T open(Class<T> activityClass, Object... passObjects) throws Exception
    {
        // Using the current activity as the opener keeps the extras the same as the app's own
        // navigation.
        JieActivity opener = JieActivity.currentActivity;
        opener.openActivity(activityClass, passObjects);
        return start(activityClass, shadowOf(opener).getNextStartedActivity());
    }

    protected static <T extends JieActivity> T start(Class<T> activityClass, Intent intent) throws Exception
    {
        T activity = Robolectric.buildActivity(activityClass, intent).setup().get();
        // Stops waiting once a row is shown or the loading message is gone, so an empty result
        // ends the wait instead of timing out.
        waitFor(() -> rows(activity).size() > 0 || !text(activity).contains("正在載入站點中"));
        return activity;
    }

    /**
     * Runs the UI thread until the condition holds (10 s at most).
     */
    protected static void waitFor(Callable<Boolean> condition) throws Exception
    {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call() && System.currentTimeMillis() < end)
        {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        // Runs any work posted by the last check before the condition is asserted once more.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue("timed out: " + text(JieActivity.currentActivity), condition.call());
    }

    protected static RecyclerView list(JieActivity activity)
    {
        return (RecyclerView) activity.findViewById(R.id.recyclerView);
    }

    /**
     * Each shown row's texts, joined by "|".
     */
    protected static ArrayList<String> rows(JieActivity activity)
    {
        RecyclerView recyclerView = list(activity);
        ArrayList<String> rows = new ArrayList<>();
        // Only attached children are read, so rows scrolled off screen are missed. A screen
        // without a recyclerView gives an empty list.
        for (int i = 0; recyclerView != null && i < recyclerView.getChildCount(); i++)
        {
            String row = text(recyclerView.getChildAt(i));
            // Rows whose text begins with the advertisement label are left out, so counts cover
            // stops only.
            if (!row.isEmpty() && !row.startsWith("廣告|"))
            {
                rows.add(row);
            }
        }
        return rows;
    }

    /**
     * All visible texts under the view, joined by "|".
     */
    protected static String text(Object view)
    {
        // An activity is read from its decor view, so toolbar and footer texts are included along
        // with the content.
        View root = view instanceof JieActivity ? ((JieActivity) view).getWindow().getDecorView() : (View) view;
        StringBuilder texts = new StringBuilder();
        collect(root, texts);
        return texts.toString();
    }

    private static void collect(View view, StringBuilder texts)
    {
        // A view that is not VISIBLE hides its whole subtree.
        if (view.getVisibility() != View.VISIBLE)
        {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0)
        {
            // Texts are trimmed and joined depth-first with "|". An empty TextView adds nothing,
            // so it leaves no empty field.
            texts.append(texts.length() > 0 ? "|" : "").append(((TextView) view).getText().toString().trim());
        }
        if (view instanceof ViewGroup)
        {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
            {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }

    /**
     * The first shown view under root whose text holds the given text.
     */
    protected static View find(Object root, String text)
    {
        // Matches a substring of the untrimmed text, unlike findText in the map test, and skips
        // hidden subtrees.
        View view = root instanceof JieActivity ? ((JieActivity) root).getWindow().getDecorView() : (View) root;
        if (view.getVisibility() != View.VISIBLE)
        {
            return null;
        }
        if (view instanceof TextView && ((TextView) view).getText().toString().contains(text))
        {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++)
        {
            View found = find(((ViewGroup) view).getChildAt(i), text);
            if (found != null)
            {
                return found;
            }
        }
        return null;
    }

    /**
     * Taps the row showing the text and returns the screen it started.
     */
    protected static Intent clickRow(JieActivity activity, String text)
    {
        RecyclerView recyclerView = list(activity);
        // Clicks only the first attached row that matches. If no row matches, nothing is clicked
        // and the call returns whatever intent was pending, or null.
        for (int i = 0; i < recyclerView.getChildCount(); i++)
        {
            if (find(recyclerView.getChildAt(i), text) != null)
            {
                recyclerView.getChildAt(i).performClick();
                break;
            }
        }
        return shadowOf(activity).getNextStartedActivity();
    }

    /**
     * Picks the toolbar menu item and returns the screen it started.
     */
    protected static Intent clickMenu(JieActivity activity, String label)
    {
        // Fires items through MenuBuilder.performItemAction as a tap would, and fires every item
        // with an equal title. The looper is idled afterwards so the item's posted work runs.
        MenuBuilder menu = (MenuBuilder) ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu();
        for (int i = 0; i < menu.size(); i++)
        {
            if (menu.getItem(i).getTitle().toString().equals(label))
            {
                menu.performItemAction(menu.getItem(i), 0);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(activity).getNextStartedActivity();
    }

    protected static String screen(Intent intent)
    {
        // Keeps only what follows the last dot, so a relative short name such as ".activity.Foo"
        // also gives "Foo".
        return intent.getComponent().getShortClassName().replaceAll(".*\\.", "");
    }

}
