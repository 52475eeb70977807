/*
 * Launches GameActivity against the local server and checks what the SDK does at start-up and on
 * later calls. The checks cover the requests it sends, the values it caches, the modules it
 * registers, the callbacks GameActivity notes and what reaches the AppEventsLogger log. Several
 * tests change the server's settings or the app's meta-data before launch, since the SDK reads
 * them while starting. Tests that expect something not to happen run the looper for a while with
 * runFor before asserting that it is absent.
 */
package com.bb.cssdk;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Environment;
import android.os.Looper;

import com.bb.cssdk.gppay.GooglePlayHelper;
import com.bb.cssdk.manager.ModuleManager;
import com.bb.cssdk.network.CommonData;
import com.bb.cssdk.ui.LoginDialog;
import com.bb.cssdk.utils.CUtil;
import com.bb.cssdk.utils.CacheUtil;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Start-up, server settings, game tracking, logout and saving images. */
public class StartupTest extends SdkTestCase {

    @Test
    public void initSdkFetchesSettingsTracksInstallThenOpenAndSetsUpBilling() {
        GameActivity game = launch();
        // The install report, the first loading event and both cached settings all come from
        // start-up alone; nothing has been called on CsSdk yet.
        waitFor("the start-up requests", () -> server.received("tracking-install").size() == 1
                && tracked("first_SdkLoginLoading") && !CacheUtil.getString("privacyPolicyHtml").isEmpty()
                && !CacheUtil.getUrlJsonConfig("FBServiceType").isEmpty());
        assertFalse(game.called("onFail"));
        // The appId reaches CommonData and is sent with the settings request.
        assertEquals("game1", CommonData.appId);
        assertEquals("game1", server.received("ipc").get(0).get("appId"));
        // With the settings as the server gives them, change-pay is cached as 0.
        assertEquals("0", CacheUtil.getString("isOpenChangePay"));
        assertEquals("https://example.com/privacy.html", CacheUtil.getString("privacyPolicyHtml"));
        // GpHandler, loaded by name, registered its modules and set up billing once the activity was current
        assertTrue(ModuleManager.getInstance().getPayCallback(GooglePlayHelper.ACTION_KEY).isIabSetupOk());
        assertTrue(ModuleManager.getInstance().getPre_registrationCallback() != null);
        assertFalse(ModuleManager.getInstance().getActivityLifecycleListeners().isEmpty());

        // A second launch in the same test counts as a later start: the SDK sends tracking-open
        // and no second install, so its record of the install outlives the first activity.
        launch();
        waitFor("tracking-open on the next launch", () -> server.received("tracking-open").size() == 1);
        assertEquals(1, server.received("tracking-install").size());
    }

    @Test
    public void setupErrorsReachOnFail() {
        try {
            // loadModule fails with ClassNotFoundException for a class name that does not exist.
            CUtil.getInstance().loadModule("com.bb.cssdk.gppay.NoSuchHandler");
            fail("a missing module must not load");
        } catch (ClassNotFoundException expected) {
        }
        List<String> failures = new ArrayList<>();
        // With a null first argument, onFail runs before initSDK returns, since the count is
        // checked without idling the looper.
        CsSdk.getInstance().initSDK(null, "game1", () -> failures.add("onFail"));
        assertEquals(1, failures.size());
    }

    @Test
    public void withoutBaseUrlRequestsFailAsTransportErrors() {
        // Dropping the meta-data before launch leaves the SDK with no cs_base_url.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData = null;
        GameActivity game = launch();
        runFor(300);
        // The SDK logs read_metadata_failed under the CsSdk tag but does not call onFail, so
        // start-up goes on while its requests never reach the server.
        assertTrue(ShadowLog.getLogsForTag("CsSdk").stream().anyMatch(log -> log.msg.equals(string(R.string.read_metadata_failed))));
        assertFalse(game.called("onFail"));
        assertTrue(server.received("ipc").isEmpty());
        // The settings were never fetched, so isOpenChangePay stays empty.
        assertEquals("", CacheUtil.getString("isOpenChangePay"));
    }

    @Test
    public void trackingReachesAppEventsAndServerWithRoleAndServer() {
        launch();
        CsSdk sdk = CsSdk.getInstance();
        // selectServer and enterGame set the server and role that later events carry. levelUp(20)
        // fires both event_roleLevel20 and event_roleLevelUpgrade, while levelUp(1) fires only
        // event_roleLevelUpgrade; hence the count of 2 below and no event_roleLevel1.
        sdk.selectServer("s1", "Server One");
        CsSdk.createGameRole("r1", "Hero");
        sdk.enterGame("r1", "Hero", "5");
        sdk.levelUp(20);
        sdk.levelUp(1);
        Map<String, Object> data = new HashMap<>();
        data.put("gold", 10);
        sdk.postEvent("custom_event", data);
        waitFor("the tracking requests", () -> tracked("custom_event") && tracked("event_roleLevel20")
                && server.received("tracking-enter-game").size() == 1 && server.received("tracking-role").size() == 1
                && server.received("tracking-server").size() == 1 && tracked("event_enterGame")
                && server.received("tracking-event").stream().filter(e -> "event_roleLevelUpgrade".equals(e.get("eventName"))).count() == 2);
        assertTrue(serverGot("tracking-server", "serverName", "Server One"));
        assertTrue(serverGot("tracking-role", "roleName", "Hero"));
        assertTrue(serverGot("tracking-role", "serverId", "s1"));
        assertTrue(serverGot("tracking-enter-game", "roleLevel", "5"));
        assertTrue(serverGot("tracking-enter-game", "roleId", "r1"));
        assertTrue(tracked("event_selectServer") && tracked("event_createRole"));
        assertFalse(tracked("event_roleLevel1"));
        // The postEvent map reaches the server as a JSON string.
        assertTrue(serverGot("tracking-event", "values", "{\"gold\":10}"));
        List<String> appEvents = new ArrayList<>();
        ShadowLog.getLogsForTag("AppEventsLogger").forEach(log -> appEvents.add(log.msg));
        assertTrue(appEvents.contains("logEvent custom_event {gold=10}"));
        // App-event parameters are numbered in a fixed order. For enterGame it is role id, role
        // name, level, server id, server name; for the level event it is server id, server name,
        // role id, role name, level.
        assertTrue(appEvents.contains("logEvent event_enterGame {0=r1, 1=Hero, 2=5, 3=s1, 4=Server One}"));
        assertTrue(appEvents.contains("logEvent event_roleLevel20 {0=s1, 1=Server One, 2=r1, 3=Hero, 4=20}"));
    }

    @Test
    public void levelUpOfAnExistingRoleCarriesTheRoleThatEnteredTheGame() {
        launch();
        // No role is created and no server chosen here; the role given to enterGame is the one
        // levelUp reports.
        CsSdk.getInstance().enterGame("r2", "Knight", "30");
        CsSdk.getInstance().levelUp(31);
        waitFor("the level-up", () -> tracked("event_roleLevelUpgrade"));
        // Only the end of the message is matched, since this test sets no server for fields 0 and
        // 1.
        assertTrue(ShadowLog.getLogsForTag("AppEventsLogger").stream()
                .anyMatch(log -> log.msg.startsWith("logEvent event_roleLevelUpgrade") && log.msg.endsWith("2=r2, 3=Knight, 4=31}")));
    }

    @Test
    public void levelEventListFromUrlConfigReplacesTheBuiltInList() {
        // The server's URL config sets the level list to L1/L7/ before launch, so 7 is a listed
        // level and 20, which fires under the built-in list, is not.
        server.settings.getAsJsonObject("urlConfig").addProperty("level-event-list", "L1/L7/");
        launch();
        // The level-ups wait until the config is cached, so the list is in place before either of
        // them.
        waitFor("the URL config", () -> !CacheUtil.getUrlJsonConfig("level-event-list").isEmpty());
        CsSdk.getInstance().levelUp(7);
        CsSdk.getInstance().levelUp(20);
        waitFor("both level-ups", () -> server.received("tracking-event").stream()
                .filter(e -> "event_roleLevelUpgrade".equals(e.get("eventName"))).count() == 2 && tracked("event_roleLevel7"));
        // This gives a stray event_roleLevel20 time to arrive before its absence is asserted.
        runFor(200);
        assertFalse(tracked("event_roleLevel20"));
    }

    @Test
    public void logoutForgetsTheLoginSoTheLoginDialogOpensNext() {
        GameActivity game = launch();
        // Saving an account id and token gives the SDK a login to forget; logout must clear both
        // to empty strings.
        CUtil.getInstance().setSharedPreferencesString("cs_account_id", "7");
        CUtil.getInstance().setSharedPreferencesString("cs_token", "token-7");
        // The dialog shown after launch is kept to prove that showLoginView opens a new one.
        Dialog before = latestDialog();
        CsSdk.getInstance().logout();
        assertEquals("", CUtil.getInstance().getSharedPreferencesString("cs_account_id"));
        assertEquals("", CUtil.getInstance().getSharedPreferencesString("cs_token"));
        assertTrue(game.called("didLogout"));
        // With the login forgotten, showLoginView opens a fresh LoginDialog once the main looper
        // has run.
        CsSdk.getInstance().showLoginView();
        shadowOf(Looper.getMainLooper()).idle();
        Dialog after = latestDialog();
        assertNotSame(before, after);
        assertTrue(after instanceof LoginDialog && after.isShowing());
    }

    @Test
    public void saveImgAsksForStorageThenSavesOrTellsWhyNot() {
        GameActivity game = launch();
        // Any small bitmap will do; the test only checks whether a PNG file appears.
        Bitmap bitmap = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        File pictures = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        String[] storage = {Manifest.permission.WRITE_EXTERNAL_STORAGE};

        // saveImg first asks for storage permission and writes nothing until the request is
        // answered.
        CsSdk.getInstance().saveImg(bitmap, game);
        ShadowActivity.PermissionsRequest request = shadowOf(game).getLastRequestedPermission();
        assertArrayEquals(storage, request.requestedPermissions);
        assertEquals(0, pngs(pictures));
        // The answer is passed to the activity by hand, as Robolectric shows no permission dialog.
        // A denial ends in the storage_permission_required toast and no file.
        game.onRequestPermissionsResult(request.requestCode, storage, new int[]{PackageManager.PERMISSION_DENIED});
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(string(R.string.storage_permission_required), ShadowToast.getTextOfLatestToast());
        assertEquals(0, pngs(pictures));

        game = launch(); // a new request, as the last one has been answered
        CsSdk.getInstance().saveImg(bitmap, game);
        // The permission is granted on the app before the answer is delivered, so a check made
        // while handling it finds the permission held.
        shadowOf(app).grantPermissions(storage);
        game.onRequestPermissionsResult(shadowOf(game).getLastRequestedPermission().requestCode, storage,
                new int[]{PackageManager.PERMISSION_GRANTED});
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(string(R.string.image_saved_to_gallery), ShadowToast.getTextOfLatestToast());
        // Exactly one PNG now sits in the public pictures folder.
        assertEquals(1, pngs(pictures));
    }

    /**
     * listFiles gives null when the folder does not exist, which is counted as no files.
     */
    private static int pngs(File dir) {
        File[] files = dir.listFiles((d, name) -> name.endsWith(".png"));
        return files == null ? 0 : files.length;
    }
}
