/*
 * Opens the offer wall the way a host app does, through the static SDK call, and checks what the
 * wall activity shows for the pages a local HTTP server returns. wall sets the site URL property
 * before the call and turns the started intent into a controller, so each test chooses how far the
 * lifecycle runs. serve starts a server of the test's own for answers the offer server does not
 * give. tearDown stops both servers and clears the property, so no test inherits another's site.
 */
package com.torbetia.sdk;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bravator.mathcash.TestSupport;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.CompletableFuture;

import offerserver.OfferServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.robolectric.Shadows.shadowOf;

/** The offer wall as a caller opens it, fed by the offer-server stand-in on 127.0.0.1. */
@RunWith(RobolectricTestRunner.class)
public class KiwiOWClientTest {
    private OfferServer server;
    private HttpServer own;
    private Activity caller;

    @Before
    public void setUp() {
        // A bare activity plays the host app; the SDK starts the wall from it, and the started
        // intent is read back from its shadow.
        caller = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() {
        if (server != null) {
            server.stop();
        }
        if (own != null) {
            own.stop(0);
        }
        // Cleared after every test so a later test's wall never reads an earlier site URL.
        System.clearProperty("torbetia.siteUrl");
    }

    /** Calls the SDK as an app would and builds the activity it starts. */
    private ActivityController<TorbeTiaActivity> wall(String siteUrl) {
        System.setProperty("torbetia.siteUrl", siteUrl);
        KiwiOWClient.showOfferWall(caller, "key1", "user1");
        Intent intent = shadowOf(caller).getNextStartedActivity();
        return Robolectric.buildActivity(TorbeTiaActivity.class, intent);
    }

    /** A server of the test's own on 127.0.0.1 that answers each request with the handler. */
    private String serve(HttpHandler aHandler) throws IOException {
        // Port 0 lets the system pick a free port, read back for the returned URL; the server
        // listens on the loopback address only.
        own = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        own.createContext("/", aHandler);
        own.start();
        return "http://127.0.0.1:" + own.getAddress().getPort();
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void wallShowsBothPagesOfOffers() throws Exception {
        server = new OfferServer(OfferServer.DATA_FILE);
        ActivityController<TorbeTiaActivity> controller = wall(server.getUrl()).create();
        TorbeTiaActivity wall = controller.get();
        TextView message = wall.findViewById(R.id.kiwi_wall_error_message);
        // Right after create, before start, the message view already shows the loading text.
        assertEquals(wall.getString(R.string.kiwi_message_loading), message.getText().toString());
        controller.start().resume();

        RecyclerView list = wall.findViewById(R.id.container);
        // Rows are bound only once the wall is visible, so nothing asks for the second page yet.
        TestSupport.idleUntil(() -> list.getAdapter().getItemCount() == 3);
        // Runs up to 50 collections until a freshly created, weakly held object is cleared, then
        // asserts that a collection did happen before the wall goes on.
        WeakReference<Object> collected = new WeakReference<>(new Object());
        for (int i = 0; i < 50 && collected.get() != null; i++) {
            System.gc();
        }
        assertNull(collected.get());
        // A dialog over the wall pauses it without stopping it.
        controller.pause().resume().visible();
        // The second page is asked for when a row near the end of the first is bound.
        TestSupport.idleUntil(() -> list.getAdapter().getItemCount() == 6);
        // Once offers are listed, the message view is gone.
        assertEquals(View.GONE, message.getVisibility());
        View row = list.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("Math Master", text(row, R.id.kiwi_item_title));
        assertEquals("Install and reach level 5", text(row, R.id.kiwi_item_description));
        assertEquals("Games", text(row, R.id.kiwi_item_category));
        // The action text joins the offer's amount with the page's currency.
        assertEquals("50.0 Coins", text(row, R.id.kiwi_item_action));
    }

    @Test
    public void offerButtonAndMenuOpenTheirLinksInTheBrowser() throws Exception {
        server = new OfferServer(OfferServer.DATA_FILE);
        TorbeTiaActivity wall = wall(server.getUrl()).setup().get();
        RecyclerView list = wall.findViewById(R.id.container);
        // setup runs the whole lifecycle through to visible, so both pages load without a pause in
        // between.
        TestSupport.idleUntil(() -> list.getAdapter().getItemCount() == 6);

        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.kiwi_item_action).performClick();
        Intent offer = shadowOf(wall).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, offer.getAction());
        // The link carries the offer id, app key and user id as path segments under the site URL.
        assertEquals(server.getUrl() + "/offer/1/key1/user1", offer.getDataString());

        shadowOf(wall).clickMenuItem(R.id.kiwi_wall_privacy);
        assertEquals(server.getUrl() + "/wall-privacy-policy/key1/user1",
                shadowOf(wall).getNextStartedActivity().getDataString());
    }

    @Test
    public void serverErrorShowsNetworkMessageAndEmptyPageTheEmptyMessage() throws Exception {
        server = new OfferServer(OfferServer.DATA_FILE);
        // With /missing appended to the site URL, the load must end in the network message.
        TorbeTiaActivity wall = wall(server.getUrl() + "/missing").setup().get();
        TextView message = wall.findViewById(R.id.kiwi_wall_error_message);
        String network = wall.getString(R.string.kiwi_message_network);
        TestSupport.idleUntil(() -> network.equals(message.getText().toString()));
        // Stopped before a new server is assigned, since tearDown only stops the server the field
        // holds last.
        server.stop();

        File empty = File.createTempFile("offers", ".json");
        empty.deleteOnExit();
        // A page whose offers array is empty must show the empty message, not the network one.
        Files.write(empty.toPath(), "{\"currency\":\"Coins\",\"per_page\":3,\"offers\":[]}".getBytes(StandardCharsets.UTF_8));
        server = new OfferServer(empty.getPath());
        wall = wall(server.getUrl()).setup().get();
        TextView emptyMessage = wall.findViewById(R.id.kiwi_wall_error_message);
        String emptyText = wall.getString(R.string.kiwi_message_empty);
        TestSupport.idleUntil(() -> emptyText.equals(emptyMessage.getText().toString()));

        // The connection drops while the page is read.
        wall = wall(serve(exchange -> {
            exchange.getRequestBody().readAllBytes();
            // Declares a 100-byte body and closes without sending it, so the wall's read fails
            // part way through.
            exchange.sendResponseHeaders(200, 100);
            exchange.close();
        })).setup().get();
        TextView droppedMessage = wall.findViewById(R.id.kiwi_wall_error_message);
        TestSupport.idleUntil(() -> network.equals(droppedMessage.getText().toString()));
    }

    @Test
    public void reopeningForAnotherUserDropsTheOldUsersPage() throws Exception {
        CompletableFuture<Void> release = new CompletableFuture<>();
        String url = serve(exchange -> {
            // The request body names the user, so the handler tells the two calls apart by whether
            // it contains user1.
            String user = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).contains("user1") ? "user1" : "user2";
            if (user.equals("user1")) {
                // user1's answer is held back until after the wall has been reopened for user2.
                release.join();
            }
            // This page nests the offers under data, with one offer named after the user it
            // answers.
            byte[] page = ("{\"currency\":\"Coins\",\"offers\":{\"data\":[{\"id\":1,\"name\":\"" + user + "\",\"logo\":\"a.png\"}]}}").getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, page.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(page);
            }
        });
        wall(url).setup();
        // Reopened for user2 while user1's page is still on its way.
        KiwiOWClient.showOfferWall(caller, "key1", "user2");
        // Releasing user1's page only now makes it arrive after the reopen; the new wall must
        // still show user2's page.
        release.complete(null);
        TorbeTiaActivity wall = Robolectric.buildActivity(TorbeTiaActivity.class, shadowOf(caller).getNextStartedActivity()).setup().get();
        RecyclerView list = wall.findViewById(R.id.container);
        TestSupport.idleUntil(() -> list.getAdapter().getItemCount() > 0);
        assertEquals("user2", text(list.findViewHolderForAdapterPosition(0).itemView, R.id.kiwi_item_title));
    }

    @Test
    public void blankKeyOrUserThrowsAndOpensNothing() {
        // A key made only of whitespace counts as blank, as does an empty user below.
        assertThrows(IllegalStateException.class, () -> KiwiOWClient.showOfferWall(caller, " ", "user1"));
        assertThrows(IllegalStateException.class, () -> KiwiOWClient.showOfferWall(caller, "key1", ""));
        // Neither failed call started an activity.
        assertNull(shadowOf(caller).getNextStartedActivity());
    }
}
