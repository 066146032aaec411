/*
 * Declares text checks, name writes for groups and channels, name-availability lookups and an
 * encrypt call; LocalDataStore implements it.
 */
package com.mm.android.direct.gdmssphone.data;

public interface DataStore {

    // 去除标点符号
    public String stripPunctuation(String content);

    public void saveMessage(String content, int channelId);

    public void updateSetting(String newName, int originChannelId, int channelId);

    public void updateMessage(String oldName, String newName);

    public boolean hasChannel(int channelId, String name);

    public boolean isValidInput(String content);

    public boolean hasMessage(String content);

    public boolean isNameAvailable(String uuid);

    /**
     * Declared to throw Exception, so callers must catch or declare it.
     */
    public String encrypt(String content) throws Exception;

}
