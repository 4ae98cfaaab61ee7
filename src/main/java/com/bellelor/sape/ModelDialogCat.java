/*
 * One picture phrase in the therapy keyboard's lists: its picture and its text.
 */
package com.bellelor.sape;

public class ModelDialogCat {
    int image;
    String name;

    public int getImage() { return image; }
    public void setImage(int image) { this.image = image; }
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
}
