/*
 * Singleton that routes sound requests either to a fixed set of hdMediaPlayer channels or to one
 * shared hdSoundPool. Looping or BGM requests take a free MediaPlayer channel and get a play ID,
 * which later stop, pause and resume calls find by scanning the channels. Other sounds go to
 * SoundPool, load on first use and return 0. AdjustSoundVolume combines the separate BGM and
 * effect volumes and enable flags into the volume handed to each player, and changing either one
 * reapplies it to the matching channels. The AudioManager is used only for ringer and music-stream
 * queries and adjustments.
 */
package com.eltavan.libraryInterface;

import android.content.Context;
import android.media.AudioManager;
import android.util.Log;

public class hdSoundPlayer {

    static final  String TAG = hdSoundPlayer.class.getSimpleName();

    // 최대 플레이 채널(게임 특성에 맞춰서 적절하게 조절해줄것)
    public static final int MediaPlayer_ChannelCount = 4;
    public static final int SoundPool_LimitLoadSize = 1024000;

    private Context m_context = null;

    // 볼륨 관련
    private float m_fBGMVolume = 1.0f;
    private boolean m_bBGMEnable = true;

    private float m_fEFMVolume = 1.0f;
    private boolean m_bEFMEnable = true;

    /**
     * One hdMediaPlayer per channel, filled in by Init from the constructor, so the channel loops
     * never see null entries.
     */
    private hdMediaPlayer[] m_hdMediaPlayer = new hdMediaPlayer[MediaPlayer_ChannelCount];

    private hdSoundPool m_hdSoundPool = null;

    private AudioManager m_audioManager;

    protected hdSoundPlayer(Context context) {

        m_context = context;

        m_audioManager = (AudioManager)m_context.getSystemService(Context.AUDIO_SERVICE);

        Init();
    }

    private static hdSoundPlayer m_instance = null;

    /**
     * Only the first call creates the instance. Later calls return it and ignore their context.
     */
    public static hdSoundPlayer CreateInstance(Context context)
    {
        if(m_instance == null) {
            m_instance = new hdSoundPlayer(context);
        }

        return m_instance;
    }

    /**
     * A paused channel keeps its play ID and still counts as busy for channel selection, so it is
     * not reused until it is stopped or resumed to completion.
     */
    public void OnGamePause()
    {
        for(int i=0; i < MediaPlayer_ChannelCount; ++i)
        {
            m_hdMediaPlayer[i].PauseSound();
        }
    }

    public static hdSoundPlayer GetInstance() {return m_instance;}

    private void Init()
    {
        m_hdSoundPool = new hdSoundPool(m_context);

        for (int i=0; i<MediaPlayer_ChannelCount; ++i)
            m_hdMediaPlayer[i] = new hdMediaPlayer(m_context);
    }

    public void LoadSoundFile(String strID, boolean bSavePath)
    {
        m_hdSoundPool.LoadSoundFile(strID);
    }

    public void SetBGMEnable(boolean bEnable)
    {
        m_bBGMEnable = bEnable;

        SetBGMVolume(m_fBGMVolume);
    }

    public void SetEFMEnable(boolean bEnable)
    {
        m_bEFMEnable = bEnable;

        SetEFMVolume(m_fEFMVolume);
    }

    /**
     * bCompress works as the loop flag: it is passed to the channel as bLoop, and together with
     * bBGM it decides that MediaPlayer is used. For example, a BGM request with bUniq set returns
     * 0 if a busy channel already holds the same path.
     */
    public int PlaySoundFromFilePath(String strID, boolean bBGM, boolean bUniq, boolean bCompress)
    {
        // 같은 ID를 가진 사운드가 플레이 되고 있는가를 검사하는 부분
        if (bCompress == true || bBGM == true) {

            if (bUniq == true) {
                for (int i = 0; i < MediaPlayer_ChannelCount; ++i) {
                    if (strID.equals(m_hdMediaPlayer[i].m_strID)) {
                        if (m_hdMediaPlayer[i].IsPlaying() == true) {

                            return 0;
                        }
                    }
                }
            }

            // 미디어 플레이어를 사용해야 하는 대상.
            for (int i = 0; i < MediaPlayer_ChannelCount; ++i) {

                // The first idle channel is used. If its PlaySound throws, the next idle channel
                // is tried, and when every channel is busy the request falls through and returns 0
                // without playing.
                if (m_hdMediaPlayer[i].IsPlaying() == false) {
                    try {
                        return m_hdMediaPlayer[i].PlaySound(strID, AdjustSoundVolume(bBGM), bBGM, bCompress);
                    } catch (Exception ex) {

                        Log.d(TAG, strID + " : MediaPlayer Play Failed");
                    }
                }
            }
        }
        else
        {
            //// 사운드풀 사용.

            if(m_hdSoundPool.IsLoadedResource(strID) == false)
                LoadSoundFile(strID, true);

            // The second check passes once the asset was opened and its load queued. A missing
            // asset never gets a map key, so the sound is skipped.
            if(m_hdSoundPool.IsLoadedResource(strID) == true)
            {
                try
                {
                    m_hdSoundPool.PlaySound(strID, AdjustSoundVolume(false));
                }catch (Exception ex)
                {
                    Log.d(TAG, strID + " : SoundPool Play Failed");
                }
            }
        }

        return 0;

    }

    /**
     * Only the first channel whose play ID matches is stopped. An ID of 0 matches an idle channel,
     * where StopSound returns without doing anything.
     */
    public void StopSound(int nID)
    {
        for(int i=0; i < MediaPlayer_ChannelCount; ++i)
        {
            if(m_hdMediaPlayer[i].m_nPlayID == nID)
            {
                m_hdMediaPlayer[i].StopSound();
                break;
            }
        }
    }

    public void StopAllSound()
    {
        for(int i=0; i < MediaPlayer_ChannelCount; ++i)
            m_hdMediaPlayer[i].StopSound();
    }

    public void PauseSound(int nID)
    {
        for(int i=0; i < MediaPlayer_ChannelCount; ++i)
        {
            if(m_hdMediaPlayer[i].m_nPlayID == nID)
            {
                m_hdMediaPlayer[i].PauseSound();
                break;
            }
        }
    }

    public void ResumeSound(int nID)
    {
        for(int i=0; i < MediaPlayer_ChannelCount; ++i)
        {
            if(m_hdMediaPlayer[i].m_nPlayID == nID)
            {
                m_hdMediaPlayer[i].ResumeSound();
                break;
            }
        }
    }

    public void SetBGMVolume(float fVolume)
    {
        m_fBGMVolume = fVolume;

        for(int i=0; i < MediaPlayer_ChannelCount; ++i)
        {
            if(m_hdMediaPlayer[i].m_bBGM)
                m_hdMediaPlayer[i].SetSoundVolume(AdjustSoundVolume(true));
        }
    }

    public void SetEFMVolume(float fVolume)
    {
        m_fEFMVolume = fVolume;
        for(int i=0; i < MediaPlayer_ChannelCount; ++i)
        {
            if(m_hdMediaPlayer[i].m_bBGM == false)
                m_hdMediaPlayer[i].SetSoundVolume(AdjustSoundVolume(false));
        }
    }

    /**
     * A disabled category always yields 0, whatever its stored volume. For example, BGM at 0.8
     * gives 0.0 while disabled, and re-enabling through SetBGMEnable reapplies 0.8.
     */
    public float AdjustSoundVolume(boolean bBGM)
    {
        if((bBGM == true && m_bBGMEnable == false) || (bBGM == false && m_bEFMEnable == false))
            return 0.0f;

        if(bBGM == true)
        {
            return m_fBGMVolume;
        }
        else
        {
            return m_fEFMVolume;
        }
    }

    /**
     * Silent and vibrate ringer modes count as silent. In normal mode the result depends only on
     * whether the music stream volume is 0.
     */
    public boolean IsSlientMode()
    {
        int nRingerMode = m_audioManager.getRingerMode();
        boolean isSilentMode =
                m_audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) == 0;

        if (nRingerMode == AudioManager.RINGER_MODE_SILENT || nRingerMode == AudioManager.RINGER_MODE_VIBRATE) {
            return true;
        } else {
            return isSilentMode;
        }
    }

    /**
     * The ratio is current over maximum music-stream volume, e.g. 5 / 15 ≈ 0.33.
     */
    public float GetAudioManagerVolumeRatio()
    {
        float curVolume = m_audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        float maxVolume = m_audioManager.getStreamMaxVolume( AudioManager.STREAM_MUSIC );

        return curVolume / maxVolume;
    }

    /**
     * Both methods change the system music-stream volume by one step and show the system volume
     * UI.
     */
    public void SetMediaVolumeUp()
    {
        m_audioManager.adjustStreamVolume( AudioManager.STREAM_MUSIC, AudioManager.ADJUST_RAISE, AudioManager.FLAG_SHOW_UI );
    }

    public void SetMediaVolumeDown()
    {
        m_audioManager.adjustStreamVolume( AudioManager.STREAM_MUSIC, AudioManager.ADJUST_LOWER, AudioManager.FLAG_SHOW_UI );
    }

    private int GetResourceID(String strID)
    {
        return 0;
    }
}
