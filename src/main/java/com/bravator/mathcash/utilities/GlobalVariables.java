/*
 * Central table of shared values: public static final String keys and a few int and long numbers,
 * followed by four mutable static fields that act as process-wide state. Several keys equal
 * JavaBean property names of the model classes, such as CREATE_DATE, POINTS and BALANCE for
 * UserPoint, so a rename on one side must be mirrored on the other for any name-based mapping to
 * line up. Constants initialized with literals are compile-time constants that other classes
 * inline when compiled, so changing one needs its users recompiled; GET_TIME_URL is the one
 * exception.
 */
package com.bravator.mathcash.utilities;

import com.bravator.mathcash.models.AdCounter;

import java.util.ArrayList;
import java.util.List;

public class GlobalVariables {
    public static final String PREF_STRING = "SolveAndEarn";
    public static final String SIGN_IN = "signIn";
    public static final String STATUS = "status";
    /**
     * CODE equals the property name of UserPoint.code; the CODE_* strings that follow are
     * lowercase, underscore-separated literals, and code comparing against them must use the exact
     * spelling held here, not the constant's name.
     */
    public static final String CODE = "code";
    public static final String CODE_CONSOLATION = "consolation";
    public static final String CODE_SHARE_REWARDS = "share_rewards";
    public static final String CODE_BUY_SPECIAL_TICKETS = "buy_special_tickets";
    public static final String CODE_WINNER = "winner";
    public static final String CODE_FB_SHARE = "fb_share";
    public static final String CODE_REDEMPTION = "redemption";
    public static final String CODE_ARCHIVED = "archived";
    public static final String CODE_CONVERT = "convert";
    public static final String CODE_REFERRAL = "referral";
    public static final String CODE_ADS = "ads";
    public static final String CODE_ENTER_CODE = "enter_code";
    public static final String CODE_SIGNUP_BONUS = "signup_bous";
    /**
     * Unlike the string keys around it this is an int, and as a compile-time constant a change
     * only reaches classes that are recompiled.
     */
    public static final int CONSOLATION_EVERY = 6;
    public static final String TICKETS = "tickets";
    public static final String PREMIUM_TICKETS = "premiumTickets";
    public static final String USER_TICKET = "userTicket";
    public static final String BALANCE = "balance";
    public static final String OPERATION_SET = "operationSet";
    public static final String LEVEL = "level";
    public static final String USERS = "users";
    public static final String DISPLAY_NAME = "displayName";
    public static final String FUN_WITH_MATH_GAME = "funWithMathGame";
    /**
     * FUN_WITH_MATH_HIGH_SCORE and ALL_TIME_WINNERS hold the same string, so both names resolve to
     * one key, while FUN_WITH_MATH_ALL_TIME_WINNERS holds a different one; editing one of the
     * equal pair leaves the other unchanged.
     */
    public static final String FUN_WITH_MATH_HIGH_SCORE = "funWithMathHighScores";
    public static final String FUN_WITH_MATH_ALL_TIME_WINNERS = "funWithMathAllTimeWinners";
    public static final String ALL_TIME_WINNERS = "funWithMathHighScores";
    public static final String USER_POINTS = "userPoints";
    public static final String USER_POINTS_ARCHIVE = "userPointsArchive";
    public static final String USER_POINT_LAST_TOTAL = "-L000000000000000000";
    /**
     * Matches the property name of UserPoint.createDate, which is a raw Map rather than a number.
     */
    public static final String CREATE_DATE = "createDate";
    public static final String LETTER_A = "letterA";
    public static final String LETTER_B = "letterB";
    public static final String LETTER_C = "letterC";
    public static final String LETTER_D = "letterD";
    public static final String QUALIFIERS = "qualifiers";
    public static final String IS_ACTIVE = "isActive";
    public static final String SCORE = "score";
    public static final String SPECIAL_TICKETS_MULTIPLE = "specialTicketsMultiple";
    public static final String REVERSED_SCORE_TIME = "reversedScoreTime";
    /**
     * These constant names end in JOINING but their values do not; lookups see only the value, so
     * callers depend on these strings, not on the names.
     */
    public static final String FUN_WITH_MATH_GAME_PLAYERS_JOINING = "funWithMathPlayers";
    public static final String MATH_CASH_QUIZ_PLAYERS_JOINING = "mathCashQuizPlayers";
    public static final String QUESTION_SETS = "questionSets";
    /**
     * TOP_SET and BOTTOM_SET hold firstSet and secondSet; the values, not the top/bottom wording,
     * are what any lookup sees.
     */
    public static final String TOP_SET = "firstSet";
    public static final String BOTTOM_SET = "secondSet";
    public static final String QUESTION = "question";
    public static final String ANSWER = "answer";
    public static final String POINTS = "points";
    public static final String AYET_POINTS = "ayetPoints";
    public static final String WINNER = "winner";
    public static final String FIRST_PLACE = "firstPlace";
    public static final String PRIZE = "prize";
    public static final String MATH_CASH_DUEL_GAME_MODE = "mathCashDuelGameMode";
    public static final String IS_FIRST_TICKETS_CLAIMED = "isFirstTicketsClaimed";
    public static final String IS_REFERRAL_TICKET_CLAIMED = "isReferralTicketClaimed";
    public static final String IS_REFERRAL_POINT_CLAIMED = "isReferralPointClaimed";
    public static final String MANNER = "manner";
    public static final String PLAYERS = "players";
    public static final String DATE_NOW = "dateNow";
    public static final String MATCH_KEY = "matchKey";
    public static final String OPPONENT = "opponent";
    public static final String REFERRAL_CODE = "referralCode";
    public static final String REFERRAL_CODES = "referralCodes";
    public static final String ENTRIES = "entries";
    public static final String ONE_V_ONE_MATCH = "oneVoneMatch";
    public static final String ONE_V_ONE_MATCH_PREMIUM = "oneVoneMatch4";
    public static final String ONE_V_ONE_MATCH_PRIZE = "1v1MatchPrize";
    public static final String MATH_CASH_DUEL_PREMIUM = "mathCashDuelPremium";
    public static final String IS_MATCH_STARTED = "isMatchStarted";
    public static final String IS_AVAILABLE = "isAvailable";
    public static final String TIME_LEFT = "timeLeft";
    public static final String IS_WINNER = "isWinner";
    public static final String MATCH_GAME = "matchGame";
    public static final String IS_GAME_STARTING = "isGameStarting";
    public static final String IS_MATH_CASH_QUIZ_AVAILABLE = "isMathCashQuizAvailable";
    public static final String IS_MATH_CASH_QUIZ_QUALIFIED = "isMathCashQuizQualified";
    public static final String MATH_CASH_QUIZ_START_DATE = "mathCashQuizStartDate";
    public static final String QUALIFIER_ENTRIES = "qualifierEntries";
    /**
     * The string names a duel flag while the constant says 1V1; code matching on text must use the
     * value as written here.
     */
    public static final String IS_1V1_MATCH_AVAILABLE = "isMathCashDuelAvailable";
    public static final String IS_MATH_CASH_QUIZ_PRIZE_FIXED = "isMathCashQuizPrizeFixed";
    public static final String IS_REFER_AND_EARN_AVAILABLE = "isReferAndEarnAvailable";
    public static final String REFER_AND_EARN_POINTS = "referAndEarnPoints";
    public static final String DAILY_REWARDS_POINTS = "dailyRewardsPoints";
    public static final String NUMBER_OF_DAILY_WINNERS = "numberOfDailyWinners";
    public static final String SOLVE_AND_WIN_WINNERS = "solveAndWinWinners";
    public static final String REMARKS = "remarks";
    /**
     * IS_ENABLED_SOLVE_AND_WIN holds isEnabled while IS_ENABLED further down holds enabled; the
     * two are distinct strings and not interchangeable.
     */
    public static final String IS_ENABLED_SOLVE_AND_WIN = "isEnabled";
    public static final String SOLVE_AND_WIN_ENTRIES = "solveAndWinEntries";
    public static final String IS_PRIZE_GIVEN = "isPrizeGiven";
    public static final String SOLVE_AND_WIN_DAILY_AVAILABILITY = "solveAndWinAvailability";
    public static final String FIRST_AD = "firstAd";
    public static final String SECOND_AD = "secondAd";
    public static final String THIRD_AD = "thirdAd";
    public static final String FOURTH_AD = "fourthAd";
    public static final String CUSTOM_ADS = "customAds";
    public static final String AFFILIATE_LINK = "affiliateLink";
    public static final String MEDIA_LINK = "mediaLink";
    public static final String AMOUNT_REQUESTED = "amountRequested";
    public static final String POINT_EQUIVALENT = "pointEquivalent";
    public static final String IS_ENABLED = "enabled";
    public static final String EMAIL_ADDRESS = "emailAddress";
    public static final String PAYPAL_EMAIL = "paypalEmail";
    public static final String MEMBERSHIP_TYPE = "membershipType";
    public static final String APP_URL = "appUrl";
    public static final String MESSAGE = "message";
    public static final String POPUP = "popup";
    public static final String LOG = "log";
    /**
     * Equals the JavaBean property name of UserPoint.getReversedCreateDate, so the key and that
     * accessor must be renamed together.
     */
    public static final String REVERSED_CREATE_DATE = "reversedCreateDate";
    public static final String PAYMENT_FOLLOWUP = "paymentFollowUp";
    public static final String USER_MEMBERSHIP = "userMembership";
    public static final String USER_PAYMENTS = "userPayments";
    public static final String UPDATE_DATE = "updateDate";
    /**
     * A value rather than a key name, written in uppercase; String.equals comparisons against it
     * are case-sensitive.
     */
    public static final String FREE_USER = "FREE";
    public static final String MEMBER_DATE = "memberDate";
    public static final String AD_TYPE = "type";
    public static final String IS_APP_RATED = "isAppRated";
    public static final String IS_PREMIUM_SELECTED = "isPremiumSelected";
    public static final String ANNOUNCEMENT = "announcement";
    public static final String ANNOUNCEMENT_PROMOS = "announcementPromos";
    public static final String IS_SHOW_ANNOUNCEMENT = "isShowNewAnnouncement";
    /**
     * NOTIF_STATUS matches UserPoint.notifStatus; NOTIFY_STATUS_ACTIVE differs from it in both
     * spelling and case, so the two never compare equal.
     */
    public static final String NOTIF_STATUS = "notifStatus";
    public static final String NOTIFY_STATUS_ACTIVE = "NotifyStatus";
    /**
     * Unlike the camelCase keys around them, these two contain a space and capitals, and equals
     * comparisons must match that exactly.
     */
    public static final String OTHER_ADS = "Other Ads";
    public static final String UNITY_ADS = "Unity Ads";
    public static final String USER_UPLINES = "userUplines";
    public static final String USER_DOWNLINES = "userDownlines";
    public static final String USER_ID = "userId";
    public static final String FROM_USER_ID = "fromUserId";
    public static final String USER_COUNTDOWN = "userCountdown";
    public static final String MESSAGE_NEW = "messageNew";
    public static final String DAILY_REWARDS_WINNERS = "dailyRewardsWinners";
    public static final String DAILY_REWARDS_CANDIDATES = "dailyRewardsCandidates";
    /**
     * Equals the property name DailyRewardsWinner exposes through getReversedCreateDateAndEntries.
     */
    public static final String REVERSED_CREATE_DATE_AND_ENTRIES = "reversedCreateDateAndEntries";
    public static final String PHOTO_URI = "photoUri";
    /**
     * The constant name is singular but the value is pointsCount; only the value matters at
     * runtime.
     */
    public static final String POINT_COUNT = "pointsCount";
    public static final String IS_DISTRIBUTED = "isDistributed";
    public static final String IS_SHOW_SPECIAL_TICKETS = "isShowSpecialTicketsMathCashDuel";
    public static final String IS_DAILY_REWARDS_AVAILABLE = "isDailyRewardsAvailable";
    public static final String UNITY_GAME_ID = "YOUR_UNITY_GAME_ID";
    public static final String UNITY_PLACEMENT_ID = "video";
    public static final String IS_SHOW_CUSTOM_BANNER = "isShowCustomBanner";
    public static final String CUSTOM_BANNER_PIC_URL = "customBannerPicUrl";
    public static final String CUSTOM_BANNER_URL = "customBannerUrl";
    public static final String UNITY_BANNER_PLACEMENT_ID = "banner";
    public static final String IS_GUESS_NUMBER_REVEALED = "isGuessNumberRevealed";
    public static final String IS_GUESS_NUMBER_REVEALED_2 = "isGuessNumberRevealed2";
    public static final String GUESS_NUMBER_USERS = "guessNumberUsers";
    public static final String GUESS_NUMBER_USER_ANSWERS = "guessNumberUserAnswers";

    public static final String IS_TICKET_FROM_AD_USED = "isTicketFromAdUsed";
    public static final String IS_DEVICE_REGISTERED = "isDeviceRegistered";
    public static final String APPLOVIN = "AppLovin";
    public static final String ADCOLONY = "AdColony";
    public static final String ADCOLONY_APP_ID = "YOUR_ADCOLONY_APP_ID";
    public static final String ADCOLONY_ONE_V_ONE_MATCH_ZONE_ID = "YOUR_ADCOLONY_ONE_V_ONE_MATCH_ZONE_ID";
    public static final String ADCOLONY_FREE_TICKETS_ZONE_ID = "YOUR_ADCOLONY_FREE_TICKETS_ZONE_ID";
    public static final String CURRENT_OFFER_ROTATION_COUNT = "rotationCount";
    /**
     * Int compile-time constants, inlined into every class that references them;
     * ENTRIES_FROM_REFERRALS and ENTRIES_FROM_DAILY_COMPETITION are both 50 but are separate
     * constants, so changing one leaves the other at 50.
     */
    public static final int ENTRIES_FROM_DUAL_MATCH = 25;
    public static final int ENTRIES_FROM_REFERRALS = 50;
    public static final int ENTRIES_FROM_DAILY_COMPETITION = 50;
    public static final int ENTRIES_FROM_OFFERS_MULTIPLE_OF = 10;
    /**
     * Not a compile-time constant: System.getProperty runs once when the class initializes, giving
     * the mathcash.getTimeUrl property if set and the built-in default otherwise; setting the
     * property after the class has loaded has no effect, and callers read this field rather than
     * an inlined copy.
     */
    public static final String GET_TIME_URL = System.getProperty("mathcash.getTimeUrl", "https://functions.example/getTime");
    public static final String GUESS_AND_WIN_POINTS = "guessAndWinPoints";
    public static final String ADCOLONY_GUESS_AND_WIN_ZONE_ID = "YOUR_ADCOLONY_GUESS_AND_WIN_ZONE_ID";
        public static final String GOOGLE_CHROME_BROWSER_PACKAGE = "com.android.chrome";
    public static final String IS_GUESS_AND_WIN_AVAILABLE = "isGuessAndWinAvailable";
    public static final String VERSION_CODE = "versionCode";
    public static final String GAME_FREQUENCY_COUNT = "gameFrequencyCount";
    public static final String PLAY_FREQUENCY = "playFrequency";
    /**
     * Fixed web addresses; unlike GET_TIME_URL, none of them can be overridden through a system
     * property.
     */
    public static final String GAMEZOP_URL = "https://www.gamezop.com/?id=YOUR_GAMEZOP_ID";
    public static final String PRIVACY_POLICY_URL = "https://publisher.example/privacy-policy";
    public static final String TERMS_AND_CONDITIONS_URL = "https://publisher.example/terms-and-conditions";
    /**
     * Durations in milliseconds: 10000L is 10 seconds and 60000L is 60 seconds, one minute; being
     * long, adding them to a millisecond timestamp stays in long arithmetic with no int overflow.
     */
    public static final long MATH_CASH_QUIZ_TIME_BEFORE_ENTER_IN_MILLISECONDS = 10000L;
    public static final long MATH_CASH_QUIZ_TIME_STARTS_IN_MILLISECONDS = 60000L;
    public static final String MATH_CASH_QUIZ_PRIZE = "mathCashQuizPrize";
    public static final String MATH_CASH_QUIZ_MINIMUM_PRIZE = "mathCashQuizMinimumPrize";
    public static final String MATH_CASH_QUIZ_ALL_TIME_WINNERS = "mathCashQuizAllTimeWinners";
    /**
     * The stored strings end in 2, which the constant names do not show; a lookup uses the
     * suffixed value.
     */
    public static final String REFER_AND_EARN_START_DATE = "referAndEarnStartDate2";
    public static final String REFER_AND_EARN_DURATION = "referAndEarnDuration2";
    public static final String MATH_CASH_QUIZ_GAME = "mathCashQuizGame";
    public static final String MY_GUESS = "myGuess";
    /**
     * The value reads OneVOne while the constant says DUAL_MATCH; callers must use the constant to
     * get the exact text.
     */
    public static final String IS_DUAL_MATCH_BETA = "isOneVOneMatchBeta";

    /**
     * The fields below are mutable public statics, one copy per class loader, shared by every
     * caller in the process and reset only when the class is loaded again; none is volatile or
     * synchronized, so a write from one thread is not guaranteed visible to another.
     */
    public static long timeDiff = 0;
    /**
     * Not final, so callers can replace the list as well as change its contents; ArrayList itself
     * does no locking.
     */
    public static List<AdCounter> adCounterList = new ArrayList<>();
    /**
     * Starts at 0 like timeDiff; nothing in this class updates it, so it holds whatever a caller
     * last wrote.
     */
    public static int currentBalance = 0;
    /**
     * False at class load and stays so until some caller sets it.
     */
    public static boolean isUserPointLoaded = false;



}
