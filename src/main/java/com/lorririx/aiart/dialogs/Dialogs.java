/*
 * Builds and shows the app's modal dialogs and one share bottom sheet, each from its own inflated
 * layout. Its buttons start other screens, open store or web links, copy text, or call back to the
 * caller through the small listener interfaces at the end. Most methods make a fresh
 * MaterialAlertDialogBuilder, set a transparent background so the layout's own shape shows, create
 * and show the dialog, and only then attach the click listeners. Most dismiss calls are guarded by
 * a check that the activity is not finishing. The only state kept between calls is the server
 * error flag, which stops a second server error dialog from showing while one is up.
 */
package com.lorririx.aiart.dialogs;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.cardview.widget.CardView;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.checkbox.MaterialCheckBox;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.lorririx.aiart.R;
import com.lorririx.aiart.activities.PrivacyActivity;
import com.lorririx.aiart.activities.SubscriptionActivity;
import com.lorririx.aiart.activities.TermsAndServices;
import com.lorririx.aiart.classes.ImageRemixFunction;
import com.lorririx.aiart.classes.SingleImageGenerationClass;

public class Dialogs {

    /**
     * Reassigned by every builder-based method, so it only ever refers to the builder of the most
     * recent dialog. loadingDialog and shareArtDialog leave it untouched.
     */
    public MaterialAlertDialogBuilder dialogBuilder;
    /**
     * Used to start activities, read colors and strings, reach the clipboard and package manager,
     * and build the share sheet and loading layout.
     */
    public Context context;

    /**
     * Set when a server error dialog is shown and cleared by either of its buttons or by its
     * dismissal. The flag belongs to this Dialogs instance, so it only blocks repeat dialogs
     * raised through the same object.
     */
    boolean isServerError = false;

    /**
     * Supplies the layout inflater for most dialogs, the finishing check around dismissals,
     * transition animations, and the finish call in serverError.
     */
    private Activity activity;

    /**
     * Both references are kept as given. Context drives intents and resources, while activity
     * drives inflation and lifecycle checks.
     */
    public Dialogs(Context context, Activity activity) {
        this.context = context;
        this.activity = activity;
    }

    /**
     * Shows the limit notice, whose one wired button closes it and opens the subscription screen.
     * The builder's default cancelable setting is kept, so a back press or outside tap also closes
     * it.
     */
    public void reachedDailyLimit() {
        dialogBuilder = new MaterialAlertDialogBuilder(context);
        View layoutView = activity.getLayoutInflater().inflate(R.layout.dialog_reached_daily_limit, null);
        dialogBuilder.setView(layoutView);
        dialogBuilder.setBackground(new ColorDrawable(Color.TRANSPARENT));


        MaterialButton upgradeToPro = layoutView.findViewById(R.id.upgrade_to_pro);
        AlertDialog dialog = dialogBuilder.create();
        if (activity != null)
            dialog.show();

        upgradeToPro.setOnClickListener(v -> {
            if (!activity.isFinishing())
                dialog.dismiss();
            context.startActivity(new Intent(context, SubscriptionActivity.class));
            // overridePendingTransition has to come right after startActivity to apply to that
            // screen change, here a fade in and fade out.
            activity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        });

    }

    /**
     * Offers two paths, subscribing or going on to generate. The generate callback runs before the
     * dismissal, so the caller's work starts while the dialog is still on screen. With a null
     * listener the button just closes the dialog.
     */
    public void premiumDialog(onGenerateListener onGenerateListener) {
        dialogBuilder = new MaterialAlertDialogBuilder(context);
        View layoutView = activity.getLayoutInflater().inflate(R.layout.dialog_premium, null);
        dialogBuilder.setView(layoutView);
        dialogBuilder.setBackground(new ColorDrawable(Color.TRANSPARENT));

        CardView premium = layoutView.findViewById(R.id.premium);
        CardView generateBtn = layoutView.findViewById(R.id.generate_btn);


        AlertDialog dialog = dialogBuilder.create();
        if (activity != null)
            dialog.show();


        premium.setOnClickListener(v -> {
            if (!activity.isFinishing())
                dialog.dismiss();
            context.startActivity(new Intent(context, SubscriptionActivity.class));
            activity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);

        });

        generateBtn.setOnClickListener(v -> {
            if (onGenerateListener != null)
                onGenerateListener.onGenerate();
            if (!activity.isFinishing())
                dialog.dismiss();
        });
    }

    /**
     * The cancel button only closes the dialog. The update button sends the user to this app's own
     * store listing, built from context.getPackageName().
     */
    public void updateDialog() {
        dialogBuilder = new MaterialAlertDialogBuilder(context);
        View layoutView = activity.getLayoutInflater().inflate(R.layout.dialog_update, null);
        dialogBuilder.setView(layoutView);
        dialogBuilder.setBackground(new ColorDrawable(Color.TRANSPARENT));


        MaterialButton updateButton = layoutView.findViewById(R.id.update);
        MaterialButton cancelButton = layoutView.findViewById(R.id.cancel);
        AlertDialog dialog = dialogBuilder.create();
        if (activity != null)
            dialog.show();

        updateButton.setOnClickListener(v -> {
            // The market scheme is tried first. When no installed activity resolves it, the https
            // store page for the same package id is opened instead.
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + context.getPackageName()));
            if (intent.resolveActivity(context.getPackageManager()) != null) {
                context.startActivity(intent);
            } else {
                Intent myAppLinkToMarket = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + context.getPackageName()));
                context.startActivity(myAppLinkToMarket);
            }
            if (!activity.isFinishing())
                dialog.dismiss();
        });


        cancelButton.setOnClickListener(v -> {
            if (!activity.isFinishing())
                dialog.dismiss();
        });

    }

    /**
     * Unlike updateDialog, this looks for the store app by catching ActivityNotFoundException from
     * startActivity rather than by resolving the intent first.
     */
    public void showRatingDialog() {
        dialogBuilder = new MaterialAlertDialogBuilder(context);
        View layoutView = activity.getLayoutInflater().inflate(R.layout.dialog_rating, null);
        dialogBuilder.setView(layoutView);
        dialogBuilder.setBackground(new ColorDrawable(Color.TRANSPARENT));


        MaterialButton cancelBtn = layoutView.findViewById(R.id.cancel);
        MaterialButton rateUs = layoutView.findViewById(R.id.rateUs);

        AlertDialog dialog = dialogBuilder.create();
        if (activity != null) {
            dialog.show();
        }


        cancelBtn.setOnClickListener(view -> {
            if (!activity.isFinishing()) {
                dialog.dismiss();
            }
        });

        // Fires after every dismissal, whether from a button, a back press or an outside tap.
        // Dismissing a dialog that is already dismissed has no further effect.
        dialog.setOnDismissListener(dialog1 -> {
            if (!activity.isFinishing()) {
                dialog.dismiss();
            }
        });

        rateUs.setOnClickListener(view -> {
            final String appPackageName = context.getPackageName();
            try {
                context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
            } catch (ActivityNotFoundException anfe) {
                context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
            }

            if (!activity.isFinishing()) {
                dialog.dismiss();
            }
        });

    }

    /**
     * Offers three ways forward: upgrade, join the community through an invite link, or rate the
     * app. Each one closes the dialog after starting its target.
     */
    public void showRemoveWaterMark() {
        dialogBuilder = new MaterialAlertDialogBuilder(context);
        View layoutView = activity.getLayoutInflater().inflate(R.layout.dialog_remove_watermark, null);
        dialogBuilder.setView(layoutView);
        dialogBuilder.setBackground(new ColorDrawable(Color.TRANSPARENT));


        MaterialButton joinDiscord = layoutView.findViewById(R.id.join_discord);
        MaterialButton rateUs = layoutView.findViewById(R.id.rateUs);
        MaterialButton upgradePro = layoutView.findViewById(R.id.upgrade);

        AlertDialog dialog = dialogBuilder.create();
        if (activity != null) {
            dialog.show();
        }

        upgradePro.setOnClickListener(view -> {
            context.startActivity(new Intent(context, SubscriptionActivity.class));
            // Uses the app's own slide animations rather than the platform fade used by the other
            // subscription links in this class.
            activity.overridePendingTransition(R.anim.bottom_up, R.anim.bottom_down);
            if (!activity.isFinishing()) {
                dialog.dismiss();
            }
        });

        joinDiscord.setOnClickListener(view -> {
            // The invite link is read from a string resource, so changing it needs no code change.
            // startActivity throws ActivityNotFoundException when no app handles the parsed URI.
            String discordInvite = context.getString(R.string.discord_invite);
            Intent discordIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(discordInvite));
            context.startActivity(discordIntent);
            if (!activity.isFinishing()) {
                dialog.dismiss();
            }
        });

        dialog.setOnDismissListener(dialog1 -> {
            if (!activity.isFinishing()) {
                dialog.dismiss();
            }
        });

        rateUs.setOnClickListener(view -> {
            final String appPackageName = context.getPackageName();
            try {
                context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
            } catch (ActivityNotFoundException anfe) {
                context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
            }

            if (!activity.isFinishing()) {
                dialog.dismiss();
            }
        });

    }

    /**
     * Gates the accept button behind the checkbox. Each check change flips the button's enabled,
     * clickable and focusable state together with its background color. The listener runs only on
     * a change, so the button's first state comes from the layout.
     */
    public void showAgeDialog(OnClickListener onClickListener) {
        dialogBuilder = new MaterialAlertDialogBuilder(context);
        dialogBuilder.setCancelable(true);
        View layoutView = activity.getLayoutInflater().inflate(R.layout.dialog_age, null);
        dialogBuilder.setView(layoutView);
        dialogBuilder.setBackground(new ColorDrawable(Color.TRANSPARENT));


        MaterialButton cancelBtn = layoutView.findViewById(R.id.cancel);
        MaterialButton acceptBtn = layoutView.findViewById(R.id.accept);
        MaterialCheckBox acceptChk = layoutView.findViewById(R.id.acceptChk);
        AlertDialog dialog = dialogBuilder.create();


        if (activity != null) {
            dialog.show();
        }

        acceptChk.setOnCheckedChangeListener((compoundButton, isChecked) -> {
            if (isChecked) {
                acceptBtn.setBackgroundColor(context.getColor(R.color.butonColor1));
                acceptBtn.setEnabled(true);
                acceptBtn.setClickable(true);
                acceptBtn.setFocusable(true);
            } else {
                acceptBtn.setBackgroundColor(context.getColor(R.color.btn_disabled));
                acceptBtn.setEnabled(false);
                acceptBtn.setClickable(false);
                acceptBtn.setFocusable(false);
            }
        });


        cancelBtn.setOnClickListener(view -> {
            if (!activity.isFinishing()) {
                dialog.dismiss();
            }
        });

        // This dismiss listener has no finishing check, unlike the others in this class.
        // Dismissing an already dismissed dialog is a no-op.
        dialog.setOnDismissListener(dialog1 -> {
            dialog.dismiss();
        });

        // With a null listener the tap does nothing at all, not even a dismiss, so the dialog
        // stays open.
        acceptBtn.setOnClickListener(view -> {
            if (onClickListener != null) {
                onClickListener.onClick();
                if (!activity.isFinishing()) {
                    dialog.dismiss();
                }
            }
        });

    }

    /**
     * Uses the same checkbox gate as showAgeDialog, plus two rows that open the terms and privacy
     * screens. Those rows leave the dialog open, so the user comes back to the checkbox after
     * reading.
     */
    public void showTermsDialog(OnTermsAccepted termsAccepted) {
        dialogBuilder = new MaterialAlertDialogBuilder(context);
        dialogBuilder.setCancelable(true);
        View layoutView = activity.getLayoutInflater().inflate(R.layout.dialog_terms_service, null);
        dialogBuilder.setView(layoutView);
        dialogBuilder.setBackground(new ColorDrawable(Color.TRANSPARENT));


        MaterialButton cancelBtn = layoutView.findViewById(R.id.cancel);
        MaterialButton acceptBtn = layoutView.findViewById(R.id.accept);
        MaterialCheckBox acceptChk = layoutView.findViewById(R.id.acceptChk);
        FrameLayout terms = layoutView.findViewById(R.id.terms);
        FrameLayout privacyPolicy = layoutView.findViewById(R.id.privacy_policy);
        AlertDialog dialog = dialogBuilder.create();

        if (activity != null) {
            dialog.show();
        }

        acceptChk.setOnCheckedChangeListener((compoundButton, isChecked) -> {
            // The enabled state is set here from isChecked and then again inside each branch.
            // Either way, the button ends up enabled exactly when the box is checked.
            acceptBtn.setEnabled(isChecked);
            if (isChecked) {
                acceptBtn.setEnabled(true);
                acceptBtn.setClickable(true);
                acceptBtn.setFocusable(true);
                acceptBtn.setBackgroundColor(context.getColor(R.color.butonColor1));
            } else {
                acceptBtn.setBackgroundColor(context.getColor(R.color.btn_disabled));
                acceptBtn.setEnabled(false);
                acceptBtn.setClickable(false);
                acceptBtn.setFocusable(false);
            }
        });

        cancelBtn.setOnClickListener(view -> {
            if (!activity.isFinishing()) {
                dialog.dismiss();
            }
        });

        dialog.setOnDismissListener(dialog1 -> {
            if (!activity.isFinishing()) {
                dialog.dismiss();
            }
        });

        // As in showAgeDialog, a null callback leaves the dialog open on tap.
        acceptBtn.setOnClickListener(view -> {
            if (termsAccepted != null) {
                termsAccepted.onClick();
                if (!activity.isFinishing()) {
                    dialog.dismiss();
                }
            }
        });


        // The dialog is not dismissed here, so it is still showing when the terms screen is
        // closed.
        terms.setOnClickListener(view -> {
            if (context != null)
                context.startActivity(new Intent(context, TermsAndServices.class));
        });

        privacyPolicy.setOnClickListener(view -> {
            if (context != null)
                context.startActivity(new Intent(context, PrivacyActivity.class));
        });

    }

    /**
     * The failure tag only picks which generator to retry.
     */
    public void failedToGenerateImage(String failureTag) {
        // The retry targets are static calls, so the dialog holds no reference to the generator
        // that failed. Only the exact, case-sensitive tag "imageRemixer" picks the remix path, and
        // any other value, "ImageRemixer" included, retries single image generation. Because
        // equals is called on the tag, a null tag throws NullPointerException when try again is
        // tapped.
        dialogBuilder = new MaterialAlertDialogBuilder(context);
        View layoutView = this.activity.getLayoutInflater().inflate(R.layout.dialog_error_failed_to_generate, null);
        dialogBuilder.setView(layoutView);
        dialogBuilder.setBackground(new ColorDrawable(Color.TRANSPARENT));


        MaterialButton cancelBtn = layoutView.findViewById(R.id.cancel);
        MaterialButton tryAgain = layoutView.findViewById(R.id.try_again);
        AlertDialog dialog = dialogBuilder.create();
        if (this.activity != null) {
            dialog.show();
        }


        cancelBtn.setOnClickListener(view -> {
            if (!this.activity.isFinishing()) {
                dialog.dismiss();
            }
        });

        tryAgain.setOnClickListener(view -> {
            if (failureTag.equals("imageRemixer")) {
                ImageRemixFunction.regenerateImage();
            } else {
                SingleImageGenerationClass.regenerateImage();
            }

            if (!this.activity.isFinishing()) {
                dialog.dismiss();
            }

        });

    }

    /**
     * Reuses the failed-to-generate layout and overwrites its title and description with fixed
     * text. Cancel closes the dialog and finishes the activity, while try again closes it and
     * hands control to the caller's retry.
     */
    public void serverError(onTryAgain onTryAgain) {
        dialogBuilder = new MaterialAlertDialogBuilder(context);
        View layoutView = this.activity.getLayoutInflater().inflate(R.layout.dialog_error_failed_to_generate, null);
        dialogBuilder.setView(layoutView);
        dialogBuilder.setBackground(new ColorDrawable(Color.TRANSPARENT));
        MaterialButton cancelBtn = layoutView.findViewById(R.id.cancel);
        MaterialButton tryAgain = layoutView.findViewById(R.id.try_again);

        dialogBuilder.setCancelable(false);
        TextView title = layoutView.findViewById(R.id.title);
        TextView description = layoutView.findViewById(R.id.description);
        title.setText("Server Error");
        description.setText("Something went wrong, there is a server error. Failed to start app. ");

        AlertDialog dialog = dialogBuilder.create();
        // Non-cancelable on both the builder and the created dialog. A back press or outside tap
        // cannot close it, which leaves the two buttons as the only exits.
        dialog.setCancelable(false);

        // Only one server error dialog is shown at a time
        if (!isServerError && !this.activity.isFinishing()) {
            if (this.activity != null) {
                dialog.show();
            }
            isServerError = true;
        }

        // Finishing the activity closes the screen that raised the error. The flag is also cleared
        // here, although the dismiss listener below already clears it when the dialog closes.
        cancelBtn.setOnClickListener(view -> {
            if (!this.activity.isFinishing()) {
                dialog.dismiss();
            }
            this.activity.finish();
            isServerError = false;
        });

        tryAgain.setOnClickListener(view -> {
            if (!this.activity.isFinishing()) {
                dialog.dismiss();
            }
            // onTryAgain is called without a null check, so callers must pass a listener. The
            // dialog is dismissed and the flag cleared before the retry runs, so a retry that
            // fails at once can raise a fresh dialog.
            isServerError = false;
            onTryAgain.onClick();
        });

        // Clears the flag on every dismissal, including those triggered by the two buttons. This
        // lets a later serverError call on this instance show its dialog again.
        dialog.setOnDismissListener(dialog1 -> {
            isServerError = false;
            if (!this.activity.isFinishing()) {
                dialog.dismiss();
            }
        });

    }

    /**
     * Builds a non-cancelable progress dialog but does not show it. The caller owns it and must
     * show and dismiss it. It is a plain platform Dialog rather than a builder dialog.
     */
    public android.app.Dialog loadingDialog() {

        android.app.Dialog dialog = new android.app.Dialog(activity);

        View layoutView = LayoutInflater.from(context).inflate(R.layout.dialog_progress_bar, null, false);
        dialog.setCancelable(false);
        // A transparent window background lets the progress layout appear without the default
        // dialog frame. The window exists as soon as the Dialog is constructed.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        dialog.setContentView(layoutView);
        return dialog;
    }
    /**
     * Shows a past prompt in an editable field with a copy button. The original prompt is always
     * kept at the start of the field.
     */
    public void promptDialog(String promptText){
        dialogBuilder = new MaterialAlertDialogBuilder(context);
        View layoutView = activity.getLayoutInflater().inflate(R.layout.dialog_prompt, null);
        dialogBuilder.setView(layoutView);
        dialogBuilder.setBackground(new ColorDrawable(Color.TRANSPARENT));

        MaterialButton copyBtn = layoutView.findViewById(R.id.user_prompt_copy);
        EditText user_prompt_history = layoutView.findViewById(R.id.user_prompt_history);
        user_prompt_history.setText(promptText);
        user_prompt_history.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Keep the original prompt from being edited away
                if(!s.toString().startsWith(promptText)){
                    // Text may be added after the prompt, but any edit that breaks its start
                    // resets the field. The setText call re-enters afterTextChanged, which then
                    // finds the prefix intact and stops. For example, with the prompt "a cat",
                    // typing "a cats" is kept, while deleting back to "a ca" restores "a cat".
                    user_prompt_history.setText(promptText);
                }
            }
        });

        AlertDialog dialog = dialogBuilder.create();
        if (activity != null)
            dialog.show();

        copyBtn.setOnClickListener(view -> {
            if (!activity.isFinishing())
                dialog.dismiss();
            // Copies promptText itself, so anything typed after the prompt in the field is left
            // out of the clipboard.
            copyText(promptText);

        });

    }

    /**
     * Shows a bottom sheet with one row per target app and one generic share row. Tapping a row
     * leaves the sheet open, and only the close icon or the sheet's own swipe and back handling
     * removes it.
     */
    public void shareArtDialog(Uri uri) {
        BottomSheetDialog dialog = new BottomSheetDialog(context, R.style.CustomBottomSheetDialog);
        View view = LayoutInflater.from(context).inflate(R.layout.bottom_dialog_share, null);

        dialog.setContentView(view);
        // The rows are looked up on the dialog after setContentView. This finds the same views as
        // the inflated view that is used below for the close icon.
        FrameLayout instagramLayout = dialog.findViewById(R.id.instagram);
        FrameLayout facebookLayout = dialog.findViewById(R.id.facebook);
        FrameLayout whatsappLayout = dialog.findViewById(R.id.whatsapp);
        FrameLayout discordLayout = dialog.findViewById(R.id.discord);
        FrameLayout allLayout = dialog.findViewById(R.id.all);


        ImageView close = view.findViewById(R.id.close);
        close.setOnClickListener(view1 -> {
            if (!activity.isFinishing())
                dialog.dismiss();
        });

        instagramLayout.setOnClickListener(view12 -> {
            sendImage(uri, "com.instagram.android");
        });
        facebookLayout.setOnClickListener(view13 -> {
            sendImage(uri, "com.facebook.katana");

        });
        whatsappLayout.setOnClickListener(view14 -> {
            sendImage(uri, "com.whatsapp");

        });
        discordLayout.setOnClickListener(view15 -> {
            sendImage(uri, "com.discord");

        });
        // This generic share carries only the image type and the stream, and lets the system pick
        // the receiving app. Unlike sendImage, it sets no caption and no target package.
        allLayout.setOnClickListener(view16 -> {
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("image/*");
            intent.putExtra(Intent.EXTRA_STREAM, uri);
            context.startActivity(intent);
        });

        dialog.show();
    }

    /**
     * Treats NameNotFoundException from the package manager as not installed. The GET_ACTIVITIES
     * flag only adds activity details to the returned info, which is thrown away.
     */
    private boolean isAppInstalled(String packageName) {
        PackageManager pm = context.getPackageManager();
        try {
            pm.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Sends the image to one named package with a fixed caption and grants the receiver read
     * access to the uri. NEW_TASK allows the start even when context is not an activity. A missing
     * app is reported with a toast instead of an intent.
     */
    private void sendImage(Uri uri, String packageName) {
        if (isAppInstalled(packageName)) {
            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.setType("image/*");
            shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
            shareIntent.putExtra(Intent.EXTRA_TEXT, "Created with Dreamify #dreamify #aiart");
            shareIntent.setPackage(packageName);  // Target the chosen app only
            shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            shareIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            context.startActivity(shareIntent);
        } else {
            Toast.makeText(context, "App is not installed on this device", Toast.LENGTH_SHORT).show();
        }
    }
    private void copyText(String txt) {
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        // "Prompt" is the label the system shows for the clip, not the copied content. A missing
        // clipboard service leads to the failure toast.
        ClipData text = ClipData.newPlainText("Prompt", txt);

        if (clipboard != null && text != null) {
            clipboard.setPrimaryClip(text);
            Toast.makeText(context, "Prompt copied!", Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(context, "Failed to copy", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Retry callback for serverError. It is called after the dialog is dismissed and the flag is
     * cleared.
     */
    public interface onTryAgain {
        void onClick();
    }

    /**
     * Called by showAgeDialog's accept button, before the dialog is dismissed.
     */
    public interface OnClickListener {
        void onClick();
    }

    /**
     * Called by showTermsDialog's accept button, before the dialog is dismissed.
     */
    public interface OnTermsAccepted {
        void onClick();
    }

    /**
     * Called by premiumDialog's generate button, before the dialog is dismissed.
     */
    public interface onGenerateListener {
        void onGenerate();
    }
}
