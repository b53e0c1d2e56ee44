/*
 * Drives LoginActivity and WebActivity under Robolectric against a local HTTP portal that is
 * started once per JVM. Each test clears the saved preferences and starts an activity. It then
 * polls while idling the main looper until the app's background requests have answered, and checks
 * fields, toasts, dialogs, the next started activity and the saved shid and user.
 */
package com.telvilia.www.app.ui;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.webkit.WebView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.igexin.sdk.PushManager;
import com.telvilia.www.app.R;
import com.telvilia.www.app.base.ExitApplication;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.xutils.x;

import java.net.ServerSocket;
import java.net.URL;
import java.net.URLStreamHandler;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import portal.PortalServer;

/** The app's jobs, against the portal stand-in (stubs/portal) reached as the JVM's proxy. */
@RunWith(RobolectricTestRunner.class)
public class AppJobsTest {
    /**
     * Every page URL the tests expect begins with this host, and requests to it reach the portal
     * stub only through the proxy set below.
     */
    private static final String SERVER = "https://portal.merchant.example";
    /**
     * Static so the server and the stream handler factory are made once per JVM, because
     * URL.setURLStreamHandlerFactory throws an Error if it is called again.
     */
    private static PortalServer portal;
    private SharedPreferences prefs;

    @Before
    public void reachPortal() throws Exception {
        if (portal == null) {
            portal = new PortalServer(0);
            // the stand-in speaks HTTP alone: https requests go to it as http
            URL.setURLStreamHandlerFactory(protocol -> !protocol.equals("https") ? null : new URLStreamHandler() {
                @Override
                protected java.net.URLConnection openConnection(URL url) throws java.io.IOException {
                    return new URL("http", url.getHost(), url.getPort(), url.getFile()).openConnection();
                }
            });
        }
        // Set again before every test because networkFailureToasts moves the proxy port to a
        // closed one.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(portal.port()));
        // xUtils keeps the first test's Application as x.app(), and with it what that test saved
        prefs = PreferenceManager.getDefaultSharedPreferences(x.app());
        // commit writes synchronously, unlike apply, so the clear is done before the activity
        // reads preferences.
        prefs.edit().clear().commit();
    }

    /**
     * Checks the condition first, fails once 10 s have passed, otherwise runs the main looper's
     * due tasks so that replies posted from background threads get handled, then sleeps 20 ms.
     */
    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 10000; !done.getAsBoolean(); Thread.sleep(20)) {
            assertTrue("no answer in time", System.currentTimeMillis() < end);
            ShadowLooper.idleMainLooper();
        }
    }

    /**
     * setup runs create, start, post-create, resume and visible. The hidden progress bar is taken
     * as the sign that the startup request has answered, and a null intent lets Robolectric make a
     * default one.
     */
    private static LoginActivity start(Intent intent) throws InterruptedException {
        Thread.sleep(300); // xUtils drops a click that comes within 300 ms of the last one
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
        waitFor(() -> activity.findViewById(R.id.avd_load_progressBar).getVisibility() == View.GONE);
        return activity;
    }

    private static String opened(LoginActivity activity) throws InterruptedException {
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), intent.getComponent().getClassName());
        return intent.getStringExtra("url") + (intent.getBooleanExtra("backIsFinish", false) ? " backIsFinish" : "");
    }

    private static void toastSays(String text) throws InterruptedException {
        waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    private static LoginActivity enter(String shid, String user) throws InterruptedException {
        LoginActivity activity = start(null);
        ((TextView) activity.findViewById(R.id.et_shid)).setText(shid);
        ((TextView) activity.findViewById(R.id.et_user)).setText(user);
        activity.findViewById(R.id.btn_enter).performClick();
        return activity;
    }

    private static String fields(LoginActivity activity) {
        return ((TextView) activity.findViewById(R.id.et_shid)).getText() + " "
                + ((TextView) activity.findViewById(R.id.et_user)).getText();
    }

    /**
     * Absent keys give "null null", which the tests read as nothing saved.
     */
    private String saved() {
        return prefs.getString("shid", null) + " " + prefs.getString("user", null);
    }

    /**
     * Both key events are sent because Android starts tracking Back on key down and acts on it on
     * key up.
     */
    private static WebActivity openAndPressBack(boolean backIsFinish) {
        Intent intent = new Intent(x.app(), WebActivity.class).putExtra("url", SERVER).putExtra("backIsFinish", backIsFinish);
        WebActivity activity = Robolectric.buildActivity(WebActivity.class, intent).setup().get();
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        return activity;
    }

    /**
     * Index 0 is the banner's page frame and index 1 its indicator bar, in the order the banner
     * adds them.
     */
    private static ViewGroup bannerPart(LoginActivity activity, int index) {
        return (ViewGroup) ((ViewGroup) activity.findViewById(R.id.convenientBanner)).getChildAt(index);
    }

    /**
     * exit must finish the login screen, which it can only do through the exit list.
     */
    @Test
    public void startOpensLoginScreen() throws Exception {
        LoginActivity activity = start(null);
        TextView custom = (TextView) activity.getSupportActionBar().getCustomView();
        assertSame(activity.findViewById(R.id.toolbar), custom.getParent());
        assertEquals("商家登录", custom.getText());
        assertTrue(PushManager.getInstance().isInitialized());
        ExitApplication.getInstance().exit();
        assertTrue(activity.isFinishing());
    }

    /**
     * Two indicators mean two adverts. Advancing the clock 5 s must show another page, and after
     * onPause the same page must stay, so turning stops on pause.
     */
    @Test
    public void advertsTurnInBannerWhileResumed() throws Exception {
        LoginActivity activity = start(null);
        ViewGroup indicators = bannerPart(activity, 1);
        assertEquals(2, indicators.getChildCount());
        assertTrue(((RelativeLayout.LayoutParams) indicators.getLayoutParams()).getRules()[RelativeLayout.ALIGN_PARENT_RIGHT] != 0);
        View first = bannerPart(activity, 0).getChildAt(0);
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        View second = bannerPart(activity, 0).getChildAt(0);
        assertNotSame(first, second);
        activity.onPause();
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        assertSame(second, bannerPart(activity, 0).getChildAt(0));
    }

    @Test
    public void advertClickOpensItsPage() throws Exception {
        LoginActivity activity = start(null);
        // After one turn the second advert is shown, and its link is expected to open with
        // backIsFinish set.
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        bannerPart(activity, 0).getChildAt(0).performClick();
        assertEquals(SERVER + "/news.asp?id=2 backIsFinish", opened(activity));
    }

    @Test
    public void networkFailureToasts() throws Exception {
        // Binding port 0 gets a free port, and closing the socket leaves nothing listening there,
        // so every request through that proxy is refused.
        try (ServerSocket closed = new ServerSocket(0)) {
            System.setProperty("http.proxyPort", String.valueOf(closed.getLocalPort()));
        }
        start(null);
        toastSays("网络不给力，请检查您的网络。");
        // Reset so the second wait can't be met by the first toast.
        ShadowToast.reset();
        enter("1001", "13800000001");
        toastSays("网络不给力，请检查您的网络。");
    }

    @Test
    public void loginOkOpensIndexAndSaves() throws Exception {
        LoginActivity activity = enter("1001", "13800000001");
        assertEquals(SERVER + "/index.asp?shid=1001&open_new=0", opened(activity));
        assertEquals("1001 13800000001", saved());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void loginUnregisteredPhoneOffersRegister() throws Exception {
        // The portal stub answers login.asp with ok 2 for a known merchant whose phone isn't
        // listed. The app is expected to show this as a dialog offering to register, and nothing
        // is saved.
        LoginActivity activity = enter("1001", "13700000000");
        waitFor(() -> ShadowDialog.getLatestDialog() != null);
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertEquals("该手机号码未在本商家注册", dialog.getContentView().getText().toString());
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        assertEquals(SERVER + "/register.asp?shid=1001&mib=13700000000&open_new=0", opened(activity));
        assertEquals("null null", saved());
    }

    @Test
    public void loginRefusedOrIncompleteToasts() throws Exception {
        LoginActivity activity = enter("1001", "");
        // No wait is needed: an empty field is refused before any request, so the toast is already
        // there.
        assertEquals("商家编号和手机号码不能为空", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());
        // An unknown merchant id gets ok 0 with the error 商家编号不存在 from the portal stub.
        enter("9999", "13800000001");
        toastSays("商家编号不存在");
    }

    @Test
    public void savedLoginIsCheckedAtStart() throws Exception {
        // Saved values fill the fields and are checked at start, without a click.
        prefs.edit().putString("shid", "1002").putString("user", "13900000003").commit();
        LoginActivity activity = start(null);
        assertEquals("1002 13900000003", fields(activity));
        assertEquals(SERVER + "/index.asp?shid=1002&open_new=0", opened(activity));
        // Merchant 1002 with a phone it doesn't list: the expected result is a toast, not the
        // register dialog seen after a click.
        prefs.edit().putString("user", "13800000001").commit();
        start(null);
        toastSays("该手机号码未在本商家注册");
    }

    @Test
    public void logoutFillsThenClearsSaved() throws Exception {
        prefs.edit().putString("shid", "1001").putString("user", "13800000001").commit();
        // LOGINOUT fills the fields from the saved values, then clears them and opens nothing.
        LoginActivity activity = start(new Intent().putExtra("LOGINOUT", true));
        assertEquals("1001 13800000001", fields(activity));
        assertEquals("null null", saved());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void loginDeepLinkLogsIn() throws Exception {
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("merchant://login?shid=1001&user=13800000002"));
        assertEquals(LoginActivity.class.getName(), link.resolveActivity(x.app().getPackageManager()).getClassName());
        LoginActivity activity = start(link);
        assertEquals("1001 13800000002", fields(activity));
        assertEquals(SERVER + "/index.asp?shid=1001&open_new=0", opened(activity));
    }

    @Test
    public void openDeepLinkOpensPageAndSaves() throws Exception {
        LoginActivity activity = start(new Intent(Intent.ACTION_VIEW, Uri.parse("merchant://open?url=https%3A%2F%2Fexample.org%2F")));
        assertNull(shadowOf(activity).getNextStartedActivity());
        String page = SERVER + "/order.asp?id=7";
        // Uri.encode escapes ':', '/', '?' and '=', so the whole page address arrives as one url
        // value.
        activity = start(new Intent(Intent.ACTION_VIEW,
                Uri.parse("merchant://open?shid=1002&user=13900000003&url=" + Uri.encode(page))));
        assertEquals(page, opened(activity));
        assertTrue(activity.isFinishing());
        assertEquals("1002 13900000003", saved());
    }

    @Test
    public void webPageShowsUrlInAppAndBackClosesIt() {
        WebActivity activity = openAndPressBack(true);
        WebView webView = activity.findViewById(R.id.webView);
        assertEquals(SERVER, shadowOf(webView).getLastLoadedUrl());
        assertNotNull(shadowOf(webView).getWebViewClient());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void firstBackAsksForASecond() {
        assertFalse(openAndPressBack(false).isFinishing());
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
    }
}
