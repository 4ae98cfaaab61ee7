/*
 * Plain holder for one category's name, id, image reference, message, subcategory and voice
 * message, all strings that stay null until set. The getters and setters do no checking, and the
 * fields are package-private, so code in this package can also read them directly.
 */
package com.bellelor.sape;

public class ModelCat {
    String catname,catid,imgcat,message,subcat,voicemessage;

    public String getVoicemessage() {
        return voicemessage;
    }

    public void setVoicemessage(String voicemessage) {
        this.voicemessage = voicemessage;
    }

    public String getSubcat() {
        return subcat;
    }

    public void setSubcat(String subcat) {
        this.subcat = subcat;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getCatname() {
        return catname;
    }

    public void setCatname(String catname) {
        this.catname = catname;
    }

    public String getCatid() {
        return catid;
    }

    public void setCatid(String catid) {
        this.catid = catid;
    }

    public String getImgcat() {
        return imgcat;
    }

    public void setImgcat(String imgcat) {
        this.imgcat = imgcat;
    }

}
