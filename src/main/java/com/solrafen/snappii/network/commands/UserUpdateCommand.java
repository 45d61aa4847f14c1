package com.solrafen.snappii.network.commands;

import com.solrafen.snappii.network.responses.UserLoginResponse;

public class UserUpdateCommand extends BaseApiRequest<UserLoginResponse> {

    private UserUpdateCommand(Builder builder) {
        super(builder, UserLoginResponse.class);
    }

    public static class Builder extends RequestBuilder<Builder> {

        public Builder(String url) {
            super(url, "userUpdate");
        }

        public UserUpdateCommand build() {
            return new UserUpdateCommand(this);
        }

        public Builder setNewEmail(String email) {
            return put("newEmail", email);
        }

        public Builder setNewName(String name) {
            return put("newName", name);
        }

        public Builder setNewPassword(String password) {
            return put("newPassword", password);
        }

        public Builder setOldPassword(String password) {
            return put("oldPassword", password);
        }

        public Builder setUserId(int userId) {
            return put("userId", userId);
        }
    }
}
