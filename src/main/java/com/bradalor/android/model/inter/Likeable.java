package com.bradalor.android.model.inter;

/**
 * Something that takes likes. The type's name is the likeable_type the server expects.
 */
public interface Likeable {

    /**
     * Constant names go out as likeable_type, so renaming one changes what the server receives.
     */
    enum LikeableType {
        Node, Note, Tip
    }

    Long getLikeableId();

    LikeableType getLikeableType();

    Integer getLikesCount();

    void setLikesCount(Integer likesCount);

    Boolean getCurrentUserLike();

    void setCurrentUserLike(Boolean currentUserLike);
}
