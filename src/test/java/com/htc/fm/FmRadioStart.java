/*
 * Drives the app once through its opening screens under Robolectric and prints each screen as
 * text, asserting nothing. A Host sets the phone's state first and is run after every step, so
 * started services and loopers finish before a screen is read. print sends the action bar's custom
 * view and the content view through dump. dump walks the tree and writes one line for each visible
 * view it recognises: the dial's frequency, a checkable button with its state, non-empty text, or
 * an image's content description.
 */
package com.htc.fm;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.htc.fm.ap.activity.FMRadioMain;
import com.htc.fm.ap.widget.FreqRollBarBase;
import com.htc.fm.uiutil.FmRadioUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the app under Robolectric as a user would: FMRadioMain opens with a headset plugged in,
 * the play button is pressed, and the station list that then opens scans; each screen is printed. The stations come from
 * -Dfm.stations; see the README.
 */
@RunWith(RobolectricTestRunner.class)
public class FmRadioStart {
    @Test
    public void start() {
        // The headset and the top task are set before the activity is built, so they already hold
        // when it is created and resumed.
        Host host = new Host().headset(true).foreground(true);
        Activity main = Robolectric.buildActivity(FMRadioMain.class).setup().get();
        host.run();
        print("FMRadioMain opened", main);

        main.findViewById(R.id.play_pause_button).performClick();
        host.run();
        print("after pressing play", main);

        // With no stations stored yet, the station list opens and scans.
        Activity list = host.nextActivity();
        // A null here means pressing play started no activity, so there is no third screen to
        // print.
        if (list != null) {
            print("the station list after its scan", list);
        }
    }

    private static void print(String title, Activity activity) {
        StringBuilder screen = new StringBuilder("== " + title + " ==\n");
        // The action bar's custom view is dumped into its own builder, so it prints on the single
        // action-bar line.
        CharSequence actionBar = activity.getActionBar().getCustomView() == null ? ""
                : dump(activity.getActionBar().getCustomView(), new StringBuilder());
        screen.append("[action bar] ").append(actionBar).append('\n');
        dump(activity.getWindow().getDecorView().findViewById(android.R.id.content), screen);
        System.out.println(screen);
    }

    private static StringBuilder dump(View view, StringBuilder out) {
        // An invisible view is skipped together with its whole subtree.
        if (view.getVisibility() != View.VISIBLE) {
            return out;
        }
        // The dial is matched first, so if it is also a ViewGroup its children are never walked.
        if (view instanceof FreqRollBarBase) {
            out.append(FmRadioUtil.formatFrequency(((FreqRollBarBase) view).getFreq())).append(" MHz\n");
        } else if (view instanceof CompoundButton) {
            CompoundButton button = (CompoundButton) view;
            out.append(button.isChecked() ? "[x] " : "[ ] ").append(button.getText()).append('\n');
        } else if (view instanceof TextView && ((TextView) view).length() > 0) {
            out.append(((TextView) view).getText()).append('\n');
        } else if (view instanceof ImageView && view.getContentDescription() != null) {
            // A disabled image is marked ", off" inside the parentheses.
            out.append('(').append(view.getContentDescription()).append(view.isEnabled() ? ")\n" : ", off)\n");
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                dump(group.getChildAt(i), out);
            }
        }
        return out;
    }
}
