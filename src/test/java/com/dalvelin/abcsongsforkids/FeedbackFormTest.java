/*
 * Drives the feedback screen end to end under Robolectric against the stub server the base class
 * runs. The first test reaches the form through the drawer and submits it three times: empty, with
 * a malformed email, then valid. Each time it checks field errors and focus, and at the end the
 * JSON the stub received. The second test starts the form directly and shows that a stopped
 * server, an error status or no network each leave the form open with its text. The static field
 * and fill helpers find the four EditTexts by id and are shared by both tests.
 */
package com.dalvelin.abcsongsforkids;

import android.widget.EditText;

import com.dalvelin.abcsongsforkids.Activities.FeedBackFormActivity;
import com.dalvelin.abcsongsforkids.Activities.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** The feedback form from the drawer: every field required, the email checked, sent to the server. */
@RunWith(RobolectricTestRunner.class)
public class FeedbackFormTest extends AppTestBase {

    @Test
    public void drawerFeedbackChecksFieldsThenSendsToServer() throws Exception {
        MainActivity main = fromLauncher().get();
        // The second argument of performIdentifierAction is its flags value; 0 asks for no special
        // handling of the menu action.
        drawer(main).performIdentifierAction(R.id.nav_feedback, 0);
        // The form is built from the intent the drawer action started, so the test passes only if
        // the feedback item really leads to FeedBackFormActivity.
        FeedBackFormActivity form = launch(nextStarted(main));

        // every field left empty: each shows its error, the last one (phone) takes the focus
        form.findViewById(R.id.feedback_submit_button).performClick();
        // All four ids are checked in one loop because an empty submit must flag every field, not
        // stop at the first error.
        for (int id : new int[]{R.id.feedback_input_name, R.id.feedback_input_email,
                R.id.feedback_input_comments, R.id.feedback_input_phone_no}) {
            assertNotNull(field(form, id).getError());
        }
        // An empty email gets an error other than the format message, so emptiness is checked
        // before the address format.
        assertFalse("Invalid Email".equals(field(form, R.id.feedback_input_email).getError().toString()));
        assertTrue(field(form, R.id.feedback_input_phone_no).isFocused());

        // all filled but the email is not an address
        fill(form, "Ann", "ann-at-example", "555 0101", "Nice songs");
        form.findViewById(R.id.feedback_submit_button).performClick();
        // With only the email malformed, the format message replaces the earlier one and the focus
        // moves back to the email field.
        assertEquals("Invalid Email", field(form, R.id.feedback_input_email).getError().toString());
        assertTrue(field(form, R.id.feedback_input_email).isFocused());
        // The stub's record of received feedback does not contain the bad address, so validation
        // stops the send before any request goes out.
        assertFalse(get("stub/feedback").contains("ann-at-example"));

        // Only the email changes; the other three values from fill stay in place and must appear
        // in the JSON checked below.
        field(form, R.id.feedback_input_email).setText("ann@example.com");
        form.findViewById(R.id.feedback_submit_button).performClick();
        // The send is asynchronous, so the test waits until the form finishes itself after the
        // successful answer.
        waitFor(finishing(form));
        assertEquals("Feedback is submit successfully! Thank You", ShadowToast.getTextOfLatestToast());
        // The match is on the exact object text in the order packageName, name, email, phone,
        // comments, so a different key order or an extra key in between fails it.
        assertTrue(get("stub/feedback").contains("{\"packageName\":\"com.dalvelin.abcsongsforkids\",\"name\":\"Ann\","
                + "\"email\":\"ann@example.com\",\"phone\":\"555 0101\",\"comments\":\"Nice songs\"}"));
    }

    @Test
    public void failedSendKeepsTheFormAndOfflineSendsNothing() throws Exception {
        // Built directly rather than through the drawer; setup() takes the activity through
        // create, start and resume so its views exist.
        FeedBackFormActivity form = Robolectric.buildActivity(FeedBackFormActivity.class).setup().get();
        fill(form, "Bob", "bob@example.com", "555 0202", "Offline try");
        // With the server stopped the request fails at the connection itself rather than with a
        // status code.
        stopServer();
        form.findViewById(R.id.feedback_submit_button).performClick();
        // The wait ends when the failure toast appears, which is the only visible sign that the
        // failure path has run.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return "Please Try Again".equals(ShadowToast.getTextOfLatestToast());
            }
        });
        // The stub is served again before the next step so that the following sends reach a
        // running server.
        serve(null);
        assertFalse(form.isFinishing());
        // Name and comments keep their text, so a failed send leaves the user's input ready for
        // another try.
        assertEquals("Bob", field(form, R.id.feedback_input_name).getText().toString());
        assertEquals("Offline try", field(form, R.id.feedback_input_comments).getText().toString());

        // a refused send (an error status) keeps the form as well
        refuseLogins();
        // Without this reset, the earlier 'Please Try Again' toast would end the next wait at
        // once.
        ShadowToast.reset();
        form.findViewById(R.id.feedback_submit_button).performClick();
        // Any toast ends the wait, and the exact text is asserted afterwards so a wrong message
        // fails the assertion instead of timing out.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return ShadowToast.getTextOfLatestToast() != null;
            }
        });
        serve(null);
        assertEquals("Please Try Again", ShadowToast.getTextOfLatestToast());
        assertFalse(form.isFinishing());

        // Offline, the form sends nothing, so idle() is enough here and no wait on the server is
        // needed.
        setOnline(false);
        form.findViewById(R.id.feedback_submit_button).performClick();
        idle();
        assertEquals("Please Check your Internet Connection!", ShadowToast.getTextOfLatestToast());
        assertFalse(form.isFinishing());
        // None of the three attempts left Bob's feedback in the stub's record.
        assertFalse(get("stub/feedback").contains("Bob"));

        // The close image ends the screen directly, with no confirmation dialog.
        form.findViewById(R.id.feedback__image_corss).performClick();
        assertTrue(form.isFinishing());
    }

    /**
     * Casts without a check: an id of a view that is not an EditText throws ClassCastException.
     */
    static EditText field(FeedBackFormActivity form, int id) {
        return (EditText) form.findViewById(id);
    }

    /**
     * All four arguments are Strings, so a swapped pair still compiles and only the server JSON
     * check catches it.
     */
    static void fill(FeedBackFormActivity form, String name, String email, String phone, String comments) {
        field(form, R.id.feedback_input_name).setText(name);
        field(form, R.id.feedback_input_email).setText(email);
        field(form, R.id.feedback_input_phone_no).setText(phone);
        field(form, R.id.feedback_input_comments).setText(comments);
    }
}
