/*
 * Carries the tags and notes for one item instance, identified by its instance id string, as three
 * plain string fields with getters and setters.
 */
package com.zenlenia.destinyinventorymanager.dataModels;

public class TagsAndNotesInfo
{
    private String mInstanceId;
    private String mTags;
    private String mNotes;

    /**
     * Constructor method
     */
    public TagsAndNotesInfo(String instanceId, String tags, String notes)
    {
        // Stores the values as given, and null is accepted for any of them.
        mInstanceId = instanceId;
        mTags = tags;
        mNotes = notes;
    }

    public String getInstanceId()
    {
        return mInstanceId;
    }

    public void setInstanceId(String instanceId)
    {
        mInstanceId = instanceId;
    }

    public String getTags()
    {
        return mTags;
    }

    public void setTags(String tags)
    {
        mTags = tags;
    }

    public String getNotes()
    {
        return mNotes;
    }

    public void setNotes(String notes)
    {
        mNotes = notes;
    }
}
