/*
 * generateImage puts the UI into its loading state and starts the job through requestImage.
 * requestImage posts the body and, while the server answers "processing", posts the fetch_result
 * URL again 1.5 s after each answer. A "success" answer reaches showResult, which appends the
 * output URLs to the shared Strings lists and history, rebuilds the pager, charges one credit and
 * tells the listener. An error answer, a network error or bad JSON reaches onFailed. The queue,
 * the current requests and the handler are static, so a new job replaces the requests that callers
 * can cancel.
 */
package com.lorririx.aiart.classes;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.LinearLayout;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.facebook.shimmer.ShimmerFrameLayout;
import com.lorririx.aiart.R;
import com.lorririx.aiart.activities.SingleImageViewer;
import com.lorririx.aiart.adapters.ShowImageViewpagerAdapter;
import com.lorririx.aiart.dialogs.Dialogs;
import com.lorririx.aiart.listener.HandleListener;
import com.lorririx.aiart.models.SliderItems;
import com.lorririx.aiart.prefs.Prefs;
import com.lorririx.aiart.strings.Config;
import com.lorririx.aiart.strings.Strings;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Collections;
import java.util.List;

/**
 * Runs one text to image job: posts the request, follows its fetch_result until the image is
 * ready, then shows it in the generating frame. ImageRemixer overrides the parts that differ.
 */
public class NewImageGenerator {

    /**
     * The first request of the running job and its latest fetch_result poll. Callers cancel both
     * to stop the job; a poll waiting for its delay then stops too.
     */
    public static JsonObjectRequest request, request2;
    /**
     * Shared by the first request and every poll, so polls need no context.
     */
    public static RequestQueue queue;

    // Wait between two fetch_result polls while the job is processing
    private static final int POLL_DELAY_MS = 1500;
    /**
     * Bound to the main looper, so poll delays and the posting of polls run on the UI thread.
     */
    private static final Handler handler = new Handler(Looper.getMainLooper());

    String finalPrompt, editTextValue, height, width, MODEL;
    float cfg_guidance;
    ViewPager2 viewPager2;
    Context context;
    ShimmerFrameLayout shimmerFrameLayout;
    CountDownTimer cTimer;
    CardView view;
    View fragmentView;
    int seedValue;
    Prefs prefs;

    /**
     * The context must be the Activity showing the generating frame; fragmentView holds the
     * save_btn and prompt_btn of the result pager.
     */
    public NewImageGenerator(String finalPrompt, String editTextValue, String height, String width, String MODEL,
                             String PROMPT_FOR_SIZES, String style, String style_after_prompt, float cfg_guidance,
                             ViewPager2 viewPager2, Context context, ShimmerFrameLayout shimmerFrameLayout,
                             CountDownTimer cTimer, CardView generate_again, CardView view,
                             RecyclerView collection_recycler, LinearLayout viewPager_container, View fragmentView,
                             int seedValue) {
        this.finalPrompt = finalPrompt;
        this.editTextValue = editTextValue;
        this.height = height;
        this.width = width;
        this.MODEL = MODEL;
        this.cfg_guidance = cfg_guidance;
        this.viewPager2 = viewPager2;
        this.context = context;
        this.shimmerFrameLayout = shimmerFrameLayout;
        this.cTimer = cTimer;
        this.view = view;
        this.fragmentView = fragmentView;
        this.seedValue = seedValue;
        prefs = new Prefs(context);
    }

    public void generateImage() {
        // isLoading and timeInSec are global; the count restarts at 0 before cTimer starts.
        Strings.isLoading = true;
        Strings.timeInSec = 0;
        listener().onLoading();
        setText("AI is generating \nyour image");
        shimmerFrameLayout.setVisibility(View.VISIBLE);
        shimmerFrameLayout.startShimmer();
        cTimer.start();

        try {
            // The method references bind this instance, so the static chain calls back into this
            // job's views and lists.
            requestImage(context, endpoint(), requestBody(), this::showResult, this::onFailed);
        } catch (JSONException e) {
            // No request was sent, so only the UI is unwound, as for a server error.
            onFailed();
        }
    }

    /**
     * Posts body to endpoint on Config.API_HOST and polls the answer's fetch_result until the job
     * reports success, then hands its output URLs to onResult. An error answer or a network
     * error runs onError. Callbacks run on the main thread.
     */
    public static void requestImage(Context context, String endpoint, JSONObject body,
                                    OnResultListener onResult, Runnable onError) {
        // The application context keeps the queue from holding on to a destroyed Activity.
        if (queue == null) {
            queue = Volley.newRequestQueue(context.getApplicationContext());
        }
        // A delivered response means request is still this job's request: replacing it always
        // comes with cancelling it, and cancelled requests deliver nothing.
        request = post(Config.API_HOST + endpoint, body,
                response -> onAnswer(request, null, response, onResult, onError), onError);
        queue.add(request);
    }

    /**
     * job is the chain's first request and is passed down every poll, so cancelling it stops this
     * chain even after request points to a newer job.
     */
    private static void onAnswer(JsonObjectRequest job, String fetchUrl, JSONObject response,
                                 OnResultListener onResult, Runnable onError) {
        try {
            // A missing status throws JSONException, which counts as an error.
            String status = response.getString("status");
            if (status.equals("success")) {
                // A JSONException from onResult, such as one from an empty output, is caught below
                // and runs onError.
                onResult.onResult(response.getJSONArray("output"));
            } else if (status.equals("processing")) {
                // The first answer has no fetchUrl to fall back to; a later answer without
                // fetch_result polls the same URL again.
                String url = response.optString("fetch_result", fetchUrl);
                // Each poll is sent 1.5 s after the previous answer arrives, so a job takes its
                // request times plus 1.5 s per processing answer.
                handler.postDelayed(() -> {
                    // Cancelling the job's first request stops the polling as well
                    if (!job.isCanceled()) {
                        // A poll's body carries only the API key.
                        request2 = post(url, new JSONObject(Collections.singletonMap("key", Config.API_KEY)),
                                answer -> onAnswer(job, url, answer, onResult, onError), onError);
                        // Overwritten by each poll, so it names the latest one.
                        queue.add(request2);
                    }
                }, POLL_DELAY_MS);
            } else {
                onError.run();
            }
        } catch (JSONException e) {
            onError.run();
        }
    }

    private static JsonObjectRequest post(String url, JSONObject body,
                                          Response.Listener<JSONObject> listener, Runnable onError) {
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, url, body, listener,
                error -> onError.run());
        // A two-minute timeout leaves room for slow answers; retries and backoff keep Volley's
        // defaults.
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(2 * 60000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        return jsonObjectRequest;
    }

    private void showResult(JSONArray output) throws JSONException {
        if (activityDestroyed()) {
            return;
        }
        List<SliderItems> generated = generatedList();
        for (int i = 0; i < output.length(); i++) {
            String url = output.getString(i);
            imageUrls().add(url);
            // generated.size() is the index this item is about to take in generated.
            SliderItems item = new SliderItems(url, generated.size(), editTextValue, false);
            generated.add(item);
            collectionList().add(item);
            // History stores editTextValue, not finalPrompt.
            prefs.saveHistory(url, editTextValue);
        }
        // An empty output makes getString(0) throw, so onError runs with nothing added.
        Strings.generatedImage = output.getString(0);

        // A new adapter over the whole list, so results from earlier jobs stay in the pager.
        viewPager2.setAdapter(new ShowImageViewpagerAdapter(generated, fragmentView.findViewById(R.id.prompt_btn),
                context, fragmentView.findViewById(R.id.save_btn), viewPager2));
        // Jumps without animation to the newest result, the last entry.
        viewPager2.setCurrentItem(generated.size() - 1, false);

        // The current page is read when tapped, so the viewer opens whichever result is shown
        // then.
        view.setOnClickListener(v -> {
            Intent intent = new Intent(context, SingleImageViewer.class);
            intent.putExtra("s", source());
            intent.putExtra("position", viewPager2.getCurrentItem());
            context.startActivity(intent);
            ((Activity) context).overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        });

        shimmerFrameLayout.stopShimmer();
        shimmerFrameLayout.setVisibility(View.GONE);
        cancelTimer();
        Strings.isLoading = false;
        setText("Your art is ready");

        // One credit per successful job; onFailed charges nothing.
        CreditFunctionClass.deductCredit(1, prefs, prefs.getUserLimit(), prefs.getUserId(),
                prefs.getUserName(), prefs.getUserEmail(), prefs.getDeviceId());
        prefs.setRatingDialog();
        if (prefs.showRatingDialog()) {
            new Dialogs(context, (Activity) context).showRatingDialog();
        }
        // Called last, after the credit and any rating dialog.
        listener().onSuccess();
    }

    private void onFailed() {
        if (activityDestroyed()) {
            return;
        }
        Strings.isLoading = false;
        // The shimmer is stopped but stays visible, and the headline is left as it was, before the
        // failure dialog opens.
        cancelTimer();
        shimmerFrameLayout.stopShimmer();
        listener().onError();
        new Dialogs(context, (Activity) context).failedToGenerateImage(failureTag());
    }

    /**
     * An answer that arrives after the Activity is destroyed only ends the loading state: its
     * onDestroy has charged the interrupted generation, and its window can show nothing.
     */
    private boolean activityDestroyed() {
        if (!((Activity) context).isDestroyed()) {
            return false;
        }
        // Cleared even though nothing is shown, since no later step of this job will clear it.
        Strings.isLoading = false;
        return true;
    }

    // What differs between text to image and the remix

    String endpoint() {
        // Appended to Config.API_HOST by requestImage.
        return "/api/v3/text2img";
    }

    /**
     * The floats are boxed so the JSON carries them as typed (0.7, not 0.699999988).
     */
    JSONObject requestBody() throws JSONException {
        // width and height go as strings, seed as an int and samples as 1, so each job asks for
        // one image.
        return new JSONObject()
                .put("key", Config.API_KEY)
                .put("prompt", finalPrompt)
                .put("negative_prompt", Strings.NEGATIVE_PROMPT)
                .put("model_id", MODEL)
                .put("width", width)
                .put("height", height)
                .put("guidance_scale", Float.valueOf(cfg_guidance))
                .put("seed", seedValue)
                .put("samples", 1);
    }

    /**
     * Static lists in Strings: results build up across jobs and nothing here clears them.
     */
    List<String> imageUrls() {
        return Strings.imgUrls;
    }

    List<SliderItems> generatedList() {
        return Strings.generatedImageModelList;
    }

    List<SliderItems> collectionList() {
        return Strings.collectionList;
    }

    HandleListener listener() {
        // Returns a new listener on every call, so onLoading, onSuccess and onError reach
        // different instances.
        return new SingleImageGenerationClass.GenerationListener(context);
    }

    /**
     * The "s" extra that tells SingleImageViewer which result list to show.
     */
    String source() {
        return "text";
    }

    String failureTag() {
        return "newImageGenerator";
    }

    void setText(String headline) {
        SingleImageGenerationClass.setText(headline);
    }

    void cancelTimer() {
        SingleImageGenerationClass.cancelTimer();
    }

    /**
     * Declares JSONException so showResult fits as a method reference; onAnswer turns that
     * exception into onError.
     */
    public interface OnResultListener {
        void onResult(JSONArray output) throws JSONException;
    }
}
