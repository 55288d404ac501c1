// Stand-in for the Pollfish SDK (not served by the registry). A plain stand-in: no survey is ever
// available, so initWith answers through the "not available" listener the app passed; show and
// hide have no panel to move.
package com.pollfish.main;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.pollfish.interfaces.PollfishReceivedSurveyListener;
import com.pollfish.interfaces.PollfishSurveyNotAvailableListener;
import com.pollfish.interfaces.PollfishUserNotEligibleListener;

public final class PollFish {

    private PollFish() {
    }

    public static class ParamsBuilder {
        final String apiKey;
        boolean releaseMode;
        String requestUUID;
        PollfishSurveyNotAvailableListener surveyNotAvailableListener;
        PollfishReceivedSurveyListener receivedSurveyListener;
        PollfishUserNotEligibleListener userNotEligibleListener;
        boolean rewardMode;
        boolean offerWallMode;

        public ParamsBuilder(String apiKey) {
            this.apiKey = apiKey;
        }

        public ParamsBuilder releaseMode(boolean releaseMode) {
            this.releaseMode = releaseMode;
            return this;
        }

        public ParamsBuilder requestUUID(String requestUUID) {
            this.requestUUID = requestUUID;
            return this;
        }

        public ParamsBuilder pollfishSurveyNotAvailableListener(PollfishSurveyNotAvailableListener listener) {
            this.surveyNotAvailableListener = listener;
            return this;
        }

        public ParamsBuilder pollfishReceivedSurveyListener(PollfishReceivedSurveyListener listener) {
            this.receivedSurveyListener = listener;
            return this;
        }

        public ParamsBuilder pollfishUserNotEligibleListener(PollfishUserNotEligibleListener listener) {
            this.userNotEligibleListener = listener;
            return this;
        }

        public ParamsBuilder rewardMode(boolean rewardMode) {
            this.rewardMode = rewardMode;
            return this;
        }

        public ParamsBuilder offerWallMode(boolean offerWallMode) {
            this.offerWallMode = offerWallMode;
            return this;
        }

        /**
         * Of the settings gathered here, only surveyNotAvailableListener is ever read; the API
         * key, modes and request id are ignored.
         */
        public ParamsBuilder build() {
            return this;
        }
    }

    public static void initWith(Activity activity, final ParamsBuilder params) {
        // The received-survey and not-eligible listeners are never called, whatever the key or
        // user.
        if (params.surveyNotAvailableListener != null) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    params.surveyNotAvailableListener.onPollfishSurveyNotAvailable();
                }
            });
        }
    }

    public static void show() {
    }

    public static void hide() {
    }
}
