/*
 * Holds one history entry: an image source, a position, a prompt and a super-resolution flag.
 * Prefs stores lists of these as JSON with Gson, which by default names keys after these fields,
 * so renaming a field leaves previously saved entries without that value when read back.
 */
package com.lorririx.aiart.models;

public class SliderItems {
    private String image;
    private int position;
    private String prompt;
    private boolean isSuperResolution;

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }


    public SliderItems(String image, int position, String prompt, boolean isSuperResolution) {
        this.image = image;
        this.position = position;
        this.prompt = prompt;
        this.isSuperResolution = isSuperResolution;
    }

    public String getPrompt() {
        return prompt;
    }

    public void setPrompt(String prompt) {
        this.prompt = prompt;
    }

    public boolean isSuperResolution() {
        return isSuperResolution;
    }

    public void setIsSuperResolution(boolean superResolution) {
        isSuperResolution = superResolution;
    }
}
