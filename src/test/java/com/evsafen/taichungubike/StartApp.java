/*
 * Runs as a single JUnit method under Robolectric with native graphics on a 360 by 640 dp xhdpi
 * screen, so the drawn screenshot has real pixels. The order is fixed: the server and its system
 * property first, then the last known location, then the activity, so both are in place when the
 * screen starts. After launch it pumps the main looper for about a second, walks the visible view
 * tree printing texts, draws the decor view into a bitmap and stops the server.
 */
package com.evsafen.taichungubike;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evsafen.standin.StandInServer;
import com.evsafen.taichungubike.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * The start command (README, "Start"), not a test: runs the stand-in server, points local.server
 * at it, puts the device at Taichung station, launches MainActivity under Robolectric, prints the
 * texts on screen and writes target/start-screenshot.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp
{

    @Test
    public void start() throws Exception
    {
        // Built with the same arguments as in StandInTest, so the started app gets what the tests
        // get.
        StandInServer server = new StandInServer(0, "stations.json", "documents.json");
        System.setProperty("local.server", server.getBaseURL());
        System.out.println("Stand-in server: " + server.getBaseURL());

        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(24.1375);
        location.setLongitude(120.6870);
        location.setTime(System.currentTimeMillis());
        LocationManager locationManager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locationManager).setLastKnownLocation(LocationManager.GPS_PROVIDER, location);

        // setup() drives the activity through create, start, resume and visible, so its window is
        // attached and laid out before the looper is pumped.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Lets the answers of the requests the screen made come in.
        for (int i = 0; i < 100; i++)
        {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }

        View root = activity.getWindow().getDecorView();
        System.out.println("On screen:");
        printTexts(root);
        // The decor view has a nonzero size only because setup made the window visible; a width or
        // height of 0 would make createBitmap throw IllegalArgumentException.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // try-with-resources closes the file even if compress fails; the target directory must
        // already exist, or FileOutputStream throws FileNotFoundException.
        try (FileOutputStream out = new FileOutputStream("target/start-screenshot.png"))
        {
            // PNG is lossless, so the quality value 100 has no effect here.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: target/start-screenshot.png");
        server.stop();
    }

    private static void printTexts(View view)
    {
        // A hidden or gone view is skipped together with all its children, so only what could be
        // seen on screen gets printed.
        if (view.getVisibility() != View.VISIBLE)
        {
            return;
        }
        // Buttons and other TextView subclasses print too; empty texts are left out.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0)
        {
            System.out.println("  " + ((TextView) view).getText());
        }
        // Depth-first walk, so the texts print in the order of the view hierarchy rather than by
        // position on screen.
        if (view instanceof ViewGroup)
        {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
            {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }

}
