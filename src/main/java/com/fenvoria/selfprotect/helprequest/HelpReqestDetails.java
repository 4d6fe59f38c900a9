/*
 * Holds one help request as read from the database: string fields for position, timestamp, user id
 * and status, plus the node key it was stored under. The no-argument constructor and getter/setter
 * pairs let Firebase's getValue fill an instance by property name. The parent key is set
 * afterwards by the caller from the snapshot's key.
 */
package com.fenvoria.selfprotect.helprequest;

public class HelpReqestDetails {

    /**
     * Null when the stored node has no status; the adapter checks for this before styling the
     * label.
     */
    private String request_status;
    /**
     * Taken from the child key by UsersHelpRequestListActivity, so that a delete can address the
     * node.
     */
    private String helpReqestParentKey;

    /**
     * Firebase's getValue needs this constructor; it creates the object with it and then fills the
     * fields through the setters.
     */
    public HelpReqestDetails() {

    }

    public HelpReqestDetails(String latitude, String longitude, String request_timestamp, String userId,String request_status) {
        this.latitude = latitude;
        this.longitude = longitude;
        this.request_timestamp = request_timestamp;
        this.userId = userId;
        this.request_status = request_status;
    }

    private String latitude;
    private String longitude;
    /**
     * Unix time in whole seconds as a decimal string, as HelpRequest writes it; the adapter
     * multiplies it by 1000 for display.
     */
    private String request_timestamp;
    private String userId;

    public String getLatitude() {
        return latitude;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public String getLongitude() {
        return longitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    public String getRequest_timestamp() {
        return request_timestamp;
    }

    public void setRequest_timestamp(String request_timestamp) {
        this.request_timestamp = request_timestamp;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getRequest_status() {
        return request_status;
    }

    public void setRequest_status(String request_status) {
        this.request_status = request_status;
    }

    public void setRequestParentKey(String parentKey){
        this.helpReqestParentKey=parentKey;
    }
    public String getRequestParentKey(){
        return helpReqestParentKey;
    }
}
