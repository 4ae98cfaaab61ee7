/*
 * One patient in the carer's list, as userList.php returns it.
 */
package com.bellelor.sape;

public class ModelUsers {
    /**
     * Every field is a String left null until its setter runs, and package-private, so code in the
     * same package can read or write it without the accessors. getUsernote is what the dashboard
     * tests compare with a note just saved for a patient.
     */
    String useremail, username, usercreated, usertype, communityDetails, userid, userpic, usernote, usergender;

    public String getUseremail() { return useremail; }
    public void setUseremail(String useremail) { this.useremail = useremail; }
    public String getUsername() { return username; }
    public void setUsername(String username) { this.username = username; }
    public void setUsercreated(String usercreated) { this.usercreated = usercreated; }
    public String getUsertype() { return usertype; }
    public void setUsertype(String usertype) { this.usertype = usertype; }
    public String getCommunityDetails() { return communityDetails; }
    public void setCommunityDetails(String communityDetails) { this.communityDetails = communityDetails; }
    public String getUserid() { return userid; }
    public void setUserid(String userid) { this.userid = userid; }
    public String getUserpic() { return userpic; }
    public void setUserpic(String userpic) { this.userpic = userpic; }
    public String getUsernote() { return usernote; }
    public void setUsernote(String usernote) { this.usernote = usernote; }
    public String getUsergender() { return usergender; }
    public void setUsergender(String usergender) { this.usergender = usergender; }
}
