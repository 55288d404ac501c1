/*
 * Shows a screen of offer-wall and survey buttons for the TheoremReach, AdGate Media, Wannads,
 * ayeT-Studios and Pollfish SDKs, all set up in onCreate with the userId taken from the launching
 * intent. A live Firebase Realtime Database listener on announcement/isMathCashQuizAvailable
 * decides whether the special-ticket labels appear. Pollfish callbacks set a shared flag that
 * onResume and the Pollfish button read to decide visibility and behaviour. The reward helpers
 * credit a user in the database: uploadPoints records points and a ticket, posts a notification,
 * then chains two single reads that may rewrite the user's Solve and Win entries and post a second
 * notification.
 */
package com.bravator.mathcash;

import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.NotificationCompat;

import com.adgatemedia.sdk.classes.AdGateMedia;
import com.adgatemedia.sdk.network.OnOfferWallLoadFailed;
import com.adgatemedia.sdk.network.OnOfferWallLoadSuccess;
import com.ayetstudios.publishersdk.AyetSdk;
import com.ayetstudios.publishersdk.interfaces.UserBalanceCallback;
import com.ayetstudios.publishersdk.messages.SdkUserBalance;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.Query;
import com.google.firebase.database.ServerValue;
import com.google.firebase.database.ValueEventListener;
import com.bravator.mathcash.datasource.TicketDatasource;
import com.bravator.mathcash.datasource.UserPointDatasource;
import com.bravator.mathcash.dialogs.UnableToShowAdDialog;
import com.bravator.mathcash.utilities.DateCalendar;
import com.bravator.mathcash.utilities.GlobalVariables;
import com.pollfish.classes.SurveyInfo;
import com.pollfish.interfaces.PollfishReceivedSurveyListener;
import com.pollfish.interfaces.PollfishSurveyNotAvailableListener;
import com.pollfish.interfaces.PollfishUserNotEligibleListener;
import com.pollfish.main.PollFish;
import com.wannads.sdk.WannadsSdk;

import theoremreach.com.theoremreach.TheoremReach;

public class FunWithMathOfferActivity extends AppCompatActivity {
    /**
     * Read once from the intent extras in onCreate and handed to every SDK as the user identifier,
     * so offer rewards are tied to this id.
     */
    private String userId;

    /**
     * Set only by uploadSpecialTickets; onStop detaches it when non-null, so the user read is
     * dropped if the screen stops before it answers.
     */
    private ValueEventListener userListener;
    private Query userQuery;

    private TextView textViewSpecialTicketsAyetStudios;
    private TextView textViewSpecialTicketsAdGateMedia;
    private TextView textViewSpecialTicketsTheoremReach;
    private TextView textViewSpecialTicketsPollfish;

    private PollFish.ParamsBuilder paramsBuilder;

    private static final String WANNADS_API_KEY = "YOUR_WANNADS_API_KEY";
    private static final String WANNADS_API_SECRET = "YOUR_WANNADS_API_SECRET";
    private static final String TORBETIA_API_KEY = "YOUR_TORBETIA_API_KEY";
    private static final String THEOREMREACH_API_KEY = "YOUR_THEOREMREACH_API_KEY";
    private static final String ADGATE_WALL_CODE = "YOUR_ADGATE_WALL_CODE";
    private static final String POLLFISH_API_KEY = "YOUR_POLLFISH_API_KEY";

    /**
     * Written only by the Pollfish callbacks; it stays false until a survey is received, which
     * keeps the Pollfish button hidden and makes a click show the no-offer dialog.
     */
    private boolean isPollfishAvailable;

    private LinearLayout buttonWannads;
    private LinearLayout buttonAyetStudios;
    private LinearLayout buttonPollfish;
    private LinearLayout buttonTheoremReach;
    private LinearLayout buttonAdGateMedia;

    private ValueEventListener announcementListener;
    private Query announcementQuery;

    //Firebase
    private FirebaseDatabase mFirebaseInstance;
    private DatabaseReference mFirebaseDatabase;

    /**
     * Query and listener are stored as fields, but each is a single-value read, so it detaches
     * itself after the first answer.
     */
    private ValueEventListener solveAndWinAvailabilityListener;
    private Query solveAndWinAvailabilityQuery;

    private ValueEventListener solveAndWinEntriesListener;
    private Query solveAndWinEntriesQuery;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fun_with_math_more_offer);

        buttonTheoremReach = findViewById(R.id.activity_fun_with_math_more_offer_button_theorem_reach);
        buttonAyetStudios = findViewById(R.id.activity_fun_with_math_more_offer_button_ayet_studios);
        buttonPollfish = findViewById(R.id.activity_fun_with_math_more_offer_button_pollfish);
        buttonAdGateMedia = findViewById(R.id.activity_fun_with_math_more_offer_button_adgate_media);
        buttonWannads = findViewById(R.id.activity_fun_with_math_more_offer_button_wannads);

        textViewSpecialTicketsAyetStudios = findViewById(R.id.activity_fun_with_math_more_offer_special_tickets_ayetstudios);
        textViewSpecialTicketsAdGateMedia = findViewById(R.id.activity_fun_with_math_more_offer_special_tickets_adgate);
        textViewSpecialTicketsTheoremReach = findViewById(R.id.activity_fun_with_math_more_offer_special_tickets_theoremreach);
        textViewSpecialTicketsPollfish = findViewById(R.id.activity_fun_with_math_more_offer_special_tickets_pollfish);

        // Pollfish stays hidden until a survey is received
        buttonPollfish.setVisibility(View.GONE);

        // Firebase database
        mFirebaseInstance = FirebaseDatabase.getInstance();
        mFirebaseDatabase = mFirebaseInstance.getReference();

        Intent intent = getIntent();
        Bundle extras = intent.getExtras();
        // A missing userId extra falls back to an empty string, which is then passed on to every
        // SDK.
        userId = extras.getString("userId", "");

        // All four special-ticket labels start hidden; only the announcement listener below can
        // reveal them.
        textViewSpecialTicketsAyetStudios.setVisibility(View.GONE);
        textViewSpecialTicketsTheoremReach.setVisibility(View.GONE);
        textViewSpecialTicketsPollfish.setVisibility(View.GONE);
        textViewSpecialTicketsAdGateMedia.setVisibility(View.GONE);
        // Attached before the SDKs start, so the labels can appear as soon as the database
        // answers.
        getAnnouncement();

        // Theorem reach initialization
        TheoremReach.initWithApiKeyAndUserIdAndActivityContext(
                THEOREMREACH_API_KEY,
                userId,
                this
        );

        paramsBuilder = new PollFish.ParamsBuilder(POLLFISH_API_KEY).build();

        // initialize AdGate offerwall
        AdGateMedia.getInstance().loadOfferWall(this, ADGATE_WALL_CODE, userId, null,
                new OnOfferWallLoadSuccess() {
                    @Override
                    public void onOfferWallLoadSuccess() {
                    }
                }, new OnOfferWallLoadFailed() {
                    @Override
                    public void onOfferWallLoadFailed(String message) {
                    }
                });

        // initialize Wannads offerwall
        WannadsSdk.getInstance().init(getApplicationContext(), WANNADS_API_KEY, WANNADS_API_SECRET, userId);

        // initialize AyetStudios offerwall
        AyetSdk.init(getApplicationContext(), userId,
                new UserBalanceCallback() {
                    @Override
                    public void userBalanceInitialized(SdkUserBalance initialBalance) {
                    }

                    @Override
                    public void userBalanceChanged(SdkUserBalance newBalance) {
                    }

                    @Override
                    public void initializationFailed() {
                    }

                }
        );

        // initialize Pollfish offer
        // Set parameters to the PollFish object and initialize the module

        PollFish.initWith(this, new PollFish.ParamsBuilder(POLLFISH_API_KEY)
                .releaseMode(true)
                .requestUUID(userId)
                .pollfishSurveyNotAvailableListener(new PollfishSurveyNotAvailableListener() {
                    @Override
                    public void onPollfishSurveyNotAvailable() {
                        Log.i("tags", "Pollfish not available!");
                        isPollfishAvailable = false;
                        buttonPollfish.setVisibility(View.GONE);
                    }
                })
                .pollfishReceivedSurveyListener(new PollfishReceivedSurveyListener() {
                    @Override
                    public void onPollfishSurveyReceived(SurveyInfo surveyInfo) {
                        // User is eligible to receive a survey
                        isPollfishAvailable = true;
                        buttonPollfish.setVisibility(View.VISIBLE);
                    }
                })
                .pollfishUserNotEligibleListener(new PollfishUserNotEligibleListener() {
                    @Override
                    public void onUserNotEligible() {
                        // Inform the user
                        Toast.makeText(FunWithMathOfferActivity.this, "You are not eligible to take this survey.", Toast.LENGTH_LONG).show();
                    }
                })
                .rewardMode(true)
                .offerWallMode(true)
                .build()
        );

        // Keeps the Pollfish view out of sight after init, so a survey only opens through
        // PollFish.show() in the button handler.
        PollFish.hide();

        buttonTheoremReach.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // TheoremReach is asked at click time rather than at init, so the dialog reflects
                // current survey availability.
                if (TheoremReach.getInstance().isSurveyAvailable()) {
                    TheoremReach.getInstance().showRewardCenter();
                } else {
                    showNoOfferDialog();
                }
            }
        });

        buttonAyetStudios.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AyetSdk.showOfferwall(getApplicationContext());
            }
        });

        buttonPollfish.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Relies on the flag set by the Pollfish listeners; a click that comes before any
                // survey callback falls through to the dialog.
                if (isPollfishAvailable) {
                    PollFish.show();
                } else {
                    showNoOfferDialog();
                }
            }
        });

        buttonAdGateMedia.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The close callback is empty, so nothing on this screen refreshes when the AdGate
                // wall is dismissed.
                AdGateMedia.getInstance().showOfferWall(FunWithMathOfferActivity.this, new AdGateMedia.OnOfferWallClosed() {
                    @Override
                    public void onOfferWallClosed() {
                    }
                });
            }
        });

        buttonWannads.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                WannadsSdk.getInstance().showOfferWall();
            }
        });
    }

    /**
     * Registers a live listener, so it fires again on every change to
     * announcement/isMathCashQuizAvailable until onStop removes it.
     */
    private void getAnnouncement() {
        announcementQuery = mFirebaseDatabase.child("announcement").child("isMathCashQuizAvailable");
        announcementListener = new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                // Defaults to 0, so a missing node, whose value becomes the string "null", or any
                // non-numeric value leaves the labels hidden.
                int isAnnouncementEnabled = 0;

                try {
                    isAnnouncementEnabled = Integer.parseInt(String.valueOf(dataSnapshot.getValue()));
                } catch (NumberFormatException nfe) {
                    // Do nothing
                }

                // Only the exact value 1 shows the labels. The listener never hides them, so once
                // they are shown a later change to 0 leaves them visible.
                if (isAnnouncementEnabled == 1) {
                    textViewSpecialTicketsAyetStudios.setVisibility(View.VISIBLE);
                    textViewSpecialTicketsTheoremReach.setVisibility(View.VISIBLE);
                    textViewSpecialTicketsPollfish.setVisibility(View.VISIBLE);
                    textViewSpecialTicketsAdGateMedia.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {

            }
        };

        // Removed in onStop; nothing re-adds it on restart, because getAnnouncement is only called
        // from onCreate.
        announcementQuery.addValueEventListener(announcementListener);
    }

    /**
     * Shown when TheoremReach has no survey or Pollfish has not received one.
     */
    private void showNoOfferDialog() {
        Dialog dialog = new UnableToShowAdDialog(FunWithMathOfferActivity.this);

        // get width in pixels
        int displayWidth = getResources().getDisplayMetrics().widthPixels;
        // The dialog takes 90% of the screen width, e.g. 972 px on a 1080 px display, and the
        // height of its content.
        dialog.getWindow().setLayout((int)(displayWidth * .9), RelativeLayout.LayoutParams.WRAP_CONTENT);

        dialog.show();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Each null check guards a pair: the listener field is set together with its query, so a
        // non-null listener means the query is set as well.
        if (userListener != null) {
            userQuery.removeEventListener(userListener);
        }

        if (announcementListener != null) {
            announcementQuery.removeEventListener(announcementListener);
        }
    }

    /**
     * Reads the user node once, then writes premiumTickets back as the stored count plus
     * pointsEarned. A missing or non-numeric count counts as 0, e.g. an absent field and 5 points
     * writes 5.
     */
    private void uploadSpecialTickets(final String userId, final int pointsEarned) {
        userQuery = mFirebaseDatabase.child("users").child(userId);

        userListener = new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                // String.valueOf turns a null value into the text "null", which fails to parse and
                // leaves premiumTickets at 0.
                String premiumTicketsString = String.valueOf(dataSnapshot.child("premiumTickets").getValue());
                int premiumTickets = 0;
                try {
                    premiumTickets = Integer.parseInt(premiumTicketsString);
                } catch (NumberFormatException nfe) {
                    // do nothing
                }

                // Update the user premium tickets field
                mFirebaseDatabase.child("users").child(userId).child("premiumTickets").setValue(premiumTickets + pointsEarned);
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {

            }
        };

        // A single-value read runs once, so the write inside it does not fire the listener again
        // and cause a loop.
        userQuery.addListenerForSingleValueEvent(userListener);
    }

    /**
     * Order matters: the point record and the ticket are created first, then the earning
     * notification with request-code offset 0 is posted, and only after that does the Solve and
     * Win chain start, which may post its own notification with offset 1.
     */
    private void uploadPoints(String id, int points, int ticket, String name, String message) {
        // ServerValue.TIMESTAMP is filled in by the database server when the record is written,
        // not taken from the device clock.
        UserPointDatasource userPointDatasource = new UserPointDatasource(this, mFirebaseDatabase);
        userPointDatasource.createUserPoint(id, ServerValue.TIMESTAMP, "ads", message, points,
                points, 0, 1, 1, id, true);

        TicketDatasource ticketDatasource = new TicketDatasource(this, mFirebaseDatabase);
        ticketDatasource.createTicket(id, name, ticket);

        sendEarningNotification(name, message, 0);

        // Starts a chain of two asynchronous reads; uploadPoints returns before either completes.
        checkSolveAndWinDailyAvailability(id, points);
    }

    /**
     * Entries are granted only when solveAndWinAvailability has both isAvailable and isEnabled
     * equal to 1. A missing node, a missing child or a non-numeric value stops the chain quietly.
     */
    private void checkSolveAndWinDailyAvailability(final String id, final int points) {
        solveAndWinAvailabilityQuery = mFirebaseDatabase.child("solveAndWinAvailability");

        solveAndWinAvailabilityListener = new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                if (dataSnapshot.exists()) {
                    int isAvailable = 0;
                    int isEnabled = 0;

                    try {
                        isAvailable = Integer.parseInt(String.valueOf(dataSnapshot.child("isAvailable").getValue()));
                    } catch (NumberFormatException nfe) {
                        // Do nothing
                    }

                    try {
                        isEnabled = Integer.parseInt(String.valueOf(dataSnapshot.child("isEnabled").getValue()));
                    } catch (NumberFormatException nfe) {
                        // Do nothing
                    }

                    // Both flags must be exactly 1; e.g. isAvailable 1 with isEnabled 0 grants no
                    // entries and sends no second notification.
                    if (isAvailable == 1 && isEnabled == 1) {
                        checkSolveAndWinDailyEntries(id, points);
                    }
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {

            }
        };

        solveAndWinAvailabilityQuery.addListenerForSingleValueEvent(solveAndWinAvailabilityListener);
    }

    /**
     * Reads solveAndWinEntries/{id} once, writes a new entries value, then posts a notification
     * naming the amount.
     */
    private void checkSolveAndWinDailyEntries(final String id, final int points) {
        solveAndWinEntriesQuery = mFirebaseDatabase.child("solveAndWinEntries").child(id);

        solveAndWinEntriesListener = new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                // A user without an entries record starts from 0, so the write below creates the
                // field.
                int entries = 0;

                try {
                    entries = Integer.parseInt(String.valueOf(dataSnapshot.child("entries").getValue()));
                } catch (NumberFormatException nfe) {
                    // Do nothing
                }

                // Adjusts the stored count by points times ENTRIES_FROM_OFFERS_MULTIPLE_OF, using
                // the value read above. The read and the write are separate steps, not a
                // transaction.
                mFirebaseDatabase.child("solveAndWinEntries").child(id).child("entries").setValue(entries - (points * GlobalVariables.ENTRIES_FROM_OFFERS_MULTIPLE_OF));

                // Uses request-code offset 1 so this notification does not replace the offset-0
                // earning notification from uploadPoints posted in the same second. E.g. 3 points
                // with a multiple of 5 shows "Free 15 entries".
                sendEarningNotification("Free " + String.valueOf(points * GlobalVariables.ENTRIES_FROM_OFFERS_MULTIPLE_OF) + " entries",
                        "You earned " + String.valueOf(points * GlobalVariables.ENTRIES_FROM_OFFERS_MULTIPLE_OF) + " entries in Solve and Win!", 1);
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {

            }
        };

        solveAndWinEntriesQuery.addListenerForSingleValueEvent(solveAndWinEntriesListener);
    }

    /**
     * The request code doubles as the notification id, so two calls that land on the same id
     * replace each other rather than stacking.
     */
    private void sendEarningNotification(String title, String contentText, int incrementReqCode) {
        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        // Used as the id only if the date string fails to parse.
        int requestCode = 1;

        try {
            // The pattern "ddHHmmss" yields a number of at most 31235959, which fits in an int;
            // e.g. day 15 at 14:30:22 gives 15143022, plus the increment.
            requestCode = Integer.parseInt(DateCalendar.getCurrentDate("ddHHmmss")) + incrementReqCode;
        } catch (NumberFormatException nfe) {
            // Do nothing
        }

        // Build notification object
        NotificationCompat.Builder notifBuilder = new NotificationCompat.Builder(this)
                .setSmallIcon(R.mipmap.notif_icon)
                .setContentTitle(title)
                .setContentText(contentText)
                .setSound(defaultSoundUri);

        // Set notification manager and notify the notification on the device
        NotificationManager notifManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // Posts with the default notification sound and no tap action, since the builder sets no
        // content intent.
        notifManager.notify(requestCode, notifBuilder.build());
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Restores the Pollfish button from the flag on every return to the screen, so its
        // visibility matches the last Pollfish callback.
        buttonPollfish.setVisibility(isPollfishAvailable ? View.VISIBLE : View.GONE);
        TheoremReach.getInstance().onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Paired with the onResume call above so that TheoremReach follows the activity lifecycle.
        TheoremReach.getInstance().onPause();
    }
}
