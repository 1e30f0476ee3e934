package com.belrevex.open.fastaccess.channel.util;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * Shown while a request to the access server runs.
 */
public class Loadding extends ProgressDialog {

    public Loadding(Context context) {
        super(context);
        setMessage("Loading...");
        setCancelable(false);
    }
}
