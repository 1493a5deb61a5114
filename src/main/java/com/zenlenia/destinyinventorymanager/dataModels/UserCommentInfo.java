/*
 * Describes one user comment as public fields that the Firebase Realtime Database client reads and
 * writes directly.
 */
package com.zenlenia.destinyinventorymanager.dataModels;

import com.google.firebase.database.IgnoreExtraProperties;

/**
 * Properties found in stored data but not declared here are skipped when the object is read back.
 */
@IgnoreExtraProperties
public class UserCommentInfo
{
    public String userName;
    public String userId;
    public String commentId;
    public String comment;
    public long date;
    public int r1;
    public int r2;
    public int communityScore;
    public boolean moderated;

    /**
     * Firebase calls this empty constructor before setting the fields when it reads stored data.
     */
    public UserCommentInfo()
    {

    }

    public UserCommentInfo(String username, String user_id, String comment_id, String comment, long date,
                           int r1, int r2, int communityScore, boolean moderated)
    {
        this.userName = username;
        this.userId = user_id;
        this.commentId = comment_id;
        this.comment = comment;
        this.date = date;
        this.r1 = r1;
        this.r2 = r2;
        this.communityScore = communityScore;
        this.moderated = moderated;
    }
}
