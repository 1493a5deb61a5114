/*
 * Holds one character's identity and display data: its id, its class, race and gender names, its
 * emblem and background image URLs, and two level values. All eight are strings set by the
 * constructor. There are no setters, so an instance changes only by being replaced.
 */
package com.zenlenia.destinyinventorymanager.characterAndItemDefinitionObjects;

public class CharacterInfoObject {

    private String mCharacterId;
    private String mClassName;
    private String mRaceName;
    private String mGenderName;
    private String mEmblemUrl;
    private String mBackgroundUrl;
    /**
     * Both levels are kept as text, and nothing here parses or checks them, so a caller converts
     * them when it needs numbers.
     */
    private String mLightLevel;
    private String mNormalLevel;

    public CharacterInfoObject(String characterId, String className, String raceName, String genderName,
                               String emblemUrl, String backgroundUrl, String lightLevel, String normalLevel) {
        this.mCharacterId = characterId;
        this.mClassName = className;
        this.mRaceName = raceName;
        this.mGenderName = genderName;
        this.mEmblemUrl = emblemUrl;
        this.mBackgroundUrl = backgroundUrl;
        this.mLightLevel = lightLevel;
        this.mNormalLevel = normalLevel;
    }

    public String getCharacterId() {
        return mCharacterId;
    }

    public String getClassName() {
        return mClassName;
    }

    public String getRaceName() {
        return mRaceName;
    }

    public String getGenderName() {
        return mGenderName;
    }

    public String getEmblemUrl() {
        return mEmblemUrl;
    }

    public String getBackgroundUrl() {
        return mBackgroundUrl;
    }

    public String getLightLevel() {
        return mLightLevel;
    }

    public String getNormalLevel() {
        return mNormalLevel;
    }
}
