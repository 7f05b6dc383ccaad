package com.lorlabex.tools;

import android.app.Activity;

/** The keyboard watcher the help center uses; it works as KeyBoardListener does. */
public class KeyNewBoardListener extends KeyBoardListener {

    public KeyNewBoardListener(Activity activity) {
        super(activity);
    }
}
