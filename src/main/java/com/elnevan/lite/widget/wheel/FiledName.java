package com.elnevan.lite.widget.wheel;

/**
 * Where a wheel dialog finds its data in a JSON asset: the file, the key of the first-level list,
 * the keys of the second- and third-level lists inside an item, and the name key of each level.
 */
public class FiledName {
    public final String fileName;
    public final String rootKey;
    public final String secondListKey;
    public final String thirdListKey;
    public final String firstNameKey;
    public final String secondNameKey;
    public final String thirdNameKey;

    public FiledName(String fileName, String rootKey, String secondListKey, String thirdListKey,
                     String firstNameKey, String secondNameKey, String thirdNameKey) {
        this.fileName = fileName;
        this.rootKey = rootKey;
        this.secondListKey = secondListKey;
        this.thirdListKey = thirdListKey;
        this.firstNameKey = firstNameKey;
        this.secondNameKey = secondNameKey;
        this.thirdNameKey = thirdNameKey;
    }
}
