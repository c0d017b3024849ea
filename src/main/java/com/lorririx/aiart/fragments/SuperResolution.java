/*
 * The picker result drives one chain. The image is decoded and posted as a multipart upload, the
 * stored file's URL is sent with scale 2 to the super resolution endpoint, and the first returned
 * URL is loaded into the overlay viewer. Strings.isLoading and the loading dialog are set together
 * before any network work and cleared together on success or in the shared failure handler. The
 * static isImageShowing flag follows the viewer's visibility and is cleared whenever the viewer
 * hides or the fragment is destroyed.
 */
package com.lorririx.aiart.fragments;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.fragment.app.Fragment;

import com.android.volley.Request;
import com.android.volley.toolbox.Volley;
import com.jsibbold.zoomage.ZoomageView;
import com.lorririx.aiart.R;
import com.lorririx.aiart.classes.FileUploadRequest;
import com.lorririx.aiart.classes.NewImageGenerator;
import com.lorririx.aiart.dialogs.Dialogs;
import com.lorririx.aiart.strings.Config;
import com.lorririx.aiart.strings.Strings;
import com.squareup.picasso.Picasso;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * Upscales a picked image two times: uploads it, asks for its super resolution and shows the
 * result in a zoomable viewer. The loading dialog stays up until the result or a failure.
 */
public class SuperResolution extends Fragment {
    /**
     * Read by the activity's back handling, which closes the viewer first.
     */
    public static boolean isImageShowing = false;
    View view;
    FrameLayout image_viewer;
    ZoomageView result_image;
    Dialogs dialogs;
    ActivityResultLauncher<String> imagePickerLauncher;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_super_resolution, container, false);
        dialogs = new Dialogs(getContext(), getActivity());
        image_viewer = view.findViewById(R.id.image_viewer);
        result_image = view.findViewById(R.id.result_image);
        // The close button hides the overlay through the same public method other callers use,
        // which keeps the flag in step.
        view.findViewById(R.id.close).setOnClickListener(v -> closeImageViewer());

        // Registered here, like ImageRemixFragment, since the activity re-adds this same instance
        imagePickerLauncher = registerForActivityResult(new ActivityResultContracts.GetContent(), uri -> {
            // GetContent hands back null when the picker is left without a choice, and nothing is
            // uploaded then.
            if (uri != null) {
                upscaleImage(uri);
            }
        });
        view.findViewById(R.id.upload_image_card).setOnClickListener(v -> imagePickerLauncher.launch("image/*"));
        return view;
    }

    private void upscaleImage(Uri uri) {
        // The callbacks below run after the network replies, possibly once the fragment has left
        // its activity, so they use this context captured now instead of calling getContext()
        // again.
        Context appContext = getContext().getApplicationContext();
        Bitmap bitmap;
        try {
            // A failed decode returns before the loading state is touched, so nothing needs
            // undoing.
            bitmap = MediaStore.Images.Media.getBitmap(getContext().getContentResolver(), uri);
        } catch (IOException e) {
            Toast.makeText(appContext, "Failed to upload, please try again", Toast.LENGTH_SHORT).show();
            return;
        }

        Strings.isLoading = true;
        final Dialog dialog = dialogs.loadingDialog();
        dialog.show();
        // One handler serves all three failure paths: an upload error, an upload reply without
        // file_name, and a failed super resolution request.
        Runnable onFailed = () -> {
            Strings.isLoading = false;
            dialog.dismiss();
            Toast.makeText(appContext, "Failed to upload, please try again", Toast.LENGTH_SHORT).show();
        };

        FileUploadRequest uploadRequest = new FileUploadRequest(Request.Method.POST, Config.FILE_HOST + "/api/v1/file-upload.php",
                response -> {
                    try {
                        // For a reply {"file_name":"a.png"} the image URL is FILE_HOST +
                        // "/api/v1/images/a.png", and that address is what the upscaler receives.
                        String url = Config.FILE_HOST + "/api/v1/images/"
                                + new JSONObject(new String(response.data)).getString("file_name");
                        JSONObject body = new JSONObject()
                                .put("key", Config.API_KEY)
                                .put("url", url)
                                .put("scale", 2);
                        // Only the first URL of the returned array is shown, and success clears
                        // the loading state before the viewer opens.
                        NewImageGenerator.requestImage(appContext, "/api/v3/super_resolution", body, output -> {
                            Strings.isLoading = false;
                            dialog.dismiss();
                            showImage(output.getString(0));
                        }, onFailed);
                    } catch (JSONException e) {
                        onFailed.run();
                    }
                },
                error -> onFailed.run()) {
            @Override
            protected Map<String, DataPart> getByteData() {
                Map<String, DataPart> params = new HashMap<>();
                // This runs when Volley builds the body, so the PNG is encoded at that point. The
                // part name is image, and the file name is the current time in milliseconds plus
                // .png.
                params.put("image", new DataPart(System.currentTimeMillis() + ".png", getFileDataFromBitmap(bitmap)));
                return params;
            }
        };
        // Each upload gets a new request queue on the application context.
        Volley.newRequestQueue(appContext).add(uploadRequest);
    }

    private byte[] getFileDataFromBitmap(Bitmap bitmap) {
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        // PNG is lossless and ignores the quality value 100, so the upload keeps every pixel of
        // the decoded image.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, byteArrayOutputStream);
        return byteArrayOutputStream.toByteArray();
    }

    private void showImage(String url) {
        Picasso.get().load(url).placeholder(R.drawable.loading_img).into(result_image);
        // The overlay opens at once, and the placeholder shows until Picasso finishes loading the
        // URL.
        image_viewer.setVisibility(View.VISIBLE);
        isImageShowing = true;
    }

    public void closeImageViewer() {
        image_viewer.setVisibility(View.GONE);
        isImageShowing = false;
    }

    @Override
    public void onDestroy() {
        // Static, so it is reset for the next view, whose viewer starts hidden
        isImageShowing = false;
        super.onDestroy();
    }
}
