/*
 * Declares private fields for a context, a credit count and the views of a multi-image generation
 * screen; nothing in the class assigns or reads them.
 */
package com.lorririx.aiart.classes;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.TextView;

import com.google.android.material.button.MaterialButton;

public class MultiImageGenerationClass {
    private Context context;
    private int userCredits;
    private MaterialButton generate_another;
    private FrameLayout generating_frame;
    private View view_multi;
    private TextView userPrompt;
    private TextView timeSpent;
    private GridView gridView;

}
