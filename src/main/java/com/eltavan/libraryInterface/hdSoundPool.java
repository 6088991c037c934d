/*
 * Keeps one SoundPool for short effects and maps asset paths or resource IDs to the sound IDs that
 * SoundPool returns from load. Loading fills a map entry, and playing looks the key up and does
 * nothing when it is absent. At most SoundPool_MaxStream sounds play at once.
 */
package com.eltavan.libraryInterface;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.AudioAttributes;
import android.media.SoundPool;

import java.io.IOException;
import java.util.HashMap;

public class hdSoundPool  {

    public static final int SoundPool_MaxStream = 10;

    private SoundPool m_soundPool;

    private HashMap<Integer, Integer> m_resMap; // key: resource ID, value: sound ID
    private HashMap<String, Integer> m_resStrKeyMap; // key: asset path, value: sound ID

    private Context m_context;

    public hdSoundPool(Context context)
    {
        m_context = context;

        Init();
    }

    public boolean IsLoadedResource(int nResID)
    {
        return m_resMap.get(nResID) != null;
    }

    public boolean IsLoadedResource(String strKey)
    {
        return m_resStrKeyMap.get(strKey) != null;
    }

    private void Init()
    {
        AudioAttributes attributes = new AudioAttributes.Builder()
                .setUsage(AudioAttributes.USAGE_GAME)
                .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                .build();

        m_soundPool = new SoundPool.Builder()
                .setMaxStreams(SoundPool_MaxStream)
                .setAudioAttributes(attributes)
                .build();

        m_resMap = new HashMap<Integer, Integer>();

        m_resStrKeyMap = new HashMap<String, Integer>();
    }

    /**
     * Resource ID 0 is ignored. Loading the same ID again queues another load, and the map keeps
     * only the newest sound ID.
     */
    public synchronized void LoadSoundFile(int nResID)
    {
        if(nResID == 0)
            return;

        Integer nID = m_soundPool.load(m_context, nResID, 1);
        m_resMap.put(nResID, nID);
    }

    public synchronized void LoadSoundFile(String strResID)
    {
        if(strResID == null)
            return;

        AssetFileDescriptor afd;

        try
        {
            // The map entry is written only after openFd and load succeed. An IOException
            // therefore leaves the path out of the map, and IsLoadedResource stays false for it.
            afd = m_context.getApplicationContext().getAssets().openFd(strResID);

            int nID = m_soundPool.load(afd, 1);

            afd.close();

            m_resStrKeyMap.put(strResID, nID);

        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
    }

    public synchronized void PlaySound(String strKey, float fVolume)
    {
        Integer nID = m_resStrKeyMap.get(strKey);

        if(nID == null)
            return;

        // Plays once (loop 0) at normal rate 1.0, with equal left and right volume and priority 0.
        m_soundPool.play(nID, fVolume, fVolume, 0, 0, 1.0f);
    }

    public synchronized void PlaySound(int nResID, float fVolume)
    {
        Integer nID = m_resMap.get(nResID);

        if(nID == null)
            return;

        m_soundPool.play(nID, fVolume, fVolume, 0, 0, 1.0f);
    }

}
