/*
 * Mutable holder pairing an image URL with a prompt string, both set through the constructor and
 * replaceable through setters.
 */
package com.lorririx.aiart.models;

public class HistoryModel {
    String imgUrl;
    String prompt;

    public String getImgUrl() {
        return imgUrl;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    public String getPrompt() {
        return prompt;
    }

    public void setPrompt(String prompt) {
        this.prompt = prompt;
    }

    public HistoryModel(String imgUrl, String prompt) {
        this.imgUrl = imgUrl;
        this.prompt = prompt;
    }

}
