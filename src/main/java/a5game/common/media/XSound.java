/*
 * Plays short sound effects through one shared Android SoundPool, loading each sound from a
 * resource id or an asset path. The pool is static and created lazily by whichever constructor
 * runs first, and every XSound remembers the pool it was loaded into. The static release() drops
 * that pool, so every existing sound then reports closed and its play calls do nothing. A sound
 * constructed after release() creates and loads into a fresh pool.
 */
package a5game.common.media;

import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.SoundPool;

import com.zalsavel.common.Tool;

//声音
public class XSound
{
    /**
     * Sample id returned by SoundPool.load; it only means something inside loadedPool.
     */
    private int soundID;
    private static SoundPool pool = null;
    // The pool this sound was loaded into; once release() drops it, the sound counts as closed.
    private SoundPool loadedPool;
    /**
     * Set only by close(); isClosed() also turns true when the shared pool has been replaced.
     */
    private boolean bClosed;

    public XSound(int resource_id)
    {
    	initSoundPool();
        soundID = pool.load(Tool.getActivity(), resource_id, 1);
        loadedPool = pool;
        bClosed = false;
    }
    
    public XSound(String fileStr)
    {
    	// If opening or loading the asset throws, loadedPool stays null while the shared pool
    	// exists, so isClosed() reports true and play is skipped.
    	try{
    		initSoundPool();//初始化
    		AssetFileDescriptor fd = Tool.getAssets().openFd(fileStr);
    		soundID = pool.load(fd.getFileDescriptor(),fd.getStartOffset(),fd.getLength(), 1);
    		loadedPool = pool;
    		bClosed = false;
    		fd.close();
    	}catch(Exception e){
    		e.printStackTrace();
    	}
    }
    
    private static void initSoundPool()
    {
        // At most 10 streams play at once, on the music stream, with sample-rate quality 0.
        if(pool == null)
            pool = new SoundPool(10, AudioManager.STREAM_MUSIC, 0);
    }
    
    public static void release()
    {
        if(pool != null)
        {
            // Every XSound still holding the old pool now fails the loadedPool check in
            // isClosed().
            pool.release();
            pool = null;
        }
    }
    
    //播放一次
    public void play()
    {
    	if(!isClosed()) {
    		// Full volume on both channels, priority 0, no extra loops (plays once) and rate 1
    		// (normal speed).
    		pool.play(soundID, 1, 1, 0, 0, 1);
    	}
    }
    
    public void play(float leftVolume, float rightVolume)
    {
    	if(!isClosed()) {
    		pool.play(soundID, leftVolume, rightVolume, 0, 0, 1);
    	}
    }
    
    //指定优先级播放一次
    public void play(int priority)
    {
    	if(!isClosed()) {
    		pool.play(soundID, 1, 1, priority, 0, 1);
    	}
    }
    
    //指定优先级和循环次数播放
    public void play(int priority, int loop)
    {
    	if(!isClosed()) {
    		// Under SoundPool rules, loop n plays n+1 times in total, and -1 loops until stopped.
    		pool.play(soundID, 1, 1, priority, loop, 1);
    	}
    }
    
    //指定优先级、循环次数和播放速率
    public void play(int priority, int loop, float rate)
    {
    	if(!isClosed()) {
    		pool.play(soundID, 1, 1, priority, loop, rate);
    	}
    }

    //unload and close this sound
    public void close()
    {
    	if(!isClosed()) {
    		// Unload only from the pool the sound still lives in; the flag is set either way, so a
    		// second close() does nothing.
    		pool.unload(soundID);
    	}
    	bClosed = true;
    }
    
    public boolean isClosed()
    {
    	// Example: sound loaded into pool A, then release() and a new XSound creates pool B;
    	// loadedPool A != B, so this returns true.
    	return bClosed || loadedPool != pool;
    }
}
