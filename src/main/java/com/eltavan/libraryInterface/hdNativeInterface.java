/*
 * Static entry points that turn integer flags and asset paths into calls on the hdSoundPlayer
 * singleton, plus declarations of native callbacks. InitializeLibrary must run first: it stores
 * the two paths and creates the singleton. Every other method does nothing, or returns 0, while
 * GetInstance() is null. Flags arrive as ints, where 1 means true and any other value means false.
 */
package com.eltavan.libraryInterface;

import android.content.Context;

public class hdNativeInterface
{
    private static final String TAG = "hdNativeInterface";

    public static String m_filePath;
    public static String m_resourcePath;

    private static native void SetFilePath(String filePath);
    private static native void SetResourcePath(String resourcePath);
    public static native void OnLibraryInitialized();
    /**
     * Calls back into native code with the play ID when a BGM channel finishes.
     */
    public static native void OnPlaySoundComplete(int nPlayID);

    private hdNativeInterface() {}

    public static void InitializeLibrary(Context context, String resourcePath, String filePath)
    {
        // Any exception from creating the sound player is swallowed. The singleton then stays
        // null, so later calls silently do nothing.
        try
        {
            m_resourcePath = resourcePath;
            m_filePath = filePath;

            hdSoundPlayer.CreateInstance(context);
        }
        catch (Exception e)
        {
        }
    }

    public static void LoadSoundFileFromRes(String strID)
    {
        if(hdSoundPlayer.GetInstance() != null)
            hdSoundPlayer.GetInstance().LoadSoundFile(strID, false);
    }

    public static void LoadSoundFileFromFilePath(String strID)
    {
        if(hdSoundPlayer.GetInstance() != null)
        {
            // The extension is replaced with ".ogg", or added when there is none: "sfx/hit.wav"
            // and "sfx/hit" become "sfx/hit.ogg", and "a.b.wav" becomes "a.b.ogg".
            String changedStrID = strID.replaceFirst("\\.[^./]*$", "") + ".ogg";
            hdSoundPlayer.GetInstance().LoadSoundFile(changedStrID, true);
        }
    }

    public static void SetBGMEnable(int nEnable)
    {
        if(hdSoundPlayer.GetInstance() != null)
            hdSoundPlayer.GetInstance().SetBGMEnable(nEnable == 1);
    }

    public static void SetEFMEnable(int nEnable)
    {
        if(hdSoundPlayer.GetInstance() != null)
            hdSoundPlayer.GetInstance().SetEFMEnable(nEnable == 1);
    }

    public static int PlaySoundFromRes(int nID, String strID, int bBGM, int bLoop, int bUniq)
    {
        int nPlayID = 0;

        if(hdSoundPlayer.GetInstance() == null)
            return nPlayID;
        else
            return 0;
    }

    public static int PlaySoundFromFilePath(String strID, int bBGM, int bLoop, int bUniq)
    {
        int nPlayID = 0;

        if(hdSoundPlayer.GetInstance() != null)
        {
            // This is the same extension rewrite as in LoadSoundFileFromFilePath. The rewritten
            // path is the key later used for the uniqueness check and the SoundPool lookup.
            String changedStrID = strID.replaceFirst("\\.[^./]*$", "") + ".ogg";
            // The argument order maps bLoop onto hdSoundPlayer's fourth parameter, bCompress. That
            // class passes it on as the MediaPlayer looping flag and also uses it to choose
            // MediaPlayer over SoundPool.
            nPlayID = hdSoundPlayer.GetInstance().PlaySoundFromFilePath(changedStrID, bBGM == 1, bUniq == 1, bLoop == 1);
        }

        // Returns the MediaPlayer play ID. It returns 0 when the sound went to SoundPool, was
        // rejected as a duplicate or found no free channel.
        return nPlayID;
    }

    public static void StopSound(int nPlayID)
    {
        if(hdSoundPlayer.GetInstance() != null)
            hdSoundPlayer.GetInstance().StopSound(nPlayID);
    }

    public static void StopAllSound()
    {
        if(hdSoundPlayer.GetInstance() != null)
            hdSoundPlayer.GetInstance().StopAllSound();
    }

    public static void PauseSound(int nPlayID)
    {
        if(hdSoundPlayer.GetInstance() != null)
            hdSoundPlayer.GetInstance().PauseSound(nPlayID);
    }

    public static void ResumeSound(int nPlayID)
    {
        if(hdSoundPlayer.GetInstance() != null)
            hdSoundPlayer.GetInstance().ResumeSound(nPlayID);
    }

    /**
     * Volumes are stored even while a category is disabled, and they take effect once it is
     * re-enabled.
     */
    public static void SetBGMVolume(float fVolume)
    {
        if(hdSoundPlayer.GetInstance() != null)
            hdSoundPlayer.GetInstance().SetBGMVolume(fVolume);
    }

    public static void SetEFMVolume(float fVolume)
    {
        if(hdSoundPlayer.GetInstance() != null)
            hdSoundPlayer.GetInstance().SetEFMVolume(fVolume);
    }
}
