/*
 * Exercises three smaller screens. The feedback form refuses to submit until a feedback type is
 * chosen, and returns home after its success dialog. The about-us and help pages are checked by
 * their WebView's URL, and that URL is fetched through the app's OkHttp client to confirm the
 * server serves an HTML page. The contact-us activity is started on its own, without signing in.
 */
package com.calriren.dailygroc.jobs;

import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Spinner;
import android.widget.TextView;

import com.calriren.dailygroc.AppTestBase;
import com.calriren.dailygroc.R;
import com.calriren.dailygroc.activities.MainActivity;
import com.calriren.dailygroc.activities.base.Contact_Us_Activity;
import com.calriren.dailygroc.fragments.FeedbackFragment;
import com.calriren.dailygroc.fragments.MainFragment;
import com.calriren.dailygroc.fragments.web.AboutUsFragment;
import com.calriren.dailygroc.fragments.web.HelpFragment;
import com.calriren.dailygroc.utils.APIRequestBuilder;
import com.calriren.dailygroc.utils.OkHttpUtils;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import okhttp3.Request;
import okhttp3.Response;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Feedback, about us / help and contact us. */
public class MiscScreensTest extends AppTestBase {

    @Test
    public void feedbackIsValidatedSentAndLeadsHome() throws Exception {
        MainActivity main = signedInHome();
        drawer(main, R.id.smiFeedback);
        assertTrue(shown(main, FeedbackFragment.class).isVisible());
        assertEquals("contact details prefilled", "Test User", ((TextView) main.findViewById(R.id.cetName)).getText().toString());
        // The text carries a newMobile() value, and the server-side checks look for this exact
        // text.
        String text = "Deliveries come late " + newMobile();
        type(main, R.id.cetEmail, "test.user@example.com");
        type(main, R.id.cetFeedback, text);

        // With the type spinner still on its first entry, the submit is refused with a toast and
        // nothing reaches the server.
        click(main, R.id.bSubmit);
        settle();
        assertEquals("the type prompt is refused", "Select feedback type", ShadowToast.getTextOfLatestToast());
        assertFalse(server.feedback().contains(text));

        ((Spinner) main.findViewById(R.id.cspFeedbackTypes)).setSelection(1);
        // Selecting entry 1 supplies a type; the success dialog is awaited because it appears only
        // after the submission is handled.
        click(main, R.id.bSubmit);
        await("the success dialog", () -> latestDialog() != null && latestDialog().isShowing()
                && dialogText().contains("Thank you for your feedback!"));
        assertTrue(dialogText().contains(main.getString(R.string.Success)));
        assertTrue(server.feedback().contains(text));

        ((AlertDialog) latestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The dialog's positive button removes the feedback fragment, found by its class-name tag,
        // and shows home again.
        settle();
        assertNull("the form is gone", main.getSupportFragmentManager().findFragmentByTag(FeedbackFragment.class.getName()));
        assertTrue("home again", shown(main, MainFragment.class).isVisible());
    }

    /** Opens a web page from the drawer: its WebView loads baseUrl + path, and the server serves that page. */
    private static void webPage(MainActivity main, int item, Class<? extends Fragment> fragment, String path, String heading) throws Exception {
        drawer(main, item);
        // The fragment's root holds the WebView as its first child.
        WebView web = (WebView) ((ViewGroup) shown(main, fragment).getView()).getChildAt(0);
        String url = APIRequestBuilder.getBaseUrl() + path;
        assertEquals(url, shadowOf(web).getLastLoadedUrl());
        // try-with-resources closes the response once its body has been read.
        try (Response response = OkHttpUtils.getInstance().getClient().newCall(new Request.Builder().url(url).build()).execute()) {
            String html = response.body().string();
            assertTrue(response.header("Content-Type").startsWith("text/html"));
            // (?s) lets . cross newlines, so the regex accepts a paragraph anywhere with at least
            // 40 characters and no tag inside; the html doubles as the failure message.
            assertTrue(html, html.contains("<h1>" + heading + "</h1>") && html.matches("(?s).*<p>[^<]{40,}</p>.*"));
        }
    }

    @Test
    public void aboutUsAndHelpShowTheServerPages() throws Exception {
        MainActivity main = signedInHome();
        webPage(main, R.id.smiAboutUs, AboutUsFragment.class, "/about_us", "About us");
        webPage(main, R.id.smiHelp, HelpFragment.class, "/help", "Help");
    }

    @Test
    public void contactUsOpens() {
        // Started directly by an explicit intent and checked only by its visible text.
        Contact_Us_Activity contact = launch(Contact_Us_Activity.class, new Intent(app(), Contact_Us_Activity.class));
        assertTrue(screen(contact), screen(contact).contains("Contact Us") && screen(contact).contains("DailyGroc customer care"));
    }
}
