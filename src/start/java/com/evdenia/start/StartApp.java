/*
 * Drives the app under Robolectric so a person can watch it run. start() starts a local
 * BackendServer, writes its loopback address into the app's base-domain setting and hands the
 * first intent to follow(), which sets up each started activity in turn and keeps the last one
 * still open. Each -Dclick text is then found as a view with find() or as a toolbar menu item with
 * menuItem(), clicked, and followed again. show() draws the final window to a PNG and printTexts()
 * prints its visible texts. runLooper() runs between steps so background results reach the screen,
 * for -Dmillis each time (default 3000).
 */
package com.evdenia.start;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.os.Looper;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.evdenia.backend.BackendServer;
import com.google.android.appflow.AppServices;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The host's part of starting the app, with Robolectric as the Android host: starts the backend stand-in on loopback,
 * points the app at it through its PREFKEY_BASE_DOMAIN setting, launches the manifest's launcher activity (or the
 * activity named by -Dactivity, with -Dextras="KEY:int:1,KEY:string:text,KEY:boolean:true"), lets the main looper run,
 * follows the activities it starts, taps the views (or options menu items) showing the texts of -Dclick="text,text"
 * in turn, writes a PNG of the last window to target/ and prints the texts shown.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {

    @Test
    public void start() throws Exception {
        BackendServer server = new BackendServer(new File("stubs/backend/data.json"));
        // Port 0 is passed and the address below is built from getPort(), so the port is taken
        // from the running server rather than fixed here.
        server.start(0);
        try {
            Context context = RuntimeEnvironment.getApplication();
            AppServices.getInstance().getImageShareHelper().putStringPref(context, "PREFKEY_BASE_DOMAIN", "http://127.0.0.1:" + server.getPort());
            // Starts with no previous screen, so if every activity in the chain finishes, shown
            // stays null and every click is skipped.
            Activity shown = follow(startIntent(context), null);
            // An unset -Dclick is "", which splits into one empty string; the empty check on the
            // next line turns that into a pass that does nothing.
            for (String text : System.getProperty("click", "").split(",")) {
                // The view tree is searched first, and the options menu only when no TextView
                // shows exactly this text.
                View view = text.isEmpty() || shown == null ? null : find(shown.getWindow().getDecorView(), text);
                MenuItem item = view == null && shown != null ? menuItem(shown.getWindow().getDecorView(), text) : null;
                // Climbs from the matched TextView to the nearest clickable ancestor, but stops at
                // a direct child of an AdapterView, because such a row is clicked through
                // performItemClick on its parent instead. If the climb runs out of parents, view
                // becomes null.
                while (view != null && !view.isClickable() && !(view.getParent() instanceof AdapterView)) {
                    view = view.getParent() instanceof View ? (View) view.getParent() : null;
                }
                // Nothing matched, or the climb found no clickable ancestor, so this text is
                // skipped without output.
                if (view == null && item == null) continue;
                System.out.println("CLICK " + text);
                // item is non-null only when shown is non-null, so shown is safe to use here. The
                // item goes through the options-panel feature id, the same route a system menu
                // selection takes.
                if (item != null) shown.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, item);
                else if (view.isClickable()) view.performClick();
                else ((AdapterView<?>) view.getParent()).performItemClick(view, ((AdapterView<?>) view.getParent()).getPositionForView(view), 0);
                // Gives background work time to post its results before the check for new
                // activities below.
                runLooper(Long.getLong("millis", 3000));
                // The current screen is passed as the fallback, so a click that starts nothing, or
                // starts only activities that finish, keeps it as shown.
                shown = follow(Shadows.shadowOf(shown).getNextStartedActivity(), shown);
            }
            if (shown != null) show(shown);
        } finally {
            // Runs even when a start or a click throws, so the server does not outlive the run.
            server.stop();
        }
    }

    /** Starts the intent's activity and each one it starts in turn; returns the last that stays open. */
    private static Activity follow(Intent intent, Activity shown) throws Exception {
        while (intent != null) {
            // Requires an explicit component. The launcher intent from getLaunchIntentForPackage
            // has one, and so does one built with setClassName.
            System.out.println("START " + intent.getComponent().getClassName() + " " + intent.getExtras());
            @SuppressWarnings("unchecked")
            Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            // setup() takes the activity through create, start, resume and visible in one call.
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).setup();
            runLooper(Long.getLong("millis", 3000));
            // An activity that finishes during setup, such as one that only forwards to another,
            // is not kept, and the previous screen stays as shown.
            if (!controller.get().isFinishing()) shown = controller.get();
            else System.out.println("FINISHED " + type.getName());
            // getNextStartedActivity removes the intent it returns, so each started activity is
            // followed only once.
            intent = Shadows.shadowOf(controller.get()).getNextStartedActivity();
        }
        return shown;
    }

    /**
     * Depth-first, pre-order search for a TextView (which includes Buttons) whose whole text
     * equals the given text, case-sensitive. The first match in child order wins.
     */
    private static View find(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** The toolbar's options menu item with that title. */
    private static MenuItem menuItem(View view, String text) {
        // A toolbar's own menu items are checked before its children are searched.
        for (int i = 0; view instanceof Toolbar && i < ((Toolbar) view).getMenu().size(); i++) {
            if (text.equals(String.valueOf(((Toolbar) view).getMenu().getItem(i).getTitle()))) return ((Toolbar) view).getMenu().getItem(i);
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            MenuItem found = menuItem(((ViewGroup) view).getChildAt(i), text);
            if (found != null) return found;
        }
        return null;
    }

    /**
     * Without -Dactivity the manifest's launcher intent is used, and -Dextras is then ignored.
     */
    private static Intent startIntent(Context context) {
        String name = System.getProperty("activity", "");
        if (name.isEmpty()) return context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Intent intent = new Intent().setClassName(context, name);
        Bundle extras = new Bundle();
        for (String extra : System.getProperty("extras", "").split(",")) {
            // The limit of 3 keeps colons inside a value, so "TITLE:string:a:b" gives key TITLE
            // and value "a:b".
            String[] part = extra.split(":", 3);
            // Entries without both a type and a value are skipped, including the single empty
            // entry when -Dextras is unset.
            if (part.length < 3) continue;
            // "ID:int:1" gives putInt("ID", 1). Any type other than int or boolean is stored as a
            // string, and a bad int value throws here.
            if (part[1].equals("int")) extras.putInt(part[0], Integer.parseInt(part[2]));
            else if (part[1].equals("boolean")) extras.putBoolean(part[0], Boolean.parseBoolean(part[2]));
            else extras.putString(part[0], part[2]);
        }
        return intent.putExtras(extras);
    }

    /** Real time passes for the app's background work while the main looper runs what it posts. */
    private static void runLooper(long millis) throws InterruptedException {
        // Works in 50 ms steps: 3000 gives 60 rounds of idle then sleep, so real time passes for
        // the worker threads while posted work runs.
        for (long waited = 0; waited < millis; waited += 50) {
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        // A last idle runs anything posted during the final sleep.
        Shadows.shadowOf(Looper.getMainLooper()).idle();
    }

    private static void show(Activity activity) throws Exception {
        View root = activity.getWindow().getDecorView();
        // The size comes from the decor view's last layout, so the window must have been laid out.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The path is relative to the working directory, and the target folder is not created
        // here.
        File png = new File("target/" + activity.getClass().getSimpleName() + ".png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so the quality argument of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("SHOWN " + activity.getClass().getName() + " title=" + activity.getTitle() + " png=" + png);
        printTexts(root);
    }

    private static void printTexts(View view) {
        // A view that is not shown, itself or through a hidden ancestor, is skipped with its whole
        // subtree.
        if (!view.isShown()) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("TEXT " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) printTexts(((ViewGroup) view).getChildAt(i));
        }
    }
}
