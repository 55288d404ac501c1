package com.bravator.mathcash;

import android.os.Looper;

import com.google.firebase.database.FirebaseDatabase;

import java.util.function.BooleanSupplier;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** Shared waits of the tests: the database and HTTP answers arrive on the main looper. */
public final class TestSupport {

    private TestSupport() {
    }

    /** Runs the main looper until the condition holds, for at most ten seconds. */
    public static void idleUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("condition not met in 10 s");
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return;
            }
        }
    }

    /** Empties the in-memory database that lives for the whole test process. */
    public static void clearDatabase() {
        FirebaseDatabase.getInstance().getReference().setValue(null);
        shadowOf(Looper.getMainLooper()).idle();
    }
}
