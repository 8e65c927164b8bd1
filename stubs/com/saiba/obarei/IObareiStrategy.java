/* Stand-in for the Saiba ad mediation SDK: see com.saiba.Saiba. */
package com.saiba.obarei;

import android.app.Activity;

public interface IObareiStrategy {
    void load(Activity activity, Runnable callback);

    boolean ready(Activity activity);

    IObareiController resolve(Activity activity);
}
