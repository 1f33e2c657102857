// Stand-in for the Fog SDK's user-info parameter (io.fogcloud.sdk.fog.helper.UserInfoParam): the
// fields to change with Fog.setUserInfo; fields left null stay as they are.
package io.fogcloud.sdk.fog.helper;

public class UserInfoParam {
    public String nickname;
    public String gender;
    public String note;
    public String avatar;
}
