/*
 * One user-dictionary word with its shortcut and frequency, all as text. Its simple name matches
 * android.provider.UserDictionary, which BackupJobsTest imports in its place.
 */
package com.elvizo.vnstudio.models;

public class UserDictionary {

    private String word;
    private String shortcut;
    private String frequency;

    public String getWord() {
        return word;
    }

    public void setWord(String word) {
        this.word = word;
    }

    public String getShortcut() {
        return shortcut;
    }

    public void setShortcut(String shortcut) {
        this.shortcut = shortcut;
    }

    public String getFrequency() {
        return frequency;
    }

    public void setFrequency(String frequency) {
        this.frequency = frequency;
    }
}
