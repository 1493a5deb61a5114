/*
 * Records the state of one plug (hash, index, class type, and enabled, visible and active flags)
 * and defines value equality over all six fields, which NodeDefinition inherits.
 */
package com.zenlenia.destinyinventorymanager.dataModels;

import java.util.Objects;

public class PlugInfo {
    private long mPlugHash;
    private int mPlugIndex;
    private int mClassType;
    private boolean isEnabled;
    private boolean isVisible;
    private boolean isActive;

    public PlugInfo(long plugHash, int plugIndex, int classType, boolean enabled, boolean visible, boolean active)
    {
        mPlugHash = plugHash;
        mPlugIndex = plugIndex;
        mClassType = classType;
        isEnabled = enabled;
        isVisible = visible;
        isActive = active;
    }

    public long getPlugHash() {
        return mPlugHash;
    }

    public void setPlugHash(long mPlugHash) {
        this.mPlugHash = mPlugHash;
    }

    public int getPlugIndex() {
        return mPlugIndex;
    }

    public void setPlugIndex(int mPlugIndex) {
        this.mPlugIndex = mPlugIndex;
    }

    public int getClassType() {
        return mClassType;
    }

    public void setClassType(int mClassType) {
        this.mClassType = mClassType;
    }

    public boolean isEnabled() {
        return isEnabled;
    }

    public void setEnabled(boolean enabled) {
        isEnabled = enabled;
    }

    public boolean isVisible() {
        return isVisible;
    }

    public void setVisible(boolean visible) {
        isVisible = visible;
    }

    public boolean isActive() {
        return isActive;
    }

    public void setActive(boolean active) {
        isActive = active;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof PlugInfo)) return false;
        PlugInfo plugInfo = (PlugInfo) o;
        return getPlugHash() == plugInfo.getPlugHash() && getPlugIndex() == plugInfo.getPlugIndex() && getClassType() == plugInfo.getClassType() && isEnabled() == plugInfo.isEnabled() && isVisible() == plugInfo.isVisible() && isActive() == plugInfo.isActive();
    }

    @Override
    public int hashCode() {

        // Hashes the same six fields that equals compares, so equal objects always get equal
        // hashes. Every field has a setter, so changing one while the object sits in a HashSet or
        // serves as a HashMap key leaves it under its old hash and later lookups miss it.
        return Objects.hash(getPlugHash(), getPlugIndex(), getClassType(), isEnabled(), isVisible(), isActive());
    }
}
