/*
 * Keeps one shared client holding the api key, user id and offers fetched so far, and pages
 * through the wall by posting JSON requests with OkHttp. The wall activity registers a listener,
 * which either receives the cached offers at once or starts the first request. The list then asks
 * for later pages through loadNext. Each answer is parsed into OfferAd objects, appended to the
 * shared cache and reported to the listener with a status code. updateValues and showOfferWall
 * both wipe the cache and page cursor, and answers to requests sent before a wipe are ignored.
 */
package com.torbetia.sdk;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.LinkedList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class KiwiOWClientInner {
    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
    private static KiwiOWClientInner sInstance = null;

    private KiwiOWClientInner() {
    }

    /**
     * The outer null test skips the lock once the instance exists; the inner test stops two
     * threads that both saw null from each creating an instance.
     */
    static KiwiOWClientInner getInstance() {
        if (sInstance == null) {
            synchronized (KiwiOWClient.class) {
                if (sInstance == null) {
                    sInstance = new KiwiOWClientInner();
                }
            }
        }

        return sInstance;
    }

    private WeakReference<ClientListener> mListener;
    private String mApiKey = null;
    private String mUser = null;
    private OkHttpClient mNetworkClient = new OkHttpClient();
    private String mNextUrl;
    private String mCurrency;
    private List<OfferAd> mOffers;
    private boolean mCurrentlyLoading;
    // The request in flight. An answer to any other call came before a reset and is dropped.
    private Call mCall;

    /**
     * New credentials also reset the cache and cursor, so offers fetched for an earlier key or
     * user never reach the new session; returns this so showOfferWall can be chained.
     */
    KiwiOWClientInner updateValues(String aApiKey, String aUserId) {
        mApiKey = aApiKey;
        mUser = aUserId;
        resetValues();

        // Only whether a key is set is logged, as "***", never the key itself.
        Log.i("Kiwi Client", String.format("setting values: api key - %s, user id - %s", mApiKey != null ? "***" : null, mUser));
        return this;
    }

    String getApiKey() {
        return mApiKey;
    }

    String getUserId() {
        return mUser;
    }

    void showOfferWall(Activity aValidatedContext) {
        // Blank values count as missing: a user id of "  " trims to length 0 and throws, as does a
        // null key.
        if (mApiKey == null || mApiKey.trim().length() == 0 || mUser == null || mUser.trim().length() == 0) {
            throw new IllegalStateException(String.format("Must init api key and user id (api key: %s, user: %s)", mApiKey, mUser));
        }
        // Reset again so each opening of the wall starts from the first page with an empty cache.
        resetValues();

        final Intent offerWallIntent = new Intent(aValidatedContext, TorbeTiaActivity.class);
        aValidatedContext.startActivity(offerWallIntent);
    }

    /**
     * Clearing mCall makes the callback drop answers to requests already sent, and the cursor goes
     * back to the first wall page under the site root.
     */
    private void resetValues() {
        mCurrency = null;
        mOffers = null;
        mCurrentlyLoading = false;
        mCall = null;
        mNextUrl = getSiteUrl() + "/ajax-get-wall";
    }

    /**
     * The listener is held only weakly, so the caller must keep its own reference. With cached
     * offers it gets them all at once, as both the full and the new list, with status 0. With no
     * cache it starts the first request unless one is running. Null only clears the reference.
     */
    void setListener(ClientListener aListener) {
        mListener = new WeakReference<>(aListener);

        if (aListener != null) {
            if (mOffers != null && mOffers.size() != 0) {
                aListener.onItemsAdded(mOffers, mOffers, mCurrency, 0);
            } else {
                if (!mCurrentlyLoading) {
                    requestAds(mNextUrl);
                }
            }
        }
    }

    /**
     * Once a page comes back without next_page_url the cursor is null and further calls do
     * nothing.
     */
    void loadNext() {
        if (mNextUrl != null) {
            requestAds(mNextUrl);
        }
    }

    private void requestAds(String aUrl) {
        // One request at a time: calls made while a page is loading are ignored until the answer
        // or failure clears the flag.
        if (mCurrentlyLoading) {
            return;
        }

        mCurrentlyLoading = true;
        try {
            final JSONObject rootObject = new JSONObject();
            rootObject.put("hash", getApiKey());
            rootObject.put("sub_id", getUserId());
            rootObject.put("platform",1);
            rootObject.put("version",getVersion());

            final RequestBody body = RequestBody.create(JSON, rootObject.toString());
            Request request = new Request.Builder()
                    .url(aUrl)
                    .post(body)
                    .build();
            mCall = mNetworkClient.newCall(request);
            // enqueue returns at once and OkHttp runs the callback on one of its own threads, so
            // listeners must move UI work to the main thread.
            mCall.enqueue(requestHandler);
        } catch (JSONException je) {
            je.printStackTrace();
            // A failure to build the body releases the flag so a later call can retry; no listener
            // is told.
            mCurrentlyLoading = false;
        }
    }

    private Callback requestHandler = new Callback() {
        @Override
        public void onFailure(Call call, IOException e) {
            if (call == mCall) {
                onRequestFailed(e);
            }
        }

        @Override
        public void onResponse(Call call, Response response) {
            try {
                if (call == mCall) {
                    onRequestResponse(response);
                }
            } catch (IOException e) {
                onRequestFailed(e);
            } finally {
                response.close();
            }
        }
    };

    /**
     * Reports status 1 with the cache as it stands, null if no 200 answer came since the last
     * reset, and no new list.
     */
    private void onRequestFailed(IOException e) {
        mCurrentlyLoading = false;
        Log.e("Kiwi Client", "onFailure: failure while fetching offers - ", e);
        if (mListener != null) {
            final ClientListener listener = mListener.get();
            if (listener != null) {
                listener.onItemsAdded(mOffers, null, mCurrency, 1);
            }
        }
    }

    /**
     * Status is 1 for a non-200 code, 2 once a 200 body is read, and 0 only when at least one
     * offer was parsed. Example: a 200 answer with three offers appends them and reports 0. A 200
     * answer with an empty data array or bad JSON reports 2 with the cache possibly empty. A 404
     * reports 1 and leaves the cache untouched.
     */
    private void onRequestResponse(Response response) throws IOException {
        List<OfferAd> newOffers = null;
        int status = 1;
        if (200 == response.code()) {
            // A connection lost while reading throws here, before the cache is created.
            final ResponseBody body = response.body();
            final String string = body.string();
            body.close();
            if (mOffers == null) {
                // Created on the first 200 answer even if no offers follow, so the listener can
                // tell an empty wall (empty list) from a network problem (null).
                mOffers = new LinkedList<>();
            }
            status = 2;
            try {
                final JSONObject rootObject = new JSONObject(string);
                final String currency = Utils.getString(rootObject, "currency", null);
                if (currency != null) {
                    // The template keeps its {$AMOUNT} placeholder for the adapter to fill per
                    // offer.
                    mCurrency = Utils.replaceString("{$AMOUNT} {$COIN}", "{$COIN}", currency);
                }
                final JSONObject offersObject = rootObject.getJSONObject("offers");
                if (null != offersObject) {
                    mNextUrl = Utils.getString(offersObject, "next_page_url", null);
                    JSONArray offers = offersObject.getJSONArray("data");
                    if (null != offers) {
                        newOffers = new LinkedList<>();
                        for (int i = 0; i < offers.length(); i++) {
                            final JSONObject offerObject = offers.getJSONObject(i);
                            OfferAd newOffer = new OfferAd(offerObject);
                            newOffers.add(newOffer);
                            // Each offer goes into the page list sent now and into the cache
                            // replayed to a later listener.
                            mOffers.add(newOffer);
                        }
                    }
                }
            } catch (JSONException je) {
                // Offers read before the parse error stay in both lists and are still reported
                // below.
                je.printStackTrace();
            }
        }

        if (newOffers != null) {
            Log.i("Kiwi Client", "onResponse: number of offers received - " + newOffers.size());
        } else {
            Log.i("Kiwi Client", "onResponse: no offers");
        }

        if (mListener != null) {
            ClientListener listener = mListener.get();
            if (listener != null) {
                if((newOffers != null) && (newOffers.size() > 0)){
                    status = 0;
                }
                listener.onItemsAdded(mOffers, newOffers, mCurrency, status);
            }
        }

        // Cleared only after the listener returns, so a loadNext called synchronously from the
        // callback is ignored.
        mCurrentlyLoading = false;
    }

    /**
     * The site root of the wall, logos and links: system property torbetia.siteUrl, so a run can
     * point it at a local server.
     */
    static String getSiteUrl() {
        return System.getProperty("torbetia.siteUrl", "https://www.torbetia.com");
    }

    static String getVersion(){
        return "1.0.7";
    }
}
