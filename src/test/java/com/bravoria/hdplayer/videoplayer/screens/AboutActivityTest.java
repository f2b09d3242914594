/*
 * Checks the rows of the About screen. The contact dialog refuses empty text and otherwise starts
 * a send intent and closes. The rate and community rows open web pages, report bug opens a dialog
 * with its own title, and share starts a chooser only once some app accepts plain text. Started
 * activities are read with getNextStartedActivity, which takes the oldest recorded intent off the
 * queue, so null means nothing was started since the last read.
 */
package com.bravoria.hdplayer.videoplayer.screens;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.ResolveInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.bravoria.hdplayer.videoplayer.Activity.AboutActivity;
import com.bravoria.hdplayer.videoplayer.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AboutActivityTest {

    @Test
    public void contactDialogSendsAMailAndStaysOpenWhenEmpty() {
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        about.findViewById(R.id.contact_us).performClick();
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        // With the field empty, the dialog stays open with a toast and nothing is started.
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        assertEquals("Please enter something.", ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());
        assertNull(shadowOf(about).getNextStartedActivity());

        ((EditText) dialog.getCustomView().findViewById(R.id.edFeedbackDetails)).setText("Subtitles are late");
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        // Once there is text, the send intent carries the subject, the text as body and a
        // one-entry recipient array, and the dialog closes.
        Intent mail = shadowOf(about).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertEquals("Contact us : HD Video Player", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("Subtitles are late", mail.getStringExtra(Intent.EXTRA_TEXT));
        assertArrayEquals(new String[]{"support@example.com"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
        assertFalse(dialog.isShowing());
    }

    @Test
    public void rowsOpenTheStoreTheCommunityAndTheShareChooser() {
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        // The store address is built from the package name, so it matches whatever package the
        // build uses.
        String store = "https://play.google.com/store/apps/details?id=" + about.getPackageName();
        about.findViewById(R.id.rateUs).performClick();
        assertEquals(store, shadowOf(about).getNextStartedActivity().getDataString());
        about.findViewById(R.id.app_google_plus).performClick();
        assertEquals("https://community.example/app", shadowOf(about).getNextStartedActivity().getDataString());

        about.findViewById(R.id.report_bug).performClick();
        // The report bug dialog's tvGeneral view reads Report a bug.
        TextView title = ((MaterialDialog) ShadowDialog.getLatestDialog()).getCustomView().findViewById(R.id.tvGeneral);
        assertEquals("Report a bug", title.getText().toString());

        // share: no chooser while no app takes plain text
        about.findViewById(R.id.shareApp).performClick();
        // With no app registered for text/plain, tapping share starts nothing.
        assertNull(shadowOf(about).getNextStartedActivity());
        Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain");
        ResolveInfo messenger = new ResolveInfo();
        messenger.activityInfo = new ActivityInfo();
        messenger.activityInfo.applicationInfo = new ApplicationInfo();
        messenger.activityInfo.packageName = messenger.activityInfo.applicationInfo.packageName = "org.example.chat";
        messenger.activityInfo.name = "org.example.chat.Share";
        // Registering one activity for ACTION_SEND with text/plain in the shadow package manager
        // makes the next tap start a chooser. The intent in its EXTRA_INTENT has text that ends
        // with the store address.
        shadowOf(about.getPackageManager()).addResolveInfoForIntent(send, messenger);
        about.findViewById(R.id.shareApp).performClick();
        Intent share = shadowOf(about).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith(store));
    }
}
