/*
 * Builds the "more" screen: it inflates the layout, registers itself as click listener on each
 * card, and shows the signed-in Google account photo in the profile icon. Clicks are routed by
 * view id in onClick to in-app screens (subscription, privacy, terms), external links, the store
 * listing, a share sheet or an email composer. The subscription status label is refreshed from
 * Prefs in onResume, which runs after onCreateView has stored the inflated view that the lookup
 * depends on.
 */
package com.lorririx.aiart.fragments;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.content.res.AppCompatResources;
import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.mikhaellopez.circularimageview.CircularImageView;
import com.lorririx.aiart.R;
import com.lorririx.aiart.activities.PrivacyActivity;
import com.lorririx.aiart.activities.SubscriptionActivity;
import com.lorririx.aiart.activities.TermsAndServices;
import com.lorririx.aiart.prefs.Prefs;

import java.util.Objects;

public class MoreFragment extends Fragment implements View.OnClickListener {
    CardView premium, privacy_policy, terms, instagram, facebook, rateUs, share, contact, discord, creditView;
    /**
     * Root of the inflated layout, kept so onResume can find the status label after creation.
     */
    View view;
    Prefs prefs;
    /**
     * Null when no Google account has signed in on this device, in which case no photo is loaded.
     */
    private GoogleSignInAccount acct;
    CircularImageView profileImg;

    @SuppressLint("SetTextI18n")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        view = inflater.inflate(R.layout.fragment_more, container, false);
        // Created once per view creation and reused by onResume to read the pro flag.
        prefs = new Prefs(getContext());
        profileImg = view.findViewById(R.id.profile_icon);
        premium = view.findViewById(R.id.premium);
        premium.setOnClickListener(this);
        privacy_policy = view.findViewById(R.id.privacy_policy);
        privacy_policy.setOnClickListener(this);
        terms = view.findViewById(R.id.terms_and_condition);
        terms.setOnClickListener(this);
        instagram = view.findViewById(R.id.instagram);
        instagram.setOnClickListener(this);
        facebook = view.findViewById(R.id.facebook);
        facebook.setOnClickListener(this);
        rateUs = view.findViewById(R.id.rateUs);
        rateUs.setOnClickListener(this);
        share = view.findViewById(R.id.share_app);
        share.setOnClickListener(this);
        contact = view.findViewById(R.id.contact);
        contact.setOnClickListener(this);
        discord = view.findViewById(R.id.discord);
        discord.setOnClickListener(this);
        // Read after the views are bound, so setProfileImage already has its target view.
        acct = GoogleSignIn.getLastSignedInAccount(getContext());

        setProfileImage();

        return view;
    }

    /**
     * Glide loads the account photo URL asynchronously and shows the app icon until it arrives;
     * requireNonNull throws if that drawable cannot be resolved. With no account, the layout's own
     * image stays.
     */
    private void setProfileImage() {
        if (acct != null) {
            Glide.with(this).load(acct.getPhotoUrl()).
                    placeholder(Objects.requireNonNull(AppCompatResources.getDrawable(getContext(), R.drawable.app_icon))).
                    into(profileImg);
        }
    }

    @SuppressLint({"IntentReset", "QueryPermissionsNeeded"})
    @Override
    public void onClick(View view) {
        // Dispatches on the clicked view's id; an id outside this chain does nothing.
        if (view.getId() == R.id.premium) {
            startActivity(new Intent(getContext(), SubscriptionActivity.class));
            // Called right after startActivity so the given animations replace the default
            // transition for that launch.
            getActivity().overridePendingTransition(R.anim.bottom_up, R.anim.bottom_down);
        } else if (view.getId() == R.id.privacy_policy) {
            startActivity(new Intent(getContext(), PrivacyActivity.class));
            getActivity().overridePendingTransition(R.anim.dd_fade_in, R.anim.dd_fade_out);
        } else if (view.getId() == R.id.terms_and_condition) {
            startActivity(new Intent(getContext(), TermsAndServices.class));
            getActivity().overridePendingTransition(R.anim.dd_fade_in, R.anim.dd_fade_out);
        } else if (view.getId() == R.id.instagram) {
            // Invite URLs come from string resources and open in whatever app handles the link.
            String url = getString(R.string.instagram_invite);
            Intent i = new Intent(Intent.ACTION_VIEW);
            i.setData(Uri.parse(url));
            startActivity(i);
        } else if (view.getId() == R.id.facebook) {
            Intent i = new Intent(Intent.ACTION_VIEW);
            i.setData(Uri.parse("https://www.facebook.com/sampleartpage"));
            startActivity(i);
        } else if (view.getId() == R.id.rateUs) {
            final String appPackageName = getContext().getPackageName(); // getPackageName() from Context or Activity object
            try {
                // The market scheme opens the installed store app; when no app handles it,
                // ActivityNotFoundException falls through to the web listing for the same package.
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
            } catch (ActivityNotFoundException anfe) {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
            }
        } else if (view.getId() == R.id.share_app) {
            // Plain-text send wrapped in a chooser, so the user picks the target app each time.
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("text/plain");
            intent.putExtra(Intent.EXTRA_TEXT,
                    "Check out DigiArt - AI Art Generator, the ultimate app for creating stunning personalized art using advanced AI technology. Download now on the Play Store: https://play.google.com/store/apps/details?id=com.lorririx.aiart");
            startActivity(Intent.createChooser(intent, "Share with"));
        } else if (view.getId() == R.id.contact) {
            try {
                // ACTION_SENDTO with a mailto URI matches only email clients; if none can start, a
                // short toast is shown instead.
                Intent Email = new Intent(Intent.ACTION_SENDTO);
                Email.setData(Uri.parse("mailto:feedback@mail.example"));
                startActivity(Intent.createChooser(Email, "DigiArt - Feedback"));
            } catch (ActivityNotFoundException e) {
                Toast.makeText(getContext(), "Failed to start", Toast.LENGTH_SHORT).show();
            }
        } else if (view.getId() == R.id.discord) {
            String url = getString(R.string.discord_invite);
            Intent i = new Intent(Intent.ACTION_VIEW);
            i.setData(Uri.parse(url));
            startActivity(i);
        }
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onResume() {
        super.onResume();

        // Checked on every resume, so returning from the subscription screen updates the label;
        // when the flag is false the label keeps its layout text.
        if (prefs.isUserHavePro()) {
            TextView status = view.findViewById(R.id.subs_status);
            status.setText("Active");
        }
    }
}
