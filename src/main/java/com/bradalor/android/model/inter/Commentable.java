package com.bradalor.android.model.inter;

/**
 * Something that takes comments. The type's name is the commentable_type the server expects.
 */
public interface Commentable {

    enum CommentableType {
        Trip, Node, Note, Tip, Article;

        /**
         * The type of this name, or null for a missing or unknown name.
         */
        public static CommentableType getCommentType(String type) {
            for (CommentableType value : values()) {
                // The match is on the exact, case-sensitive constant name. A null type fails every
                // equals and falls through to null.
                if (value.toString().equals(type)) {
                    return value;
                }
            }
            return null;
        }
    }

    Long getCommentableId();

    CommentableType getCommentableType();

    Integer getCommentsCount();

    void setCommentsCount(Integer commentsCount);

    Boolean getCurrentUserComment();

    void setCurrentUserComment(Boolean currentUserComment);
}
