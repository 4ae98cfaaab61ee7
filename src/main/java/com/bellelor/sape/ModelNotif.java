/*
 * One message in the carer's list, as send_reciveMessage.php returns it.
 */
package com.bellelor.sape;

/**
 * Plain holder in which every field is a String, set one at a time with no checks or conversion,
 * so any field not set stays null.
 */
public class ModelNotif {
    /**
     * lat and longi are kept as text, the form GoogleMapActivity takes in its "lat" and "long"
     * extras. It parses them with Double.parseDouble and treats an empty value as no location.
     */
    String username, msg, datetime, userimg, catimg, msgid, status, note, catname, catId, lat, longi, userId;

    public String getUsername() { return username; }
    public void setUsername(String username) { this.username = username; }
    public String getMsg() { return msg; }
    public void setMsg(String msg) { this.msg = msg; }
    public void setDatetime(String datetime) { this.datetime = datetime; }
    public String getUserimg() { return userimg; }
    public void setUserimg(String userimg) { this.userimg = userimg; }
    public String getCatimg() { return catimg; }
    public void setCatimg(String catimg) { this.catimg = catimg; }
    public String getMsgid() { return msgid; }
    public void setMsgid(String msgid) { this.msgid = msgid; }
    public String getStatus() { return status; }
    public void setStatus(String status) { this.status = status; }
    public String getNote() { return note; }
    public void setNote(String note) { this.note = note; }
    public String getCatname() { return catname; }
    public void setCatname(String catname) { this.catname = catname; }
    public String getCatId() { return catId; }
    public void setCatId(String catId) { this.catId = catId; }
    public String getLat() { return lat; }
    public void setLat(String lat) { this.lat = lat; }
    public String getLongi() { return longi; }
    public void setLongi(String longi) { this.longi = longi; }
    public String getUserId() { return userId; }
    public void setUserId(String userId) { this.userId = userId; }
}
