/*
 * Stand-in for the Facebook SDK's Sharer. The real share dialog needs the Facebook app or its
 * servers, which can't be had here; only its Result type is used.
 */
package com.facebook.share;

public interface Sharer {

    final class Result {
        private final String postId;

        public Result(String postId) {
            this.postId = postId;
        }

        public String getPostId() {
            return postId;
        }
    }
}
