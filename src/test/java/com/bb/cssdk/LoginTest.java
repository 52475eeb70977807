/*
 * Robolectric tests that drive the SDK through GameActivity against a local SdkServer. They click
 * and type into the real dialogs, then read the outcome from toasts, the game's recorded calls,
 * the cache and the requests the server received. Checks that the dialog makes on its own are
 * asserted straight after the click. Outcomes that need a server reply are awaited with waitFor.
 * Tests of saved logins first run one login and then launch the game a second time in the same
 * test.
 */
package com.bb.cssdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;

import com.bb.cssdk.ui.AutoLoginDialog;
import com.bb.cssdk.ui.CommonWebViewDailog;
import com.bb.cssdk.ui.FrogetPwdDialog;
import com.bb.cssdk.ui.LoginDialog;
import com.bb.cssdk.utils.CUtil;
import com.bb.cssdk.utils.CacheUtil;
import com.bb.cssdk.utils.UtilActivity;
import com.facebook.FacebookActivity;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import server.SdkServer;

/** Every way to log in, from the game's first showLoginView on. */
public class LoginTest extends SdkTestCase {

    private LoginDialog openLoginDialog(GameActivity game) {
        // Fails unless the newest dialog is showing and was built on the game activity. The
        // dialog's context wraps the activity, hence the call to getBaseContext.
        LoginDialog dialog = latestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(game, ((ContextWrapper) dialog.getContext()).getBaseContext());
        return dialog;
    }

    private void submit(LoginDialog dialog, String email, String password, String toast) {
        type(dialog, R.id.edit_account, email);
        type(dialog, R.id.edit_pwd, password);
        // Resetting first makes the assert see the toast from this click, not one left over from
        // an earlier step.
        ShadowToast.reset();
        click(dialog, R.id.btn_sure);
        // Asserted without waiting, since these field checks give their toast before any request.
        assertEquals(toast, ShadowToast.getTextOfLatestToast());
    }

    private String accountIdOf(JsonObject reply) {
        // The reply has the form {"data": {"accountId": ...}}.
        return reply.getAsJsonObject("data").get("accountId").getAsString();
    }

    /** Logs in as a guest from the game's login dialog; the account id. */
    private String guestLogin(GameActivity game) {
        click(openLoginDialog(game), R.id.btn_youke);
        waitFor("the guest login", () -> game.called("loginSuccess"));
        // The last recorded call is "loginSuccess <id> <token>", so element 1 is the account id.
        return game.calls.get(game.calls.size() - 1).split(" ")[1];
    }

    /** Logs out and waits for the next login dialog. */
    private LoginDialog logoutToLoginDialog() {
        CsSdk.getInstance().logout();
        // showLoginView after logout opens a new dialog. The wait is needed because the dialog
        // opens in a posted UI task.
        CsSdk.getInstance().showLoginView();
        waitFor("the login dialog", () -> latestDialog() instanceof LoginDialog && latestDialog().isShowing());
        return latestDialog();
    }

    @Test
    public void showLoginViewWithoutASavedLoginOpensTheLoginDialog() {
        GameActivity game = launch();
        // With an empty cache there is no saved login, so the first dialog is the login dialog
        // rather than AutoLoginDialog.
        assertTrue(latestDialog() instanceof LoginDialog);
        openLoginDialog(game);
    }

    @Test
    public void accountLoginChecksItsFieldsThenLogsInWithTheServersAnswer() throws Exception {
        // The account is created directly on the server, so this login is the dialog's first
        // contact with it.
        String accountId = accountIdOf(serverPost("signup", "email", "ann@example.com", "password", "secret1"));
        GameActivity game = launch();
        LoginDialog dialog = openLoginDialog(game);
        // Each submit passes one more check: an empty email, then a bad format, then a
        // five-character password (seven characters pass), then terms left unticked. Each is
        // refused with its own toast.
        submit(dialog, "", "secret1", string(R.string.email_empty_error));
        submit(dialog, "ann@example", "secret1", string(R.string.email_format_error));
        submit(dialog, "ann@example.com", "12345", string(R.string.password_length_error));
        submit(dialog, "ann@example.com", "secret1", string(R.string.terms_not_checked_error));
        // Ticks the terms box, and it stays ticked for the rest of the test.
        click(dialog, R.id.img_check);

        type(dialog, R.id.edit_pwd, "wrong-1");
        click(dialog, R.id.btn_sure);
        // The refusal text comes from the server's reply, so it is awaited.
        waitFor("the refusal", () -> "Wrong email or password".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(game.called("loginSuccess"));

        type(dialog, R.id.edit_pwd, "secret1");
        click(dialog, R.id.btn_sure);
        waitFor("the login", () -> game.called("loginSuccess " + accountId + " "));
        // Element 2 of the last recorded call is the token.
        String token = game.calls.get(game.calls.size() - 1).split(" ")[2];
        // A successful login stores the account id and the token in the cache under these keys.
        assertEquals(accountId, CUtil.getInstance().getSharedPreferencesString("cs_account_id"));
        assertEquals(token, CUtil.getInstance().getSharedPreferencesString("cs_token"));
        assertEquals(accountId, CoreManager.getCoreManager().getAccountId());
        // The dialog closes after success, and the test waits for that close.
        waitFor("the dialog to close", () -> !dialog.isShowing());
    }

    private void register(LoginDialog dialog, String email, String password, String again) {
        click(dialog, R.id.text_reg_tab);
        type(dialog, R.id.edt_reg_account, email);
        type(dialog, R.id.edt_reg_pwd, password);
        type(dialog, R.id.edt_reg_repwd, again);
        // The tag "0" marks the terms box as unticked. Clicking only in that case keeps the box
        // ticked when register runs more than once.
        if ("0".equals(dialog.findViewById(R.id.img_check).getTag())) {
            click(dialog, R.id.img_check);
        }
        click(dialog, R.id.btn_sure);
    }

    @Test
    public void fastRegisterSignsUpThenTheSameAccountLogsIn() {
        GameActivity game = launch();
        register(openLoginDialog(game), "bob@example.com", "secret1", "secret2");
        // A password mismatch is caught in the dialog, so its toast is already there without
        // waiting.
        assertEquals(string(R.string.password_mismatch_error), ShadowToast.getTextOfLatestToast());

        // The mismatch left the same dialog open, so openLoginDialog finds it again.
        register(openLoginDialog(game), "bob@example.com", "secret1", "secret1");
        waitFor("the sign-up", () -> game.called("loginSuccess") && tracked("event_register"));
        // A first sign-up of an email tracks event_register and not event_login.
        assertFalse(tracked("event_login"));

        // After logout, registering the same email and password again ends in a login and is
        // tracked as event_login.
        register(logoutToLoginDialog(), "bob@example.com", "secret1", "secret1");
        waitFor("the second sign-up", () -> tracked("event_login"));
    }

    @Test
    public void guestLoginKeepsOneAccountPerInstall() {
        GameActivity game = launch();
        String first = guestLogin(game);
        click(logoutToLoginDialog(), R.id.btn_youke);
        // Counts loginSuccess lines, because called would already be true from the first login.
        waitFor("the second guest login", () -> game.calls.stream().filter(c -> c.startsWith("loginSuccess")).count() == 2);
        // The second guest login must give back the account id of the first one.
        assertEquals(first, game.calls.get(game.calls.size() - 1).split(" ")[1]);
    }

    @Test
    public void forgotPasswordSendsResetsToKnownEmailsOnly() throws Exception {
        serverPost("signup", "email", "cat@example.com", "password", "secret1");
        GameActivity game = launch();
        click(openLoginDialog(game), R.id.text_forget_pwd);
        // Tapping forgot password opens FrogetPwdDialog above the login dialog.
        FrogetPwdDialog dialog = latestDialog();
        assertTrue(dialog.isShowing());

        click(dialog, R.id.btn_sure);
        assertEquals(string(R.string.email_empty_error), ShadowToast.getTextOfLatestToast());
        type(dialog, R.id.edt_email, "dan@example.com");
        click(dialog, R.id.btn_sure);
        // The server refuses an unknown email with its own toast.
        waitFor("the refusal", () -> "No account has this email".equals(ShadowToast.getTextOfLatestToast()));
        type(dialog, R.id.edt_email, "cat@example.com");
        click(dialog, R.id.btn_sure);
        waitFor("the reset", () -> string(R.string.email_sent).equals(ShadowToast.getTextOfLatestToast()));

        click(dialog, R.id.btn_back);
        assertFalse(dialog.isShowing());
    }

    @Test
    public void termsAndPrivacyOpenTheLinksFromIpc() {
        GameActivity game = launch();
        // The terms and privacy links come from the server's settings, cached under
        // userProtectHtml, so the test waits for them before tapping.
        waitFor("the ipc settings", () -> !CacheUtil.getString("userProtectHtml").isEmpty());
        LoginDialog login = openLoginDialog(game);
        click(login, R.id.text_service);
        CommonWebViewDailog terms = latestDialog();
        // Robolectric's shadow WebView records the last URL it was asked to load.
        assertEquals("https://example.com/terms.html", shadowOf((WebView) terms.findViewById(R.id.webview)).getLastLoadedUrl());
        click(terms, R.id.btn_close);
        assertFalse(terms.isShowing());
        click(login, R.id.text_privacy);
        CommonWebViewDailog privacy = latestDialog();
        assertEquals("https://example.com/privacy.html", shadowOf((WebView) privacy.findViewById(R.id.webview)).getLastLoadedUrl());
    }

    @Test
    public void facebookLoginRunsThroughUtilActivityAndThird() {
        GameActivity game = launch();
        // The test waits until the URL config, including FBServiceType, is cached. With the
        // default settings, the Facebook button then goes through UtilActivity.
        waitFor("the URL config", () -> !CacheUtil.getUrlJsonConfig("FBServiceType").isEmpty());
        click(openLoginDialog(game), R.id.image_fb);
        // Robolectric records the start of UtilActivity without running it, so the test builds
        // UtilActivity from this intent itself.
        Intent started = shadowOf(game).getNextStartedActivity();
        assertEquals(UtilActivity.class.getName(), started.getComponent().getClassName());

        // cancelled: nothing happens
        Activity util = Robolectric.buildActivity(UtilActivity.class, started).setup().get();
        // UtilActivity's onCreate has already started FacebookActivity for a result.
        ShadowActivity.IntentForResult login = shadowOf(util).getNextStartedActivityForResult();
        assertEquals(FacebookActivity.class.getName(), login.intent.getComponent().getClassName());
        shadowOf(util).receiveResult(login.intent, Activity.RESULT_CANCELED, null);
        assertTrue(util.isFinishing());
        // After a cancel, UtilActivity finishes, and 300 ms later no "third" login request has
        // reached the server.
        runFor(300);
        assertTrue(server.received("third").isEmpty());

        // A second UtilActivity is built from the same intent, and this time it gets an OK result
        // that carries a token and a user id.
        util = Robolectric.buildActivity(UtilActivity.class, started).setup().get();
        login = shadowOf(util).getNextStartedActivityForResult();
        shadowOf(util).receiveResult(login.intent, Activity.RESULT_OK, new Intent()
                .putExtra(FacebookActivity.EXTRA_ACCESS_TOKEN, "fb-token").putExtra(FacebookActivity.EXTRA_USER_ID, "fb-user-1"));
        waitFor("the Facebook login", () -> game.called("loginSuccess"));
        // The "third" request sends the Facebook user id as token and the access token as
        // thirdCode.
        assertTrue(serverGot("third", "token", "fb-user-1"));
        assertTrue(serverGot("third", "thirdCode", "fb-token"));
        String accountId = game.calls.get(game.calls.size() - 1).split(" ")[1];
        CsSdk.getInstance().enterGame("role-1", "Hero", "1");
        waitFor("the enter-game request", () -> !server.received("tracking-enter-game").isEmpty());
        // The enter-game report must carry the account from the Facebook login.
        assertEquals(accountId, server.received("tracking-enter-game").get(0).get("accountId"));
    }

    @Test
    public void facebookServiceTypeOneLogsInFromTheCurrentActivity() {
        // With FBServiceType "1", the Facebook login starts from the game activity itself, with no
        // UtilActivity in between.
        server.settings.getAsJsonObject("urlConfig").addProperty("FBServiceType", "1");
        GameActivity game = launch();
        waitFor("the URL config", () -> "1".equals(CacheUtil.getUrlJsonConfig("FBServiceType")));
        click(openLoginDialog(game), R.id.image_fb);
        ShadowActivity.IntentForResult login = shadowOf(game).getNextStartedActivityForResult();
        assertEquals(FacebookActivity.class.getName(), login.intent.getComponent().getClassName());
    }

    @Test
    public void autoLoginUsesTheSavedTokenAfterAPause() {
        // The first launch saves a guest login. The second launch finds it and shows
        // AutoLoginDialog instead of the login dialog.
        String accountId = guestLogin(launch());

        GameActivity game = launch();
        AutoLoginDialog auto = latestDialog();
        assertTrue(auto.isShowing());
        runFor(1000);
        // After one second no token request has gone out yet, because auto login waits before it
        // uses the saved token.
        assertTrue(server.received("token").isEmpty());
        waitFor("the token login", () -> game.called("loginSuccess " + accountId + " "));
        assertFalse(auto.isShowing());
    }

    @Test
    public void changeAccountStopsTheAutoLogin() {
        guestLogin(launch());

        GameActivity game = launch();
        AutoLoginDialog auto = latestDialog();
        click(auto, R.id.btn_change_account);
        assertFalse(auto.isShowing());
        assertTrue(latestDialog() instanceof LoginDialog && latestDialog().isShowing());
        // After change account, 2.5 seconds pass with no token request and no login, which shows
        // the auto-login timer was cancelled.
        runFor(2500);
        assertTrue(server.received("token").isEmpty());
        assertFalse(game.called("loginSuccess"));
    }

    @Test
    public void aRefusedTokenOpensTheLoginDialog() throws Exception {
        guestLogin(launch());
        server.stop();
        // A new server built from the plain settings stub knows none of the earlier tokens, so the
        // saved token is refused.
        server = new SdkServer(0, "stubs/server/settings.json"); // knows no token
        server.start();
        pointSdkAt(server);

        GameActivity game = launch();
        assertTrue(latestDialog() instanceof AutoLoginDialog);
        // The refusal shows a toast and replaces AutoLoginDialog with the login dialog.
        waitFor("the refusal", () -> "Login expired, please log in again".equals(ShadowToast.getTextOfLatestToast())
                && latestDialog() instanceof LoginDialog);
        assertTrue(latestDialog().isShowing());
        assertFalse(game.called("loginSuccess"));
    }

    @Test
    public void anUnreachableServerTellsTheUserAndAutoLoginFallsBackToTheLoginDialog() {
        guestLogin(launch());
        // With the server stopped, the saved-token login fails with a network error.
        server.stop();

        GameActivity game = launch();
        assertTrue(latestDialog() instanceof AutoLoginDialog);
        waitFor("the login dialog", () -> latestDialog() instanceof LoginDialog && latestDialog().isShowing());
        assertEquals("Network error, please try again", ShadowToast.getTextOfLatestToast());
        ShadowToast.reset();
        // The fallback dialog still checks its fields on its own before trying the network.
        submit(latestDialog(), "ann@example.com", "secret1", string(R.string.terms_not_checked_error));
        click(latestDialog(), R.id.img_check);
        click(latestDialog(), R.id.btn_sure);
        // A failed account login over the network gives the same network toast.
        waitFor("the failure", () -> "Network error, please try again".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(game.called("loginSuccess"));
    }

    @Test
    public void destroyingTheGameUnderTheLoginDialogEndsTheDialogsPoll() {
        ActivityController<GameActivity> controller = Robolectric.buildActivity(GameActivity.class).setup();
        // Idling the main looper runs the posted task that opens the login dialog.
        shadowOf(Looper.getMainLooper()).idle();
        openLoginDialog(controller.get());
        controller.pause().stop().destroy();
        runFor(1500);
        // No task is left on the main looper, so the dialog's repeating poll ended along with the
        // destroyed activity.
        assertEquals(Duration.ZERO, shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime());
    }

    /**
     * Both tabs fit the dialog's 400 x 320 dp on a phone held sideways, and its portrait size, kept
     * within the screen, on a 320 dp wide phone, as text is measured on a device.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    @Config(qualifiers = "w640dp-h360dp-land")
    public void theLoginDialogShowsEveryButtonWhole() {
        assertEachTabWhole(openLoginDialog(launch()), 400, 320);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void theLoginDialogFitsAPortraitPhone() {
        // On the default portrait screen, which is 320 dp wide, the expected width is the screen
        // width less 20 dp.
        assertEachTabWhole(openLoginDialog(launch()), 320 - 20, 400);
    }

    private void assertEachTabWhole(LoginDialog dialog, int widthDp, int heightDp) {
        float density = app.getResources().getDisplayMetrics().density;
        // The dialog's decor view must match the given dp size exactly, at the device density.
        assertEquals(widthDp * density, dialog.getWindow().getDecorView().getWidth(), 0);
        assertEquals(heightDp * density, dialog.getWindow().getDecorView().getHeight(), 0);
        assertButtonsWhole(dialog, R.id.btn_sure, R.id.btn_youke, R.id.image_fb);
        // The register tab is checked only for its sure button.
        click(dialog, R.id.text_reg_tab);
        assertButtonsWhole(dialog, R.id.btn_sure);
    }

    private void assertButtonsWhole(LoginDialog dialog, int... ids) {
        float density = app.getResources().getDisplayMetrics().density;
        View content = dialog.findViewById(android.R.id.content);
        int[] contentAt = new int[2];
        int[] buttonAt = new int[2];
        content.getLocationInWindow(contentAt);
        for (int id : ids) {
            View button = dialog.findViewById(id);
            button.getLocationInWindow(buttonAt);
            // Each button must be at least 32 dp tall, with its bottom edge inside the content
            // view, so that none is cut off.
            assertTrue(button.getHeight() >= 32 * density);
            assertTrue(buttonAt[1] + button.getHeight() <= contentAt[1] + content.getHeight());
        }
    }

    @Test
    public void theLoginDialogRestoresTheScreenOrientationItFound() {
        ActivityController<GameActivity> controller = Robolectric.buildActivity(GameActivity.class).create();
        GameActivity game = controller.get();
        // Landscape is requested before the dialog opens, so landscape is the orientation the
        // dialog finds.
        game.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        controller.start().resume();
        shadowOf(Looper.getMainLooper()).idle();
        LoginDialog dialog = openLoginDialog(game);
        game.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        // The game requests portrait while the dialog is open, yet dismiss must bring back the
        // landscape the dialog found when it opened.
        dialog.dismiss();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, game.getRequestedOrientation());
    }
}
