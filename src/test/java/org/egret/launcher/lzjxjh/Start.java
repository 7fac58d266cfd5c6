package org.egret.launcher.lzjxjh;

import static org.robolectric.Shadows.shadowOf;

import android.widget.Toast;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

/** The README's start command: the launcher activity under Robolectric, with the SDK server stand-in running. */
@RunWith(RobolectricTestRunner.class)
public class Start extends Host {
    @Test
    public void start() {
        launch();
        System.out.println("game page loaded: " + url());
        for (Toast toast : shadowOf(app).getShownToasts()) {
            System.out.println("toast: " + ReflectionHelpers.getField(shadowOf(toast), "text"));
        }
    }
}
