/*
 * Drives the game's "cardComp" Lua bridge with "GPGS" requests inside a Robolectric app run, then
 * checks the runtime events the bridge dispatches back to Lua. The events cover sign-in, the
 * Google services screens, leaderboards, achievements, saved data and real-time multiplayer. Each
 * test starts from a fresh AppRun after startApp resets the static Games and sign-in state.
 * Results are read by event name with run.lastEvent, or in dispatch order with eventNames.
 * Multiplayer tests first open the waiting room through openWaitingRoom, then feed the screen's
 * result back through the Corona activity's shadow.
 */
package com.elrero.overrapid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.multiplayer.realtime.RealTimeMultiplayer;
import com.google.example.games.basegameutils.BaseGameActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class GamesTest {
    private AppRun run;

    @Before
    public void startApp() {
        // Games and BaseGameActivity.signInDeclined are static, so they are set again before the
        // app starts; otherwise state left by an earlier test, such as a declined sign-in, would
        // leak into the next one.
        Games.reset();
        BaseGameActivity.signInDeclined = false;
        // The default signed-in player is p1 "Alice"; the loadLocalPlayer and loadScores
        // assertions rely on this identity.
        Games.Players.setCurrentPlayer("p1", "Alice");
        run = AppRun.start();
    }

    private Object[] request(Object... args) {
        // Arrays.asList gives a fixed-size list, so it is copied before the caller's arguments are
        // appended. For example, request("setHighScore", "board", 250) becomes cardComp("GPGS",
        // "request", "setHighScore", "board", 250).
        List<Object> call = new ArrayList<Object>(Arrays.<Object>asList("GPGS", "request"));
        call.addAll(Arrays.asList(args));
        return run.call("cardComp", call.toArray());
    }

    private List<Object> eventNames() {
        List<Object> names = new ArrayList<Object>();
        // runtimeEvents holds each event dispatched to Lua's Runtime in dispatch order, so the
        // returned names show both order and count; an empty list means nothing was dispatched.
        for (Map<Object, Object> event : run.lua().runtimeEvents) {
            names.add(event.get("name"));
        }
        return names;
    }

    @SuppressWarnings("unchecked")
    private static Map<Object, Object> row(Map<Object, Object> event, int key) {
        // An event's "data" is a table keyed by integer row index, 0 for the first row, as the
        // tests read it. If the event has no "data", the outer get returns null and this throws
        // NullPointerException.
        return (Map<Object, Object>) ((Map<Object, Object>) event.get("data")).get(key);
    }

    private void signInAs(String playerId, String name) {
        // Logging out before switching the current player makes the next login happen as the new
        // player. After signInAs("p2", "Bob"), later scores are recorded for Bob rather than
        // Alice.
        request("logout");
        Games.Players.setCurrentPlayer(playerId, name);
        request("login");
    }

    private ShadowActivity.IntentForResult openWaitingRoom() {
        request("login");
        // The player count is 2. The waiting room is read from the Corona activity's
        // started-for-result queue, which is null if prepareMultiPlayer started nothing.
        run.call("cardComp", "prepareMultiPlayer", 2);
        return shadowOf(run.corona).getNextStartedActivityForResult();
    }

    @Test
    public void loginInitsThenAnswers() {
        request("login");
        assertEquals(false, run.lastEvent("_init").get("isError"));
        // A login dispatches exactly two events, _init before _login.
        assertEquals(Arrays.<Object>asList("_init", "_login"), eventNames());
    }

    @Test
    public void declinedSignInInitsWithAnError() {
        BaseGameActivity.signInDeclined = true;
        request("login");
        assertEquals(true, run.lastEvent("_init").get("isError"));
    }

    @Test
    public void logoutDisconnects() {
        request("login");
        request("logout");
        assertEquals("_logout", run.lastEvent("_logout").get("name"));
        // The client is a private field of the main activity, so it is read by reflection to check
        // that it is no longer connected.
        assertFalse(ReflectionHelpers.<GoogleApiClient>getField(run.main, "mGoogleApiClient").isConnected());
    }

    @Test
    public void requestsWhileSignedOutAreIgnored() {
        request("loadLocalPlayer");
        request("unlockAchievement", "first_clear");
        // With no login, neither request dispatches any event at all.
        assertEquals(Collections.emptyList(), eventNames());
    }

    @Test
    public void googleServicesScreensStartFromTheGame() {
        // No login is needed to open these screens. Each call starts one activity for result, and
        // the two are taken from the queue in the order they were started.
        run.call("cardComp", "showGoogleServices", "leaderboards");
        ShadowActivity.IntentForResult leaderboards = shadowOf(run.corona).getNextStartedActivityForResult();
        run.call("cardComp", "showGoogleServices", "achievements");
        ShadowActivity.IntentForResult achievements = shadowOf(run.corona).getNextStartedActivityForResult();
        // The request codes and intent actions are pinned exactly, so changing either in the
        // bridge fails this test.
        assertEquals(332, leaderboards.requestCode);
        assertEquals("com.google.android.gms.games.VIEW_LEADERBOARDS", leaderboards.intent.getAction());
        assertEquals(333, achievements.requestCode);
        assertEquals("com.google.android.gms.games.VIEW_ACHIEVEMENTS", achievements.intent.getAction());
    }

    @Test
    public void loadLocalPlayerGivesTheSignedInPlayer() {
        request("login");
        request("loadLocalPlayer");
        Map<Object, Object> event = run.lastEvent("_loadLocalPlayer");
        assertEquals(false, event.get("isError"));
        assertEquals("Alice", row(event, 0).get("alias"));
        assertEquals("p1", row(event, 0).get("playerID"));
    }

    @Test
    public void loadScoresRanksThePlayersHighestFirst() {
        request("login");
        // Alice (p1) scores 250, then Bob (p2) scores 100, so the expected global order is Alice
        // at rank 1 and Bob at rank 2.
        request("setHighScore", "board", 250);
        assertEquals(false, run.lastEvent("_setHighScore").get("isError"));
        signInAs("p2", "Bob");
        request("setHighScore", "board", 100);

        // After the board name come the span, the maximum result count 10, two flags, the
        // collection "Global", and "top". "top" is the name under which the result event is
        // dispatched.
        request("loadScores", "board", "AllTime", 10, false, false, "Global", "top");
        Map<Object, Object> top = run.lastEvent("top");
        assertEquals(false, top.get("isError"));
        assertEquals(2, ((Map<?, ?>) top.get("data")).size());
        // Ranks and scores come back as doubles, so the expected values are 1.0 and 250.0 rather
        // than ints.
        assertEquals(1.0, row(top, 0).get("rank"));
        assertEquals(250.0, row(top, 0).get("score"));
        assertEquals("Alice", row(top, 0).get("alias"));
        assertEquals("p1", row(top, 0).get("playerID"));
        assertEquals(2.0, row(top, 1).get("rank"));
        assertEquals("p2", row(top, 1).get("playerID"));
    }

    @Test
    public void loadScoresCentredOnThePlayerOrAmongFriends() {
        request("login");
        request("setHighScore", "board", 250);
        signInAs("p2", "Bob");
        request("setHighScore", "board", 100);

        // With the first flag true and one result asked for, only the signed-in player's row comes
        // back: Bob at rank 2.
        request("loadScores", "board", "Week", 1, true, false, "Global", "centred");
        Map<Object, Object> centred = run.lastEvent("centred");
        assertEquals(1, ((Map<?, ?>) centred.get("data")).size());
        assertEquals(2.0, row(centred, 0).get("rank"));
        assertEquals("Bob", row(centred, 0).get("alias"));

        // With "FriendsOnly" while Bob is signed in, only Bob's own row (p2) is returned.
        request("loadScores", "board", "Today", 10, false, false, "FriendsOnly", "friends");
        Map<Object, Object> friends = run.lastEvent("friends");
        assertEquals(1, ((Map<?, ?>) friends.get("data")).size());
        assertEquals("p2", row(friends, 0).get("playerID"));
    }

    @Test
    public void unlockAchievementAnswers() {
        request("login");
        request("unlockAchievement", "first_clear");
        assertEquals(false, run.lastEvent("_unlockAchievement").get("isError"));
    }

    @Test
    public void savedDataLoadsBack() {
        request("login");
        request("saveData", "progress", "{\"stage\":3,\"name\":\"한별\"}", "saved");
        assertEquals(false, run.lastEvent("saved").get("isError"));
        request("loadData", "progress", "loaded");
        assertEquals(false, run.lastEvent("loaded").get("isError"));
        assertEquals("{\"stage\":3,\"name\":\"한별\"}", run.lastEvent("loaded").get("data"));
    }

    @Test
    public void loadingMissingDataIsAnError() {
        request("login");
        // Nothing has been saved under "progress" since the reset, so the load answers with
        // isError true and no data.
        request("loadData", "progress", "loaded");
        assertEquals(true, run.lastEvent("loaded").get("isError"));
        assertNull(run.lastEvent("loaded").get("data"));
    }

    @Test
    public void matchStartsWhenTheWaitingRoomIsDone() {
        ShadowActivity.IntentForResult waitingRoom = openWaitingRoom();
        assertEquals(10024, waitingRoom.requestCode);
        assertEquals("com.google.android.gms.games.SHOW_REAL_TIME_WAITING_ROOM", waitingRoom.intent.getAction());
        // Returning RESULT_OK from the waiting room starts the match, reported as _GPGS_MATCH with
        // isError false.
        shadowOf(run.corona).receiveResult(waitingRoom.intent, Activity.RESULT_OK, null);
        assertEquals(false, run.lastEvent("_GPGS_MATCH").get("isError"));
    }

    @Test
    public void backFromTheWaitingRoomLeavesTheRoom() {
        ShadowActivity.IntentForResult waitingRoom = openWaitingRoom();
        shadowOf(run.corona).receiveResult(waitingRoom.intent, Activity.RESULT_CANCELED, null);
        // Cancelling the waiting room reports the match as an error. A rival message sent
        // afterwards must dispatch no _GPGS_MSG, because lastEvent gives null when no event of
        // that name exists.
        assertEquals(true, run.lastEvent("_GPGS_MATCH").get("isError"));
        Games.RealTimeMultiplayer.rivalSends("still there?", true);
        assertNull(run.lastEvent("_GPGS_MSG"));
    }

    @Test
    public void mpGetPlayerGivesTheRival() {
        openWaitingRoom();
        request("mpGetPlayer");
        Map<Object, Object> event = run.lastEvent("_mpGetPlayer");
        assertEquals(RealTimeMultiplayer.RIVAL_NAME, event.get("rivalName"));
        assertEquals(RealTimeMultiplayer.RIVAL_ID, event.get("playerID"));
        assertEquals(RealTimeMultiplayer.RIVAL_IMAGE_URL, event.get("url"));
    }

    @Test
    public void mpSendMessageReachesTheRival() {
        openWaitingRoom();
        request("mpSendMessage", "note 12 perfect");
        // rivalReceived lists, in order, what the game sent to the rival; exactly one message is
        // expected here.
        assertEquals(Arrays.asList("note 12 perfect"), Games.RealTimeMultiplayer.rivalReceived);
    }

    @Test
    public void rivalMessagesReachTheGame() {
        openWaitingRoom();
        Games.RealTimeMultiplayer.rivalSends("combo 40", false);
        Map<Object, Object> event = run.lastEvent("_GPGS_MSG");
        assertEquals("combo 40", event.get("message"));
        // isReliable carries the flag the rival sent with the message, false in this case.
        assertEquals(false, event.get("isReliable"));
    }
}
