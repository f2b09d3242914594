/*
 * Drawer panel fragment: onCreateView inflates the menu rows, routes every row click to one
 * handler, and shows the installed version. The host must call setupDrawer with its DrawerLayout
 * and Toolbar to wire the hamburger toggle. Until then drawerLayout is null, and onClick tolerates
 * that by catching the failed close. Each click first closes the drawer, then opens another
 * screen, rates the app or shows a toast. The network stream row instead falls out of the switch
 * into a dialog that validates a typed URL and launches the player with it.
 */
package com.bravoria.hdplayer.videoplayer.Activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bravoria.hdplayer.videoplayer.R;
import com.bravoria.hdplayer.videoplayer.Advertize.CustomAds.CustomAdsActivity;
import com.bravoria.hdplayer.videoplayer.VideoPlayer.DemoPlayer;
import com.bravoria.hdplayer.videoplayer.Utils.Formatter;
import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.CustomEvent;

public class DrawerFragment extends Fragment implements View.OnClickListener {
    /**
     * Set from getActivity in onCreateView and used for every intent, toast and dialog; it is null
     * before the view is created.
     */
    Context context;
    public TextView versionText;
    private ActionBarDrawerToggle drawerToggle;
    private DrawerLayout drawerLayout;
    private int selectedItem = 1;

    public DrawerFragment() {
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.drawer_layout, container, false);
        this.context = getActivity();
        this.versionText = (TextView) view.findViewById(R.id.txt_app_version);
        LinearLayout homeLayout = (LinearLayout) view.findViewById(R.id.homeLinear);
        LinearLayout favouritesLayout = (LinearLayout) view.findViewById(R.id.favouritesLinear);
        LinearLayout networkStreamLayout = (LinearLayout) view.findViewById(R.id.networkStreamLinear);
        LinearLayout recentLayout = (LinearLayout) view.findViewById(R.id.recentLinear);
        LinearLayout settingsLayout = (LinearLayout) view.findViewById(R.id.settingsLinear);
        LinearLayout rateUsLayout = (LinearLayout) view.findViewById(R.id.rateUsLinear);
        LinearLayout moreAppsLayout = (LinearLayout) view.findViewById(R.id.moreAppsLinear);
        LinearLayout aboutUsLayout = (LinearLayout) view.findViewById(R.id.aboutUsLinear);
        homeLayout.setOnClickListener(this);
        favouritesLayout.setOnClickListener(this);
        networkStreamLayout.setOnClickListener(this);
        recentLayout.setOnClickListener(this);
        settingsLayout.setOnClickListener(this);
        rateUsLayout.setOnClickListener(this);
        moreAppsLayout.setOnClickListener(this);
        aboutUsLayout.setOnClickListener(this);

        // If the package lookup throws, the version row is hidden rather than showing partial
        // text.
        try {
            this.versionText.setText("Version " + getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0).versionName);
        } catch (Exception e) {
            this.versionText.setVisibility(View.GONE);
        }
        return view;
    }

    /**
     * Keeps the layout for toggleDrawer and onClick, then attaches a toggle whose two description
     * resource ids are passed as 0. Opening or closing the drawer calls invalidateOptionsMenu so
     * the host activity rebuilds its options menu for the new state.
     */
    public final void setupDrawer(DrawerLayout drawerLayout, Toolbar toolbar) {
        this.drawerLayout = drawerLayout;
        this.drawerToggle = new ActionBarDrawerToggle(getActivity(), drawerLayout, toolbar, 0, 0) {
            public final void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
                DrawerFragment.this.getActivity().invalidateOptionsMenu();
            }

            public final void onDrawerClosed(View drawerView) {
                super.onDrawerClosed(drawerView);
                DrawerFragment.this.getActivity().invalidateOptionsMenu();
            }

            // slideOffset runs from 0 when closed to 1 when fully open, so alpha goes from 1.0
            // down to 0.5; at half open (0.5) the toolbar alpha is 1.0 - 0.25 = 0.75.
            @Override
            public final void onDrawerSlide(View drawerView, float slideOffset) {
                super.onDrawerSlide(drawerView, slideOffset);
                // Fade the toolbar while the drawer slides open
                toolbar.setAlpha(1.0f - (slideOffset / 2.0f));
            }
        };
        this.drawerToggle.setDrawerIndicatorEnabled(true);
        // The toolbar navigation click goes to toggleDrawer, which either opens the start drawer
        // or closes every open drawer.
        this.drawerToggle.setToolbarNavigationClickListener(new View.OnClickListener() {
            public final void onClick(View view) {
                DrawerFragment.this.toggleDrawer(view);
            }
        });
        this.drawerLayout.addDrawerListener(this.drawerToggle);
        // syncState is posted to the layout's message queue instead of called directly, so it runs
        // after the current setup code has finished and the indicator matches the drawer's state.
        this.drawerLayout.post(new Runnable() {
            public final void run() {
                DrawerFragment.this.drawerToggle.syncState();
            }
        });
    }


    /**
     * Only the START drawer's state is checked, but closeDrawers closes any drawer that is open.
     */
    private void toggleDrawer(View view) {
        if (this.drawerLayout.isDrawerOpen(GravityCompat.START)) {
            this.drawerLayout.closeDrawers();
        } else {
            this.drawerLayout.openDrawer(GravityCompat.START);
        }
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
    }

    public void onClick(final View v) {
        // closeDrawers throws a NullPointerException when setupDrawer has not run; the empty catch
        // lets the chosen row's action still go ahead.
        try {
            this.drawerLayout.closeDrawers();
        } catch (Exception e) {
        }
        switch (v.getId()) {
            case R.id.aboutUsLinear:
                startActivity(new Intent(this.context, AboutActivity.class));
                return;
            case R.id.favouritesLinear:
                startActivity(new Intent(this.context, FavoriteActivity.class));
                return;
            case R.id.homeLinear:
                Toast.makeText(getActivity(), "Home", Toast.LENGTH_SHORT).show();
                return;
            // A failure while logging the analytics event is ignored so the screen still opens.
            case R.id.moreAppsLinear:
                try {
                    Answers.getInstance().logCustom(new CustomEvent("MoreApp Clicked"));
                } catch (Exception e) {
                }
                startActivity(new Intent(this.context, CustomAdsActivity.class));

                return;
            // Unlike every other case, this one uses break instead of return, so control continues
            // to the stream dialog code after the switch.
            case R.id.networkStreamLinear:
                break;
            case R.id.rateUsLinear:
                Formatter.rateApp(this.context);
                return;
            case R.id.settingsLinear:
                startActivity(new Intent(this.context, SettingsActivity.class));
                return;
            default:
                return;
        }
        // Network stream: ask for a URL and play it
        final View dialogView;
        MaterialDialog.Builder builder;
        EditText editText;
        dialogView = LayoutInflater.from(this.context).inflate(R.layout.stream_dialog, null, false);
        editText = (EditText) dialogView.findViewById(R.id.edFeedbackDetails);
        builder = new MaterialDialog.Builder(this.context);
        // The dialog reuses the id edFeedbackDetails for its URL field inside stream_dialog; the
        // Play callback reads that field each time it is pressed.
        builder.title(R.string.network_stream).customView(dialogView, false).positiveText("Play").positiveColor(ContextCompat.getColor(this.context, R.color.colorAccent)).negativeText("Cancel").negativeColor(ContextCompat.getColor(this.context, R.color.black)).onPositive(new MaterialDialog.SingleButtonCallback() {
            public final void onClick(MaterialDialog dialog, DialogAction which) {
                String streamUrl = editText.getText().toString();
                // matches() requires the entire text to fit WEB_URL, not just contain a URL
                // somewhere, so anything extra around the address makes it invalid and shows the
                // toast.
                boolean isValidUrl = Patterns.WEB_URL.matcher(streamUrl).matches();
                if (TextUtils.isEmpty(streamUrl) || !isValidUrl) {
                    Toast.makeText(DrawerFragment.this.context, "Please enter valid URL.", Toast.LENGTH_SHORT).show();

                } else {
                    try {
                        Answers.getInstance().logCustom(new CustomEvent("Network Stream Played"));
                    } catch (Exception e) {
                    }

                    // The player receives the raw typed text as videoPath and isStream set to
                    // true; nothing is trimmed or rewritten on the way.
                    Intent intent = new Intent(DrawerFragment.this.context, DemoPlayer.class);
                    intent.putExtra("videoPath", streamUrl);
                    intent.putExtra("isStream", true);

                    DrawerFragment.this.startActivity(intent);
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
