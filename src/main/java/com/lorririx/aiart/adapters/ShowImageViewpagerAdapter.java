/*
 * Pages through generated SliderItems in a ViewPager2 and drives two buttons that sit outside the
 * pages. save_btn saves the current page's image, or shares it once a saved copy exists, and
 * prompt_btn shows the page's prompt. Each bind loads the image, or a blurred drawable for items
 * flagged isSuperResolution that is revealed after the age dialog has been confirmed, re-runs
 * init(), and replaces a single page-change callback that re-runs init() while swiping. init()
 * decides saved or not by looking for a PNG named after the URL under Pictures/DigiArt. A save
 * starts a DownloadManager download plus a thread that polls for completion and posts back to the
 * main looper.
 */
package com.lorririx.aiart.adapters;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.content.FileProvider;
import androidx.documentfile.provider.DocumentFile;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.button.MaterialButton;
import com.jsibbold.zoomage.ZoomageView;
import com.lorririx.aiart.DownloadManager;
import com.lorririx.aiart.R;
import com.lorririx.aiart.dialogs.Dialogs;
import com.lorririx.aiart.models.SliderItems;
import com.lorririx.aiart.prefs.Prefs;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.io.IOException;
import java.util.List;

public class ShowImageViewpagerAdapter extends RecyclerView.Adapter<ShowImageViewpagerAdapter.SliderViewHolder> {

    /**
     * Entries are mutated in place when a blurred item is revealed, so the caller's list sees the
     * cleared flag too.
     */
    private final List<SliderItems> sliderItems;
    Context context;
    Activity activity;
    /**
     * The button belongs to the hosting screen. Every bind reassigns its listener, and the
     * listener always acts on viewPager2.getCurrentItem() rather than on the bound position.
     */
    MaterialButton save_btn;
    MaterialButton prompt_btn;
    Prefs prefs;
    // Saved state ("true"/"false") tagged with the page index it was computed for
    private String isSaved = "";
    ViewPager2 viewPager2;
    /**
     * Shared between the polling thread and the main thread: the poll loop runs while it is false
     * and sets it true once the download reports completion.
     */
    boolean isDownloadComplete = false;
    int pos;
    Dialogs dialogs;
    /**
     * Kept so the next bind can unregister it before registering a new one, leaving at most one
     * callback from this adapter on the pager.
     */
    private ViewPager2.OnPageChangeCallback pageChangeCallback;
    /**
     * The what-code the polling thread sends; the handler passes any other code to the default
     * handling.
     */
    private final int MSG_SEND_MESSAGE = 1;


    public ShowImageViewpagerAdapter(List<SliderItems> sliderItems, MaterialButton prompt_btn, Context context, MaterialButton save_btn, ViewPager2 viewPager2) {
        this.sliderItems = sliderItems;
        this.context = context;
        // The cast requires an Activity context; Dialogs and the permission check use it.
        activity = (Activity) context;
        this.prompt_btn = prompt_btn;
        this.save_btn = save_btn;
        prefs = new Prefs(context);
        this.viewPager2 = viewPager2;
        dialogs = new Dialogs(context, activity);
    }

    @NonNull
    @Override
    public SliderViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflating against the parent keeps the XML layout params, which ViewPager2 needs because
        // its pages must fill the pager.
        return new SliderViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_generated_image_viewer, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull SliderViewHolder holder, final int position) {
        // Flagged items get the blurred drawable here, and the real image loads only after the
        // reveal below.
        holder.setImage(sliderItems.get(position));
        // The overlay with show_btn covers flagged items until the user reveals them.
        if (sliderItems.get(position).isSuperResolution()) {
            holder.frameLayout.setVisibility(View.VISIBLE);
            holder.show_btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // This local Prefs is the one read by the onSuccess callbacks below and
                    // written after the dialog.
                    Prefs prefs = new Prefs(context);
                    // A stored true means the age dialog was already confirmed, so the image is
                    // revealed without asking again.
                    if (prefs.getAgeDialog()) {
                        holder.frameLayout.setVisibility(View.GONE);
                        // The holder's current adapter position is used instead of the captured
                        // one, so the reveal applies to whichever item the reused holder now
                        // shows.
                        Picasso.get().load(sliderItems.get(holder.getAbsoluteAdapterPosition()).getImage()).placeholder(context.getDrawable(R.drawable.loading_img)).into(holder.imageView, new com.squareup.picasso.Callback() {
                            @Override
                            public void onSuccess() {
                                // The watermark and its remove button appear only when the user
                                // has neither pro nor a removed watermark.
                                if (!prefs.isUserHavePro() && !prefs.isUserRemovedWatermark()) {
                                    holder.watermark_png.setVisibility(View.VISIBLE);
                                    holder.watermark_remove.setVisibility(View.VISIBLE);
                                } else {
                                    holder.watermark_png.setVisibility(View.GONE);
                                    holder.watermark_remove.setVisibility(View.GONE);
                                }
                            }

                            @Override
                            public void onError(Exception e) {

                            }
                        });
                        // Clearing the flag makes later binds take the normal Picasso path in
                        // setImage; notifyItemChanged triggers that rebind now.
                        sliderItems.get(holder.getAbsoluteAdapterPosition()).setIsSuperResolution(false);
                        notifyItemChanged(holder.getAbsoluteAdapterPosition());
                    } else {
                        Dialogs dialogs = new Dialogs(context, activity);
                        // First reveal: the image is shown only from the dialog's click callback.
                        dialogs.showAgeDialog(new Dialogs.OnClickListener() {
                            @Override
                            public void onClick() {
                                holder.frameLayout.setVisibility(View.GONE);
                                Picasso.get().load(sliderItems.get(holder.getAbsoluteAdapterPosition()).getImage()).placeholder(context.getDrawable(R.drawable.loading_img)).into(holder.imageView, new com.squareup.picasso.Callback() {
                                    @Override
                                    public void onSuccess() {
                                        if (!prefs.isUserHavePro() && !prefs.isUserRemovedWatermark()) {
                                            holder.watermark_png.setVisibility(View.VISIBLE);
                                            holder.watermark_remove.setVisibility(View.VISIBLE);
                                        } else {
                                            holder.watermark_png.setVisibility(View.GONE);
                                            holder.watermark_remove.setVisibility(View.GONE);
                                        }
                                    }

                                    @Override
                                    public void onError(Exception e) {

                                    }
                                });
                                sliderItems.get(holder.getAbsoluteAdapterPosition()).setIsSuperResolution(false);
                                notifyItemChanged(holder.getAbsoluteAdapterPosition());
                                // Stored so later reveals skip the dialog.
                                prefs.setAgeDialog(true);
                            }
                        });
                    }
                }
            });
        } else {
            // Hiding the overlay for unflagged items matters because holders are reused across
            // pages.
            holder.frameLayout.setVisibility(View.GONE);
        }

        // Set on every bind, whether or not the watermark is currently visible.
        holder.watermark_remove.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogs.showRemoveWaterMark();
            }
        });

        // Checks the page the pager currently shows, which need not be the one being bound, since
        // ViewPager2 also binds neighbouring pages.
        init();

        // onPageScrolled fires repeatedly during a swipe, so the button state is recomputed for
        // whichever page becomes current. Each bind replaces the callback of the bind before.
        viewPager2.unregisterOnPageChangeCallback(pageChangeCallback);
        pageChangeCallback = new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                super.onPageScrolled(position, positionOffset, positionOffsetPixels);
                isDownloadComplete = false;
                init();
            }
        };
        viewPager2.registerOnPageChangeCallback(pageChangeCallback);

        save_btn.setOnClickListener(new View.OnClickListener() {
            DownloadManager downloadManager;

            @Override
            public void onClick(View view) {
                // The tag must match the current page. For example, isSaved "true3" on page 3
                // takes the share branch, while on page 4 "true3" differs from "true4" and a save
                // starts.
                if (!isSaved.equals("true" + viewPager2.getCurrentItem())) {
                    isDownloadComplete = false;
                    // The page being saved, refreshed once its download is done
                    pos = viewPager2.getCurrentItem();
                    try {
                        // Held in the listener's field so the polling thread can query the same
                        // instance.
                        downloadManager = new DownloadManager(context);
                        downloadManager.saveImageToExternal(sliderItems.get(viewPager2.getCurrentItem()).getImage());
                        // Bound to the main looper so init() and notifyItemChanged run on the UI
                        // thread after the download finishes.
                        final Handler mHandler = new Handler(Looper.getMainLooper()) {
                            public void handleMessage(Message msg) {
                                switch (msg.what) {
                                    case MSG_SEND_MESSAGE:
                                        init();
                                        // Rebinds the saved page, which re-runs init() and the
                                        // listener setup.
                                        notifyItemChanged(pos);
                                        break;
                                    default:
                                        super.handleMessage(msg);
                                }
                            }
                        };
                        // Polls until the download finishes, then notifies the main thread
                        Thread updateProgress = new Thread(new Runnable() {
                            @Override
                            public void run() {
                                // Spins without sleeping until the download reports completion,
                                // then sends exactly one message and exits because the flag is now
                                // true.
                                while (!isDownloadComplete) {
                                    if (downloadManager.isDownloadComplete()) {
                                        isDownloadComplete = true;
                                        // The "completed" payload is not read by the handler,
                                        // which acts on the what-code alone.
                                        Message completeMessage = mHandler.obtainMessage(MSG_SEND_MESSAGE, "completed");
                                        mHandler.sendMessage(completeMessage);
                                    }
                                }
                            }
                        });
                        updateProgress.start();
                    } catch (IOException e) {
                        // If saveImageToExternal throws, no poll thread is started and the button
                        // keeps its state; the user is told the save failed.
                        System.out.println(e);
                        Toast.makeText(context, "Failed to save image", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    // Same file-name derivation as init(), so the shared file is the one whose
                    // existence flipped the button to Share.
                    String fileName = sliderItems.get(viewPager2.getCurrentItem()).getImage().substring(sliderItems.get(viewPager2.getCurrentItem()).getImage().lastIndexOf('/') + 1);
                    String onlyFileName = fileName.substring(0, fileName.lastIndexOf('.'));

                    File externalStorageDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
                    File destinationFolder = new File(externalStorageDir + "/DigiArt");
                    File imgFile = new File(destinationFolder, onlyFileName + ".png");
                    // The authority string has to match a FileProvider declared for this app, or
                    // getUriForFile throws IllegalArgumentException.
                    Uri imgUri = FileProvider.getUriForFile(context, "com.lorririx.aiart.fileprovider", imgFile);
                    dialogs.shareArtDialog(imgUri);

                }

            }
        });

        prompt_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Shows the prompt of the page currently on screen.
                new Dialogs(context, activity).promptDialog(sliderItems.get(viewPager2.getCurrentItem()).getPrompt());
            }
        });

    }

    @Override
    public int getItemCount() {
        return sliderItems.size();
    }

    /**
     * Holds the zoomable image, the blurred-content overlay with its show button, and the
     * watermark views of one page.
     */
    class SliderViewHolder extends RecyclerView.ViewHolder {
        private final ZoomageView imageView;
        FrameLayout frameLayout;
        MaterialButton show_btn;
        ImageView watermark_png;
        LinearLayout watermark_remove;

        SliderViewHolder(View itemView) {
            super(itemView);
            imageView = itemView.findViewById(R.id.imageSlide);
            frameLayout = itemView.findViewById(R.id.nsfw_frame);
            show_btn = itemView.findViewById(R.id.show_btn);
            watermark_png = itemView.findViewById(R.id.watermark_png);
            watermark_remove = itemView.findViewById(R.id.watermark);
        }

        /**
         * Chooses between the blurred drawable and a Picasso load, and the watermark visibility is
         * decided only after a successful load.
         */
        void setImage(SliderItems sliderItems) {
            if (sliderItems.isSuperResolution()) {
                // No network load happens for flagged items until they are revealed.
                imageView.setImageResource(R.drawable.bb_blured);
            } else {
                // Loads at full size without placeholder or resize, unlike the history and style
                // thumbnails.
                Picasso.get().load(sliderItems.getImage()).into(imageView, new com.squareup.picasso.Callback() {
                    @Override
                    public void onSuccess() {
                        if (!prefs.isUserHavePro() && !prefs.isUserRemovedWatermark()) {
                            watermark_png.setVisibility(View.VISIBLE);
                            watermark_remove.setVisibility(View.VISIBLE);
                        } else {
                            watermark_png.setVisibility(View.GONE);
                            watermark_remove.setVisibility(View.GONE);
                        }
                    }

                    @Override
                    public void onError(Exception e) {

                    }
                });
            }
        }
    }

    /**
     * Consulted only by init() on API levels up to Q, where the file is checked directly.
     */
    public boolean hasStoragePermission() {
        return activity.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Derives the expected PNG from the URL's last path segment, minus its extension, and tags
     * isSaved with the current page. For example, ".../img_42.jpg" maps to
     * Pictures/DigiArt/img_42.png. A segment without a '.' gives lastIndexOf -1, and the substring
     * then throws StringIndexOutOfBoundsException outside the try, back to the caller.
     */
    private void init() {
        String fileName = sliderItems.get(viewPager2.getCurrentItem()).getImage().substring(sliderItems.get(viewPager2.getCurrentItem()).getImage().lastIndexOf('/') + 1);
        String onlyFileName = fileName.substring(0, fileName.lastIndexOf('.'));

        File externalStorageDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        File destinationFolder = new File(externalStorageDir + "/DigiArt");
        File imgFile = new File(destinationFolder, onlyFileName + ".png");

        try {
            // When the DigiArt folder is missing, neither isSaved nor the button changes.
            if (destinationFolder.exists()) {
                // Above Q the folder is listed through DocumentFile. A null from either findFile
                // ends in an exception that the catch below absorbs, leaving the earlier state in
                // place.
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.Q) {
                    DocumentFile dir = DocumentFile.fromFile(externalStorageDir);
                    DocumentFile destFolder = dir.findFile("DigiArt");
                    DocumentFile file = destFolder.findFile(onlyFileName + ".png");
                    if (file != null) {
                        isSaved = "true" + viewPager2.getCurrentItem();
                    } else {
                        isSaved = "false" + viewPager2.getCurrentItem();
                    }
                } else {
                    // On older versions the file is counted as saved only with write permission
                    // granted; without it the page is reported unsaved.
                    if (hasStoragePermission()) {
                        if (imgFile.exists()) {
                            isSaved = "true" + viewPager2.getCurrentItem();
                        } else {
                            isSaved = "false" + viewPager2.getCurrentItem();
                        }
                    } else {
                        isSaved = "false" + viewPager2.getCurrentItem();
                    }
                }
                // The button shows Share only when the tag matches the current page, and that same
                // check routes the click in the save listener.
                if (isSaved.equals("true" + viewPager2.getCurrentItem())) {
                    save_btn.setIcon(context.getDrawable(R.drawable.share));
                    save_btn.setText("Share");
                } else {
                    save_btn.setIcon(context.getDrawable(R.drawable.save));
                    save_btn.setText("Save");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
