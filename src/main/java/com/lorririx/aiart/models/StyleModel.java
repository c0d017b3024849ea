/*
 * Describes one style by an image URL, a text, style, style_after and a negative prompt. Prefs
 * serializes lists of these with Gson using the field names as JSON keys, so renaming a field
 * drops its value from lists already saved.
 */
package com.lorririx.aiart.models;

public class StyleModel {
    String imageUrl;
    String text;
    String style_after;
    String style;
    String style_negative_prompt;

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getStyle_negative_prompt() {
        return style_negative_prompt;
    }

    public void setStyle_negative_prompt(String style_negative_prompt) {
        this.style_negative_prompt = style_negative_prompt;
    }

    public String getStyle() {
        return style;
    }

    public void setStyle(String style) {
        this.style = style;
    }

    public String getStyle_after() {
        return style_after;
    }

    public void setStyle_after(String style_after) {
        this.style_after = style_after;
    }

    /**
     * The constructor takes style before style_after, unlike the field order, so positional
     * arguments must follow this parameter order.
     */
    public StyleModel(String imageUrl, String text, String style, String style_after, String style_negative_prompt) {
        this.imageUrl = imageUrl;
        this.text = text;
        this.style_after = style_after;
        this.style = style;
        this.style_negative_prompt = style_negative_prompt;
    }
}
