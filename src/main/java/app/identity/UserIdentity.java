/*
 * Mutable holder for a user's id, login email, phone number and device id. Only the user id is set
 * by the constructor, so the other fields start null and the has-checks report false until they
 * are set.
 */
package app.identity;

public final class UserIdentity {
    public String loginEmail;
    public String phoneNumber;
    public String deviceId;
    public String userId;
    public UserIdentity(String userId) {
        this.userId = userId;
    }
    public String getPhoneNumber() {
       return phoneNumber;
    }
    public void setPhoneNumber(String number) {
        phoneNumber = number;
    }
    public String getLoginEmail() {
        return loginEmail;
    }
    public void setLoginEmail(String email) {
        this.loginEmail = email;
    }
    public String getDeviceId() {
        return deviceId;
    }
    public void setDeviceId(String deviceId){
        this.deviceId = deviceId;
    }
    public String getUserId() {
        return userId;
    }
    public void setUserId(String userId) {
        this.userId = userId;
    }
    public boolean hasPhoneNumber() {
        return getPhoneNumber() != null;
    }
    public boolean hasLoginEmail() {
        return getLoginEmail() != null;
    }
}
