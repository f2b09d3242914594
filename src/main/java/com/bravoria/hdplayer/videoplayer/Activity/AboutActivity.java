/*
 * Shows the About screen: a toolbar whose navigation button acts as back, an icon chosen by API
 * level, the installed version name, and several buttons served by one click handler that
 * dispatches on view id. A click opens a community page, opens the store listing, opens a share
 * chooser, or builds a feedback dialog. The dialog's send button turns the typed text into a mail
 * intent. The three dialog kinds differ only in subject prefix, heading and description, selected
 * by the int constants passed to showFeedbackDialog.
 */
package com.bravoria.hdplayer.videoplayer.Activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ShareCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.bravoria.hdplayer.videoplayer.R;
import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

public class AboutActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * Dialog kinds passed to showFeedbackDialog; being final ints set from literals, they are
     * compile-time constants, which is what lets the switch there use them as case labels.
     */
    private final int typeContact = 0;
    private final int typeReportBug = 1;
    private final int typeFeedback = 2;
    private Toolbar toolbar;
    private TextView versionText;

    public AboutActivity() {
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        this.toolbar = (Toolbar) findViewById(R.id.toolbar);
        setTitle(R.string.about);
        setSupportActionBar(this.toolbar);
        this.toolbar.setNavigationOnClickListener(v -> {
            AboutActivity.this.onNavigateUp(v);
        });
        AppCompatImageView materialDesignIcon = (AppCompatImageView) findViewById(R.id.material_design_icon);
        // API 21 and later load one drawable and older versions a separate resource, so both
        // drawables must stay defined for the icon to show everywhere.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            materialDesignIcon.setImageResource(R.drawable.rateus_icons);
        } else {
            materialDesignIcon.setImageResource(R.drawable.rateus_icons_not_vector);
        }
        this.versionText = (TextView) findViewById(R.id.tvAppVersion);
        // getPackageInfo can throw when the lookup fails; any exception hides the label entirely
        // rather than leaving its placeholder text on screen.
        try {
            this.versionText.setText("Version " + getPackageManager().getPackageInfo(getPackageName(), 0).versionName);
        } catch (Exception e) {
            this.versionText.setVisibility(View.GONE);
        }
    }

    /**
     * The toolbar navigation button does exactly what the system back button does.
     */
    private void onNavigateUp(View v) {
        onBackPressed();
    }

    /**
     * Every branch returns at once, so a click starts at most one action; ids not listed reach
     * default and do nothing.
     */
    public void onClick(View view) {
        String storeUrl;
        switch (view.getId()) {
            case R.id.app_google_plus:
                Intent communityIntent = new Intent("android.intent.action.VIEW");
                communityIntent.setData(Uri.parse("https://community.example/app"));
                // FLAG_ACTIVITY_NEW_TASK starts the viewing app in its own task rather than on top
                // of this one.
                communityIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(communityIntent);
                return;
            case R.id.contact_us:
                showFeedbackDialog(typeContact);
                return;
            case R.id.feedback_feature:
                showFeedbackDialog(typeFeedback);
                return;
            case R.id.rateUs:
            case R.id.rateus_card:
                // The rating row and the rating card share one branch, which builds the store page
                // from this app's own package name; any failure, such as no app able to view the
                // URL, is swallowed, so the click silently does nothing.
                try {
                    storeUrl = "https://play.google.com/store/apps/details?id=" + getPackageName();
                    Intent storeIntent = new Intent("android.intent.action.VIEW");
                    storeIntent.setData(Uri.parse(storeUrl));
                    startActivity(storeIntent);
                    return;
                } catch (Exception e) {
                    return;
                }
            case R.id.report_bug:
                showFeedbackDialog(typeReportBug);
                return;
            case R.id.shareApp:
                // The app_share string is a format pattern whose placeholder receives the package
                // name, so the shared text names this app's own listing.
                Intent shareIntent = ShareCompat.IntentBuilder.from(this).setType("text/plain").setText(String.format(getString(R.string.app_share), getPackageName())).getIntent();
                // Only offer the chooser when some app can handle the share
                if (shareIntent.resolveActivity(getPackageManager()) != null) {
                    startActivity(Intent.createChooser(shareIntent, getResources().getText(R.string.action_share)));
                }
                return;
            default:
                return;
        }
    }

    /**
     * Builds a fresh dialog on every call, so the EditText read in the send callback is always the
     * one inflated for this dialog. autoDismiss(false) keeps the dialog open after a button press
     * unless a callback dismisses it, which is why both callbacks call dismiss themselves and why
     * an empty message leaves it open with only a toast.
     */
    private void showFeedbackDialog(int type) {
        EditText feedbackDetails;
        View dialogView = LayoutInflater.from(this).inflate(R.layout.feedback_dialog, null, false);
        MaterialDialog.Builder builder = new MaterialDialog.Builder(this);
        builder.autoDismiss(false);
        // This starting value is kept only if type matches none of the three constants; each case
        // replaces it with its own prefixed subject.
        String topic = "Contact us" + getString(R.string.app_name);
        TextView tvGeneral = (TextView) dialogView.findViewById(R.id.tvGeneral);
        TextView txtDesc = (TextView) dialogView.findViewById(R.id.txt_desc);
        feedbackDetails = (EditText) dialogView.findViewById(R.id.edFeedbackDetails);
        switch (type) {

            case typeContact:
                topic = "Contact us : " + getString(R.string.app_name);
                tvGeneral.setText(R.string.contact_us);
                txtDesc.setText(R.string.contact_us_desc);
                break;
            case typeReportBug:
                topic = "Report Bug : " + getString(R.string.app_name);
                tvGeneral.setText(R.string.report_bug);
                txtDesc.setText(R.string.report_bug_desc);
                break;
            case typeFeedback:
                topic = "Feedback & Feature : " + getString(R.string.app_name);
                tvGeneral.setText(R.string.feedback_feature);
                txtDesc.setText(R.string.feedback_feature_desc);
                break;
        }
        // The anonymous callback can only capture effectively final locals, and topic is
        // reassigned in the switch, so a final copy is made here.
        final String finalTopic = topic;
        builder.customView(dialogView, false).positiveText("Send Mail").positiveColor(ContextCompat.getColor(this, R.color.colorAccent)).negativeText("Cancel").negativeColor(ContextCompat.getColor(this, R.color.black)).onPositive(new MaterialDialog.SingleButtonCallback() {
            public final void onClick(MaterialDialog dialog, DialogAction which) {
                String details = feedbackDetails.getText().toString();
                // Empty text is rejected with a toast and the dialog stays open; any non-empty
                // text, even only spaces, is sent as is.
                if (!TextUtils.isEmpty(details)) {
                    try {
                        Intent intent = new Intent("android.intent.action.SEND");
                        intent.putExtra("android.intent.extra.SUBJECT", finalTopic);
                        intent.putExtra("android.intent.extra.TEXT", details);
                        // The inner try guards only recipient, type and package setup; if that
                        // throws, the intent is still started, carrying subject and text alone.
                        try {
                            intent.putExtra("android.intent.extra.EMAIL", new String[]{AboutActivity.this.getResources().getString(R.string.contactus_email)});
                            intent.setType("message/rfc822");
                            // setPackage limits the intent to that one mail app; if it is not
                            // installed, startActivity throws, the outer catch swallows it,
                            // dismiss is skipped, and the dialog stays open.
                            intent.setPackage("com.google.android.gm");
                        } catch (Exception e) {
                        }
                        AboutActivity.this.startActivity(intent);
                        dialog.dismiss();
                    } catch (Exception e2) {
                    }
                } else {
                    Toast.makeText(AboutActivity.this, "Please enter something.", Toast.LENGTH_SHORT).show();
                }
            }
        }).onNegative(new MaterialDialog.SingleButtonCallback() {
            public final void onClick(MaterialDialog dialog, DialogAction which) {
                dialog.dismiss();
            }
        });
        builder.show();
    }
}
