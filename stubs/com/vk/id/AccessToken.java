// Stand-in for VK ID (com.vk.id:vkid), which no registry here serves: the called members only, no VK sign-in.
package com.vk.id;

public class AccessToken {
    public static class UserData {
        private final String firstName;
        private final String lastName;
        private final String email;

        public UserData(String firstName, String lastName, String email) {
            this.firstName = firstName;
            this.lastName = lastName;
            this.email = email;
        }

        public String getFirstName() {
            return firstName;
        }

        public String getLastName() {
            return lastName;
        }

        public String getEmail() {
            return email;
        }
    }

    private final String token;
    private final long userID;
    private final UserData userData;

    public AccessToken(String token, long userID, UserData userData) {
        this.token = token;
        this.userID = userID;
        this.userData = userData;
    }

    public String getToken() {
        return token;
    }

    public long getUserID() {
        return userID;
    }

    public UserData getUserData() {
        return userData;
    }
}
