/*
 * Stand-in for the Saiba ad mediation SDK, which no registry serves. Interstitial (MISERU) and
 * rewarded (SHOHIN) strategies have an ad as soon as they are configured with an id and again
 * after each load; showing one shows nothing and reports back through the same callbacks the app
 * listens to: a rewarded ad reports rewarded, then closed.
 */
package com.saiba;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.saiba.obarei.IObareiController;
import com.saiba.obarei.IObareiStrategy;

import java.util.LinkedHashMap;
import java.util.Map;

public class Saiba {

    public static Builder MISERU() {
        return new Builder(false);
    }

    public static Builder SHOHIN() {
        return new Builder(true);
    }

    public static class Builder {
        private final boolean rewarded;

        Builder(boolean rewarded) {
            this.rewarded = rewarded;
        }

        public IObareiStrategy configure(SaibaCreator creator) {
            return new Strategy(rewarded, creator);
        }
    }

    public static class SaibaCreator {
        final Map<String, String> ids = new LinkedHashMap<>();

        public SaibaCreator dl(int delay) {
            return this;
        }

        public SaibaCreator ds(int delay) {
            return this;
        }

        public SaibaCreator add(String key, String id) {
            ids.put(key, id);
            return this;
        }
    }

    private static class Strategy implements IObareiStrategy {
        private final boolean rewarded;
        private final SaibaCreator creator;
        private boolean loaded;

        Strategy(boolean rewarded, SaibaCreator creator) {
            this.rewarded = rewarded;
            this.creator = creator;
            this.loaded = !creator.ids.isEmpty();
        }

        @Override
        public void load(Activity activity, Runnable callback) {
            loaded = !creator.ids.isEmpty();
            if (callback != null) {
                new Handler(Looper.getMainLooper()).post(callback);
            }
        }

        @Override
        public boolean ready(Activity activity) {
            return loaded;
        }

        @Override
        public IObareiController resolve(Activity activity) {
            loaded = false;
            return new Controller(rewarded);
        }
    }

    private static class Controller implements IObareiController {
        private final boolean rewarded;
        private Runnable closed, failed, reward;

        Controller(boolean rewarded) {
            this.rewarded = rewarded;
        }

        @Override
        public void closed(Runnable callback) {
            closed = callback;
        }

        @Override
        public void failed(Runnable callback) {
            failed = callback;
        }

        @Override
        public void rewarded(Runnable callback) {
            reward = callback;
        }

        @Override
        public void show(Activity activity) {
            new Handler(Looper.getMainLooper()).post(() -> {
                if (rewarded && reward != null) reward.run();
                if (closed != null) closed.run();
            });
        }

        @Override
        public void destroy() {
            closed = failed = reward = null;
        }
    }
}
