// Stand-in for LikeButton's listener (com.like.OnLikeListener), not served by any registry here:
// told when a tap turns the LikeButton on (liked) or off (unLiked).
package com.like;

public interface OnLikeListener {

    void liked(LikeButton likeButton);

    void unLiked(LikeButton likeButton);
}
