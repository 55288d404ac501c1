/*
 * Shows the offer wall after checking that the shared client has an api key and user id, restoring
 * them from saved state after a restart. onStart clears the list and registers a listener with the
 * client, which replays cached offers or starts loading. Each reported page is appended, or a
 * message replaces the list for loading, a network failure or an empty wall. onStop removes the
 * listener. Offer taps and menu items open site pages in an external app, with the api key and
 * user id filled into the path.
 */
package com.torbetia.sdk;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

@SuppressWarnings("WeakerAccess")
class TorbeTiaActivityImpl extends AppCompatActivity {
    /**
     * Bundle keys for the credentials written in onSaveInstanceState and read back in onCreate.
     */
    private static final String STATE_KEY_API = "api_key";
    private static final String STATE_KEY_USER_ID = "user_id";

    private RecyclerView mRecyclerView;
    private OffersAdapter mAdapter;
    private TextView mMessageContainer;
    // The client holds its listener weakly, so the activity keeps the one it registers.
    private ClientListener mClientListener;

    /**
     * The same rule as the client's own check: null or whitespace-only values count as not set.
     */
    private boolean clientIsInitialize(KiwiOWClientInner aClientInner) {
        return aClientInner.getApiKey() != null && aClientInner.getApiKey().trim().length() > 0 &&
                aClientInner.getUserId() != null && aClientInner.getUserId().trim().length() > 0;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        final KiwiOWClientInner clientInner = KiwiOWClientInner.getInstance();

        boolean isValid = clientIsInitialize(clientInner);

        // The singleton starts empty when the system recreates this activity in a new process, so
        // the credentials must come from the saved bundle.
        if (!isValid) {
            // Try to restore the values from the saved instance state
            Log.i("Kiwi Client", "client still not ready, trying to reload required values from cache");
            if (savedInstanceState != null) {
                Log.i("Kiwi Client", "cache exist");
                clientInner.updateValues(savedInstanceState.getString(STATE_KEY_API, null), savedInstanceState.getString(STATE_KEY_USER_ID, null));
                isValid = clientIsInitialize(clientInner);
            }
        }

        if (!isValid) {
            // Reached when the activity starts without showOfferWall having set credentials and
            // without a bundle to restore them from.
            throw new IllegalStateException(String.format("api key and user id are not initialized (api key: %s, user: %s)", clientInner.getApiKey(), clientInner.getUserId()));
        }

        setContentView(R.layout.kiwi_wall);

        final Toolbar toolbar = findViewById(R.id.toolbar);
        if (toolbar != null) {
            setSupportActionBar(toolbar);
            final ActionBar actionBar = getSupportActionBar();
            if (actionBar != null) {
                actionBar.setTitle(R.string.kiwi_wall_title);
                actionBar.setDisplayUseLogoEnabled(false);
                actionBar.setDisplayShowTitleEnabled(true);
                actionBar.setDisplayHomeAsUpEnabled(true);
            }
            toolbar.setTitleTextColor(Color.WHITE);
            // Tinting the toolbar buttons is cosmetic, so any error while doing it is swallowed.
            try {
                for (int i = 0; i < toolbar.getChildCount(); ++i) {
                    View child = toolbar.getChildAt(i);
                    if (child instanceof ImageButton) {
                        final ImageButton imageButton = (ImageButton) child;
                        imageButton.getDrawable().setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_ATOP);
                    }
                }
                if (toolbar.getOverflowIcon() != null) {
                    toolbar.getOverflowIcon().setColorFilter(Color.WHITE, PorterDuff.Mode.MULTIPLY);
                }
            } catch (Throwable e) {}
        }

        mRecyclerView = findViewById(R.id.container);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mRecyclerView.addItemDecoration(new PaddingDecoration(getResources(), 10, 20));
        // Both callbacks go back to the shared client: paging asks it for the next page, and taps
        // open the offer's link.
        mAdapter = new OffersAdapter(new OnOfferClickListener() {
            @Override
            public void loadNextPage() {
                KiwiOWClientInner.getInstance().loadNext();
            }

            @Override
            public void onOfferClicked(OfferAd aOffer) {
                openUrlExternally(aOffer.getLink());
            }
        });
        mRecyclerView.setAdapter(mAdapter);
        mMessageContainer = findViewById(R.id.kiwi_wall_error_message);
        // The list stays hidden behind the loading text until the first page arrives.
        setMessage(R.string.kiwi_message_loading);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        final KiwiOWClientInner clientInner = KiwiOWClientInner.getInstance();
        outState.putString(STATE_KEY_API, clientInner.getApiKey());
        outState.putString(STATE_KEY_USER_ID, clientInner.getUserId());

        Log.i("Kiwi Client", "saving values to saved instance state");

        super.onSaveInstanceState(outState);
    }

    private void setMessage(final int aMessageResId) {
        // Posted to the main thread because the client calls its listener from a network thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mRecyclerView.setVisibility(View.GONE);
                mMessageContainer.setVisibility(View.VISIBLE);
                mMessageContainer.setText(aMessageResId);
            }
        });
    }

    private void hideMessage() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mRecyclerView.setVisibility(View.VISIBLE);
                mMessageContainer.setVisibility(View.GONE);
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Cleared first because setListener replays the whole cache as new offers; without this,
        // returning to the screen would show each cached offer twice.
        mAdapter.clear();
        KiwiOWClientInner.getInstance().setListener(mClientListener = new ClientListener() {
            @Override
            public void onItemsAdded(List<OfferAd> aAllOffers, final List<OfferAd> aOfferAds, final String aCurrency, int totalStatusAfterAdd) {
                // A null cache means no 200 answer since the last reset, so it is a network
                // message; an empty cache means a page came back without offers. Otherwise only
                // the new page is appended, and a report with no new list leaves the rows as they
                // are.
                if (aAllOffers == null) {
                    setMessage(R.string.kiwi_message_network);
                } else if (aAllOffers.size() == 0) {
                    setMessage(R.string.kiwi_message_empty);
                } else if (aOfferAds != null) {
                    hideMessage();
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mAdapter.updateActionString(aCurrency);
                            mAdapter.addAll(aOfferAds);
                        }
                    });
                }
            }
        });
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Drops the listener so callbacks stop reaching the stopped activity. onStart registers a
        // fresh one.
        KiwiOWClientInner.getInstance().setListener(null);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu aMenu) {
        // Cleared first so inflating again does not duplicate the items.
        aMenu.clear();
        getMenuInflater().inflate(R.menu.kiwi_menu, aMenu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem aItem) {
        final int itemId = aItem.getItemId();
        if (android.R.id.home == itemId) {
            // The toolbar's up arrow acts as back and closes the wall.
            onBackPressed();
            return true;
        } else if (R.id.kiwi_wall_tc == itemId) {
            // The path is relative to the site root; openUrlExternally adds the root and fills the
            // placeholders.
            openUrlExternally("/wall-terms-and-conditions/{$API_KEY}/{$USER_ID}");
            return true;
        } else if (R.id.kiwi_wall_privacy == itemId) {
            openUrlExternally("/wall-privacy-policy/{$API_KEY}/{$USER_ID}");
            return true;
        } else if (R.id.kiwi_wall_support == itemId) {
            openUrlExternally("/wall-support/{$API_KEY}/{$USER_ID}");
            return true;
        }
        return super.onOptionsItemSelected(aItem);
    }

    private void openUrlExternally(String aUrl) {
        // Every path, an offer's link included, is put after the site root before {$API_KEY} and
        // {$USER_ID} are filled from the client.
        aUrl = Utils.replaceString(KiwiOWClientInner.getSiteUrl() + "{$LINK}", "{$LINK}", aUrl);
        aUrl = Utils.replaceString(aUrl, "{$API_KEY}", KiwiOWClientInner.getInstance().getApiKey());
        aUrl = Utils.replaceString(aUrl, "{$USER_ID}", KiwiOWClientInner.getInstance().getUserId());

        final Intent openLink = new Intent(Intent.ACTION_VIEW);
        openLink.setData(Uri.parse(aUrl));
        // ACTION_VIEW lets whichever app handles the URL, usually a browser, open it.
        startActivity(openLink);
    }
}
