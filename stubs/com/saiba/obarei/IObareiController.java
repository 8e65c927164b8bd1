/* Stand-in for the Saiba ad mediation SDK: see com.saiba.Saiba. */
package com.saiba.obarei;

import android.app.Activity;

public interface IObareiController {
    void closed(Runnable callback);

    void failed(Runnable callback);

    void rewarded(Runnable callback);

    void show(Activity activity);

    void destroy();
}
