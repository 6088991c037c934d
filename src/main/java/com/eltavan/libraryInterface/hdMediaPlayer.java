/*
 * Wraps one Android MediaPlayer channel that plays a single asset file at a time. Each PlaySound
 * call releases the previous player and opens and prepares the asset synchronously. It then starts
 * playback and takes a new play ID from a counter shared by all instances, and the ID stays in
 * m_nPlayID until Reset clears it. Completion, StopSound and load failures all go through Reset,
 * which releases the player and returns the channel to idle (no player, play ID 0).
 */
package com.eltavan.libraryInterface;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.util.Log;

import java.io.IOException;

public class hdMediaPlayer implements MediaPlayer.OnCompletionListener {

    static final  String TAG = hdMediaPlayer.class.getSimpleName();

    private Context m_context;
    private MediaPlayer m_player;

    public int m_nPlayID = 0;
    public int m_nResID = 0;
    public String m_strID = null;

    public boolean m_bBGM = false;
    public boolean m_bLoop =false;
    public boolean m_bComplete = true;

    /**
     * The counter is shared across all instances and pre-incremented, so the first ID handed out
     * is 2. 0 is kept to mean no sound.
     */
    private static int m_nPlayIDSeq = 1;

    public hdMediaPlayer(Context context){

        m_context = context;

        Reset();
    }

    private synchronized  void LoadSoundFile(String strID)
    {
        if (strID == null)
            return;

        AssetFileDescriptor afd;

        // Releasing the old player first means that starting a new sound on a busy channel cuts
        // the old one off.
        Reset();

        m_player = new MediaPlayer();

        try {

            afd = m_context.getApplicationContext().getAssets().openFd(strID);

            m_player.setDataSource(afd.getFileDescriptor(),
                    afd.getStartOffset(), afd.getLength());

            afd.close();

            m_player.prepare();

        } catch (IOException ex) {

            Log.d(TAG, strID + " : Mediaplayer LoadFail!");

            // On failure the player is released and set to null, so the following PlaySound
            // returns 0.
            Reset();
        }
    }

    private synchronized int PlaySound(float fVolume, boolean bBGM, boolean bLoop) {

        if(m_player == null)
            return 0;

        m_bBGM = bBGM;
        m_bComplete = false;
        m_bLoop = bLoop;

        m_player.setOnCompletionListener(this);

        SetSoundVolume(fVolume);

        m_player.setLooping(bLoop);
        m_player.start();

        ++m_nPlayIDSeq;
        m_nPlayID = m_nPlayIDSeq;

        return m_nPlayIDSeq;
    }

    public synchronized int PlaySound(String strID, float fVolume, boolean bBGM, boolean bLoop)
    {
        LoadSoundFile(strID);

        // keep the ID only when a player was created
        if (m_player != null)
            m_strID = strID;

        return PlaySound(fVolume, bBGM, bLoop);
    }

    /**
     * A channel counts as busy only while it has a player, a nonzero play ID and no completion
     * yet. hdSoundPlayer treats false as a free channel.
     */
    public boolean IsPlaying()
    {
        if (m_player != null
                && m_nPlayID != 0
                && m_bComplete == false) {
            return true;
        }
        else
        {
            return false;
        }
    }

    public synchronized void StopSound()
    {
        if(m_player == null || m_nPlayID == 0)
            return;

        Reset();
    }

    public synchronized void PauseSound()
    {
        if(m_player == null || m_nPlayID == 0)
            return;

        if(m_player.isPlaying())
            m_player.pause();
    }

    public synchronized void ResumeSound()
    {
        if(m_player == null || m_nPlayID == 0)
            return;

        m_player.start();
    }

    public void SetSoundVolume(float fVolume)
    {
        if(m_player == null)
            return;

        m_player.setVolume(fVolume, fVolume);
    }

    /**
     * m_bBGM is not cleared, so an idle channel keeps its last BGM or effect classification for
     * the volume setters in hdSoundPlayer. Those setters have no effect here, because
     * SetSoundVolume returns when there is no player.
     */
    public void Reset()
    {
        if (m_player != null)
        {
            m_player.release();
            m_player = null;
        }

        m_strID = null;
        m_nResID = 0;
        m_nPlayID = 0;
        m_bLoop = false;
        m_bComplete = true;
    }

    @Override
    public void onCompletion(MediaPlayer mp) {

        // Only BGM completions are reported to native code, and the play ID is read before Reset
        // zeroes it.
        if (m_bBGM == true)
            hdNativeInterface.OnPlaySoundComplete(m_nPlayID);

        Reset();
    }
}
