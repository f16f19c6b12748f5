/*
 * Plays game audio and provides assorted platform hooks for native code. Sound effects are grouped
 * into named sets. asyncBuildSpData picks a cue table and flattens it into per-file entries. It
 * keeps samples that are already loaded and loads the rest on a background thread, whose progress
 * isDoneBuildSp reports and whose results seLoadCompleteListener records. PlaySound resolves cue
 * names to those samples and files the resulting stream ids under a caller-chosen handle. Music
 * uses six MediaPlayer slots, read from an offset and length inside an archive when
 * foxJniLib.RootFName is set. setContext must precede Initialise and any call that opens assets,
 * starts activities or builds views; the rest opens store pages, checks packages and network, and
 * shows overlays tracked through context.m_mgView.
 */
package com.fenrovio.fox;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.applifier.android.discovery.ApplifierView;
import com.applifier.android.discovery.ApplifierViewMode;
import com.applifier.android.discovery.IApplifierViewListener;
import com.calvotor.sdk.agent.SGAgent;

import java.io.File;
import java.io.FileDescriptor;
import java.io.RandomAccessFile;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class AudioHelper {
	/**
	 * Load record for one effect file, keyed by file name in g_sfxFile_SndIdList; several cues may
	 * share one record.
	 */
	private class sndFile_ID
	{
		/**
		 * 0 means usable, -1 means a SoundPool load was issued but not confirmed, and any other
		 * value is the failing status from onLoadComplete. A new record starts at 0, so
		 * player-played files, which are never put into the pool, still pass the check in
		 * playSynthInfoTbl.
		 */
		public int loadStates;
		/**
		 * SoundPool sample id. 0 or below means not loaded, or the load call failed.
		 */
		public int SoundID;
        /**
         * Set when the file is in the fixed list in asyncBuildSpData; such files are played
         * through the effect MediaPlayer slot instead of the pool.
         */
        public boolean	usePlayerSE;
		public String filename;
	}
	/**
	 * State of one MediaPlayer slot: the player, the cue it was opened for, loop points used by
	 * SndInnerUpdate, and the flags used by pause and resume.
	 */
	public class GSS_SCB_Info
	{
		public MediaPlayer player;
		public String cueName;
		/**
		 * Copied from the cue's first synth. MusicStart passes it to setLooping, and
		 * SndInnerUpdate also uses it to wrap playback between loopStart and loopEnd.
		 */
		public boolean loopFlag;
		public int loopStart;
		public int loopEnd;
		/**
		 * Last value given to MusicVolume; MusicSetDataSource resets it to 1.
		 */
		public float curVolume;
		/**
		 * 0 after a start or a new source, -1 after MusicPause or MusicStop. SndInnerUpdate counts
		 * only positive values upward and resets them at 99.
		 */
		public int	errRetry;
		/**
		 * True only for slots that SysLockPaused paused itself, so SysLockResumed restarts just
		 * those and not ones the game paused. GetMusicState reports such a slot as playing.
		 */
		public boolean syslockpause;
		
		public GSS_SCB_Info()
		{
			player = null;
			syslockpause = false;
		}
	}
	/**
	 * Six slots: indexes 0 to 4 are addressed by music id, and index SOUND_MUSICBGM_MAX (5) is
	 * used by playSynthInfoTbl for effects marked usePlayerSE.
	 */
	public GSS_SCB_Info [] m_ScbInfoArray;
	private static final String TAG = "AudioHelper";
	private static final boolean DBG_Audio = false;

	private FoxActivity_Core context;

	private static final int SOUND_MUSICBGM_MAX = 5;
	private static final int SOUND_MUSICSE_MAX = 1;
	/**
	 * 5 music slots plus 1 effect slot gives 6.
	 */
	private static final int SOUND_MUSIC_MAX = SOUND_MUSICBGM_MAX+SOUND_MUSICSE_MAX;
	/**
	 * Upper limit on streams the SoundPool plays at once; past it, SoundPool stops lower-priority
	 * streams.
	 */
	private static final int SOUND_SE_MAX  =16;

	private SoundPool Sounds;
	
	/**
	 * Cue name to effect cue for the current set. It is replaced by each asyncBuildSpData call
	 * that changes set.
	 */
	private HashMap<String,soundCueInfo> g_sfxList;
	/**
	 * File name to load record for every file reachable from g_sfxList, rebuilt with each set
	 * change.
	 */
	private HashMap<String,sndFile_ID> g_sfxFile_SndIdList;
	/**
	 * Music cue name to cue, filled once by Initialise and read by MusicSetDataSource and
	 * SndInnerUpdate.
	 */
	private HashMap<String,soundCueInfo> g_bgmList;
	
	/**
	 * Background thread loading the current set's samples. Null until the first set needs a load.
	 */
	private Thread buildSpThread;
	private boolean dbg_DisableSound	= false;
	/**
	 * Name last passed to asyncBuildSpData. It starts empty so the first call always builds.
	 */
	private String currentSp = "";

	public AudioHelper() {
        // All effects share one pool on the music stream.
        Sounds = new SoundPool(SOUND_SE_MAX,AudioManager.STREAM_MUSIC,0);
        if (Sounds == null ){
        	Log.e(TAG , "failed to create soundpool instance") ;
        }

        // Each slot object exists for the whole lifetime of the helper; only its player field is
        // created and released.
        m_ScbInfoArray = new GSS_SCB_Info[SOUND_MUSIC_MAX];
        for( int i=0;i<SOUND_MUSIC_MAX;++i )
        	m_ScbInfoArray[i] = new GSS_SCB_Info();

        g_sfxList	= new HashMap<String,soundCueInfo>();
        g_sfxFile_SndIdList = new HashMap<String,sndFile_ID>();

        // 32 effect handles; every seHandleId given to the handle methods indexes this array
        // directly, so it must be 0 to 31.
        m_inPlaySeList		= new inPlaySeInfo[32];
        for( int i=0;i<m_inPlaySeList.length;++i )
        {
        	m_inPlaySeList[i] = new inPlaySeInfo();
        }
    }
    /**
     * Loads the music cue table and builds the "default" effect set. No zone substring matches
     * "default", so the fallback table in asyncBuildSpData is used.
     */
    public void Initialise()
	{
		//get sound data

        g_bgmList	= AudioDataTbl.GetCueMap_S4EP2_SND_SNG();
		asyncBuildSpData("default");
	}



    /**
     * Releases the pool and every MediaPlayer slot when the object is collected.
     */
    @Override
    public void finalize() {
        if (Sounds != null) {
            Sounds.release();
            Sounds = null;
        }

    	int i;
        for(  i=0;i<SOUND_MUSIC_MAX;++i )
        {
        	if( m_ScbInfoArray[i].player != null )
            {
        		m_ScbInfoArray[i].player.release();
        		m_ScbInfoArray[i].player = null;
            }
        }
    }

    /**
     * Pauses every slot that is playing and marks it, then pauses all pool streams with autoPause.
     * SysLockResumed undoes exactly this.
     */
    public void SysLockPaused()
    {
    	for( int i=0;i<SOUND_MUSIC_MAX;++i )
        {
        	GSS_SCB_Info scb = m_ScbInfoArray[i];

        	if( scb.player!=null && scb.player.isPlaying() )
        	{
        		scb.player.pause();
        		scb.syslockpause = true;
        	}
        }
        
       	if( Sounds!=null )
       		Sounds.autoPause();
    }

    public void SysLockResumed()
    {
       	// Clears the mark on every slot, including those without a player, so a later resume does
       	// not restart a slot twice.
       	for( int i=0;i<SOUND_MUSIC_MAX;++i )
        {
        	GSS_SCB_Info scb = m_ScbInfoArray[i];

        	if( scb.player!=null )
        	{
        		if( scb.syslockpause )
        			scb.player.start();
        	}

        	scb.syslockpause = false;
        }
        

        if( Sounds!=null )
       		Sounds.autoResume();        
    }
    
    /**
     * Called repeatedly to emulate loop points. When a looping slot's position passes loopEnd, it
     * jumps back by the loop length plus 5 ms. Example: loopStart 2000, loopEnd 10000 and position
     * 10030 seek to 10030 - 8000 + 5 = 2035.
     */
    public void SndInnerUpdate()
    {
    	for( GSS_SCB_Info scb : m_ScbInfoArray )
        {
        	try {
	        	if( scb.loopFlag && scb.player!=null )
	            {
	            	if( scb.player.isPlaying() )
	            	{
	            		int curpos = scb.player.getCurrentPosition();
	            		if( curpos > scb.loopEnd )
	            			scb.player.seekTo(curpos -	(scb.loopEnd - scb.loopStart ) +5);

	            		// A playing slot clears its retry counter.
	            		scb.errRetry = 0;
	            	}
	            	else
	            	{
	            		if( scb.errRetry > 0 )
	            		{
	            			++scb.errRetry;
	            			if( scb.errRetry==99 )
	            			{
	            				scb.errRetry = 0;

	            				soundCueInfo sci = g_bgmList.get(scb.cueName);
	            				// An unknown cue ends the whole update, leaving later slots
	            				// unprocessed this round.
	            				if( sci==null )
	            					return;
	            			}
	            		}
	            	}
	            }
	        } catch (Exception e) {
	        	// Seek or state errors from one slot are logged and the loop moves on.
	        	Log.w(TAG,"fail to seek new pos"+ e.getMessage() );
			}
        }
    }

    /**
     * Walks a synth table depth first, adding one record per distinct leaf file name. Nested
     * tables are recursed into, and a name already present keeps its first record.
     */
    private void _AddsoundSynthInfoFileInfo(HashMap<String,sndFile_ID> out,soundSynthInfo [] scitbl)
	{
		for( soundSynthInfo sci : scitbl )
		{
			if( sci.subSynthArray==null )
			{
				if( !out.containsKey(sci.fileName) )
				{
					sndFile_ID t = new sndFile_ID();
					t.filename = sci.fileName;
					t.SoundID = 0;

					out.put(t.filename,t);
				}
			}
			else
				_AddsoundSynthInfoFileInfo(out,sci.subSynthArray);
		}
	}
	/**
	 * Switches the active effect set. A repeated name returns at once. Otherwise it waits for any
	 * running loader, picks a cue table by substring, rebuilds the file table while keeping
	 * samples that already loaded, and starts a loader thread only if some pool file still lacks a
	 * sample.
	 */
	public void asyncBuildSpData(String filename)
	{
		if( dbg_DisableSound )
			return;

		if( filename.equals(currentSp) )
			return;

		try
		{
			// Polls in 10 ms steps so the previous loader finishes before its table is swapped
			// out.
			while( buildSpThread!=null && buildSpThread.isAlive() )
				buildSpThread.join(10);
		}
		catch (InterruptedException e) 
		{
			Log.e(TAG,"too much se build");
		}

		currentSp = filename;

		// The substrings are tested in this order, so the first match wins. For example,
		// "EP1_SND_FX_zone2" selects the zone2 table, not the EP1 one.
		if( filename.indexOf("zone1")>=0)
		{
			g_sfxList	= AudioDataTbl.GetCueMap_S4EP2_SND_SE_Z1();
		}
		else if( filename.indexOf("zone2")>=0 )
		{
			g_sfxList	= AudioDataTbl.GetCueMap_S4EP2_SND_SE_Z2();
		}
		else if( filename.indexOf("zone3")>=0 )
		{
			g_sfxList	= AudioDataTbl.GetCueMap_S4EP2_SND_SE_Z3();
		}
		else if( filename.indexOf("zone4")>=0 )
		{
			g_sfxList	= AudioDataTbl.GetCueMap_S4EP2_SND_SE_Z4();
		}
		else if( filename.indexOf("zoneF")>=0 )
		{
			g_sfxList	= AudioDataTbl.GetCueMap_S4EP2_SND_SE_ZF();
		}
		else if( filename.indexOf("EP1_SND_FX")>=0 )
		{
			g_sfxList	= AudioDataTbl.GetCueMap_S4EP1_SND_SE();
		}
		else
		{
			g_sfxList	= AudioDataTbl.GetCueMap_S4EP2Default();
		}

		
		// The old table is kept so loaded samples can move to the new one and the others can be
		// unloaded.
		HashMap<String,sndFile_ID> oldfild_idtbl = g_sfxFile_SndIdList;
		g_sfxFile_SndIdList = new HashMap<String,sndFile_ID>();
		
		
		for( Map.Entry<String, soundCueInfo> entry : g_sfxList.entrySet() ) 
		{
			soundCueInfo sci = entry.getValue() ;
			
			_AddsoundSynthInfoFileInfo(g_sfxFile_SndIdList, sci.synthTbl);

            String en = entry.getKey();
            // Cues whose name starts with "Ring" get priority 3, below the default 5 set by the
            // soundCueInfo constructor. SoundPool treats higher numbers as higher priority when it
            // must stop streams.
            if( en.startsWith("Ring") )
            {
                sci.priority = 3;
            }
		}

		// Set before any load is issued so every completion reaches the listener.
		Sounds.setOnLoadCompleteListener( seLoadCompleteListener );

		for( Map.Entry<String, sndFile_ID> entry : oldfild_idtbl.entrySet() )
		{
			String key = entry.getKey() ;
			sndFile_ID si = entry.getValue();
			sndFile_ID siNew = g_sfxFile_SndIdList.get(key);
			// Only a confirmed sample that the new set still uses is carried over. Pending, failed
			// or unused ones are unloaded.
			if( si.loadStates==0 && siNew!=null )
			{
				siNew.SoundID = si.SoundID;
				siNew.loadStates = si.loadStates;
			}
			else
			{
				Sounds.unload(si.SoundID);
			}
			
		}

		// The old records are no longer referenced after this point.
		oldfild_idtbl.clear();

		boolean needDoLoad = false;
		for( Map.Entry<String, sndFile_ID> entry : g_sfxFile_SndIdList.entrySet() )
		{
			String key = entry.getKey();
			sndFile_ID si = entry.getValue();

            // these effects are played through a MediaPlayer instead of the SoundPool
            String[] useMusicList = {
                "S4EP2FX_146a_Worldmap1_44",
                "S4EP2FX_276_v1_1111",
                "S4EP2FX_070_S1B9_44",
                "S4EP2FX_008_S1BF_44",
                "S4EP2FX_181x_S3_D5",
                "S4EP2FX_376_v2_1202",
                "S4EP2FX_205_v1_1201_coop_spin_st",
                "S4EP2FX_292_v1_1202",
                "S4EP2FX_305_v5_1211",
                "S4EP2FX_374L_v2_1202",
                "S4EP2FX_111a_S2_8271_master_3dB_44"
            };

            // Reset on every rebuild, so the flag reflects only the list below.
            si.usePlayerSE = false;
            for( String tn : useMusicList )
            {
                if(tn.equals(key))
                {
                    si.usePlayerSE = true;
                    break;
                }
            }

			// One pool file without a sample is enough to need the loader thread.
			if( !si.usePlayerSE && si.SoundID<=0 )
			{
				needDoLoad	= true;
			}
		}
		
		if( needDoLoad )
		{
			// Opens the archive once, then issues one load per pending pool file. Each load passes
			// the same descriptor with that file's offset and length.
			buildSpThread = new Thread(new Runnable() {
				public void run() {
						FileDescriptor fd = null;
						RandomAccessFile RootRaf = null;

			    		AssetFileDescriptor afd = null;
			    		long	baseoffset = 0;

			    		try {
				    		// An absolute name is opened directly. Otherwise the name is an asset,
				    		// and its start offset inside the package is added to each entry's
				    		// offset. If RootFName is null, charAt throws, the exception is
				    		// caught, and the loop takes the path-based branch.
				    		if( foxJniLib.RootFName.charAt(0)=='/' )
				    		{
				    			RootRaf = new RandomAccessFile(foxJniLib.RootFName, "r");
				    			fd = RootRaf.getFD(); 
				    		}
				    		else
				    		{
				    	    	afd = context.getAssets().openFd(foxJniLib.RootFName);
				    	    	fd = afd.getFileDescriptor(); 
				    	    	baseoffset = afd.getStartOffset();
				    		}
						} catch (Exception e) {
						}
			    		
						for( Map.Entry<String, sndFile_ID> entry : g_sfxFile_SndIdList.entrySet() )
						{
							sndFile_ID sfi = entry.getValue();

	        				if(sfi.filename!=null && sfi.SoundID<=0 && !sfi.usePlayerSE )
							{
								// -1 marks the load as issued but not confirmed. It is set before
								// the load, so onLoadComplete, which may come at once, replaces it
								// with the load status, and only 0 lets playSynthInfoTbl use the file.
								sfi.loadStates = -1;
	        		    		// Archive entries live under SOUND/SFX/ with an .ogg extension.
	        		    		foxJniLib.LPK_FileInfo lfi;
	        		    		if(foxJniLib.RootFName!=null)
	        		    		{
	        		    			lfi = foxJniLib.GetLPKFileInfo("SOUND/SFX/"+sfi.filename+".ogg");
	        		    			// If the archive failed to open or the entry is absent,
	        		    			// SoundID stays at or below 0 and the warning below is logged.
	        		    			if( fd!=null && (lfi.length>0))
	        		    			{
	        		    				sfi.SoundID = Sounds.load(fd,lfi.offset + baseoffset , lfi.length, 1);
	        		        		}
	        		    		}
	        		        	else
	        		        	{
	        		        		// Without an archive, files are loaded by path under
	        		        		// foxJniLib.ResLoc.
	        		        		sfi.SoundID = Sounds.load((foxJniLib.ResLoc + "/SOUND/SFX/"+sfi.filename+".ogg"), 1);
	        		        	}
	        		        	
								if( sfi.SoundID<=0 )
								{
									Log.w(TAG,"Load sound "+ sfi.filename +" failed.");
								}
							}
						}
						

						// Both handles are closed after all loads are issued; close errors are
						// ignored.
						try {

				    		if( RootRaf!=null)
				    		{
				    			RootRaf.close();
				    		}

				    		if( afd!=null )
				    			afd.close();
				    		
						} catch (Exception e) {
						}
				}
			},"buildSpThread");

            buildSpThread.start();
		}
	}

	/**
	 * Has no body; music is opened per call by MusicSetDataSource.
	 */
	public void asyncBuildBgmData(String filename)
	{
	}
    public void buildBgmData(String filename)
    {

    }

    /**
     * Stores each completion status on the record whose SoundID matches sampleId in the current
     * table, which replaces the -1 set before the load.
     */
    private SoundPool.OnLoadCompleteListener seLoadCompleteListener = new SoundPool.OnLoadCompleteListener()
    {

		public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
			for( Map.Entry<String, sndFile_ID> entry : g_sfxFile_SndIdList.entrySet() ) 
        	{
        		sndFile_ID sfi = entry.getValue() ;
        		if( sfi.SoundID==sampleId )
        		{
        			sfi.loadStates = status;
        		}
        	}
			
			if( status!=0 )
				Log.e("SE" , "Load error for id"+ sampleId );

		}

    };

    /**
     * Returns 0 while the loader thread runs and 1 otherwise, including before any loader has been
     * started.
     */
    public synchronized int isDoneBuildSp()
    {
    	return (buildSpThread!=null && buildSpThread.isAlive())?0:1;
    }
    /**
     * Always 1, since music needs no build step.
     */
    public synchronized int isDoneBuildBgm()
    {
    	return 1;
    }
    
    /**
     * Stops every stream held by all 32 handles and empties them; the loaded samples stay in the
     * pool.
     */
    public void spReset()
    {
    	if( buildSpThread!=null && buildSpThread.isAlive() )
    		Log.w(TAG,"Reset SE while loading");

        for(  inPlaySeInfo i : m_inPlaySeList )
        {
        	if( i.streamId0>0 )
        		Sounds.stop(i.streamId0);            		
        	if( i.streamId1>0 )
        		Sounds.stop(i.streamId1);            		
        	
        	i.Clear();
        }    	
    }
    
    /**
     * Releases the players in all six slots, including the effect slot, without clearing cueName.
     */
    public void mpReset()
    {
    	for( int i=0;i<SOUND_MUSIC_MAX;++i )
        {
        	if( m_ScbInfoArray[i].player != null )
            {
        		m_ScbInfoArray[i].player.release();
        		m_ScbInfoArray[i].player = null;
            }
        }
    }
    /**
     * Releases one slot's player. musicID may be 0 to 5.
     */
    public void mpResetID(int musicID)
    {
        if( m_ScbInfoArray[musicID].player != null )
        {
            m_ScbInfoArray[musicID].player.release();
            m_ScbInfoArray[musicID].player = null;
        }
    }
    
    /**
     * Must run before Initialise, because the loader thread and the music methods open assets
     * through this context.
     */
    public void setContext(FoxActivity_Core context) {
        this.context = context;
    }
	private static AudioHelper instance = null;
	private static ApplifierView applifierView = null;

	/**
	 * Lazily creates the single shared helper on first use.
	 */
	public static AudioHelper getInstance() {
		if (instance == null) {
			instance = new AudioHelper();
		}
		return instance;
	}

	/**
	 * Pauses both pool streams held by the handle, if present. A slot value of 0 means unused.
	 */
	public void PauseSound(int  seHandleId)
	{
		inPlaySeInfo i = m_inPlaySeList[seHandleId];

		if(i.streamId0>0)
			Sounds.pause(i.streamId0);
		if(i.streamId1>0)
			Sounds.pause(i.streamId1);
	}
	
	public void ResumeSound(int  seHandleId)
	{
		inPlaySeInfo i = m_inPlaySeList[seHandleId];

		if(i.streamId0>0)
			Sounds.resume(i.streamId0);
		if(i.streamId1>0)
			Sounds.resume(i.streamId1);
	}

	/**
	 * Stops the handle's streams and frees its slots for the next PlaySound.
	 */
	public void StopSound(int  seHandleId)
	{
		inPlaySeInfo i = m_inPlaySeList[seHandleId];

		if(i.streamId0>0)
			Sounds.stop(i.streamId0);
		if(i.streamId1>0)
			Sounds.stop(i.streamId1);
		
		i.Clear();
	}
	
	/**
	 * Plays one synth and, recursively, its sub-synths, returning the handle ret unchanged. At a
	 * leaf, the file's sample id is cached into synth.SoundId the first time its record is loaded,
	 * so later plays skip the lookup. Player files go to the effect MediaPlayer slot instead. Each
	 * pool stream started is recorded under handle ret when ret is 0 or more.
	 */
	private int playSynthInfoTbl( soundSynthInfo synth ,float v,int priority,int ret ) 
	{

		if( synth.subSynthArray!=null )
		{
			for( soundSynthInfo subsynth : synth.subSynthArray )
			{
				ret = playSynthInfoTbl(subsynth, v, priority,ret);
			}
		}
		else
		{
			if( synth.SoundId==0 )
			{
				sndFile_ID	sfi = g_sfxFile_SndIdList.get(synth.fileName);
				if( sfi!=null && sfi.loadStates == 0 )
				{
					if( sfi.usePlayerSE )
					{
                        // Player-played effects produce no pool stream, so a handle cannot control
                        // them; only a log line is written.
                        if(ret >= 0)
                        {
                            Log.e(TAG, "BGM SE can't have SE Handle:"
                                    + synth.fileName);
                        }

						// Reuses the single effect slot, so starting another player effect
						// replaces the one playing.
						GSS_SCB_Info scb = m_ScbInfoArray[SOUND_MUSICBGM_MAX];
						if(scb!=null)
						{
	                        MusicSetDataSource(scb, "SOUND/SFX/" + sfi.filename + ".ogg");
							// Final volume is the synth volume times the caller's factor, for
							// example 0.8 * 0.5 = 0.4.
							MusicVolume(SOUND_MUSICBGM_MAX, synth.volume * v);
							MusicStart(SOUND_MUSICBGM_MAX);
						}

						if(synth.loopflag )
						{
							Log.w(TAG,"can't loop music type se!");
						}
					}
					else
						synth.SoundId = sfi.SoundID;
				}
			}
			if( synth.SoundId>0 )
			{
                // loop -1 repeats until stopped and 0 plays once; rate 1 is normal speed.
                int subret = Sounds.play(synth.SoundId, synth.volume * v, synth.volume * v, priority, synth.loopflag?-1:0, 1);
                if(ret >= 0)
                {
                    m_inPlaySeList[ret].AddNewStreamId(subret, synth.volume);
                }
			}
			
			return ret;
		}

		return ret;
	}
	/**
	 * One playable entry. A leaf names a file with its volume and loop points, and a non-null
	 * subSynthArray instead groups child entries played together.
	 */
	public final class soundSynthInfo {
		
		
		public soundSynthInfo(String fname, double vol, boolean LoopFlag,
				int LoopStart, int LoopEnd, soundSynthInfo subtbl[]) {
			fileName = fname;
			volume = (float)vol;
			loopflag = LoopFlag;
			loopStart = LoopStart;
			loopEnd = LoopEnd;
			subSynthArray = subtbl;
		}

		public String fileName;
		/**
		 * Pool sample id cached by playSynthInfoTbl; 0 until the file's record is usable.
		 */
		public int SoundId;
		public soundSynthInfo[] subSynthArray;
		public float volume;
		public boolean loopflag;
		public int loopStart;
		public int loopEnd;

	}
	
	/**
	 * A named cue: a synth table, a play mode, and a pool priority.
	 */
	public  final class soundCueInfo {
		public soundSynthInfo synthTbl[];
		/**
		 * 0 plays every entry of synthTbl; any other value plays only the first.
		 */
		public int synthType;
        public int priority;

		public soundCueInfo(int stype, soundSynthInfo tbl[]) {
			synthType = stype;
			synthTbl = tbl;
            priority = 5;
		}

	}
	
    /**
     * Up to two pool streams started under one handle, each with the synth's base volume so
     * SetVolume can rescale it.
     */
    private final class inPlaySeInfo
    {
        public int streamId0;
        public int streamId1;
        public float vol0;
        public float vol1;

        public inPlaySeInfo()
        {
        	streamId0 = 0;
        	streamId1 = 0;
        }

        /**
         * Fills the first free slot. A third stream in one handle is only logged and cannot be
         * controlled afterwards.
         */
        public void AddNewStreamId(int streamId,float volume)
        {
        	if( streamId0 == 0 )
        	{
        		streamId0 = streamId; vol0 = volume;
        	}
        	else if( streamId1 == 0 )
        	{
        		streamId1 = streamId; vol1 = volume;
        	}
        	else
        		Log.e(TAG,"too much stream id in one se!");
        }

        public void Clear()
        {
        	streamId0 = 0;
        	streamId1 = 0;
        }
    }
    private inPlaySeInfo []  m_inPlaySeList;
    
	/**
	 * Stops whatever the handle held, then starts the cue and files its streams under the handle.
	 * A negative handle plays untracked. Unknown names do nothing, and the handle passed in is
	 * returned either way.
	 */
	public int PlaySound(String soundname,float v,int seHandleId) 
	{
		soundCueInfo sci = g_sfxList.get(soundname);
		if( sci!=null )
		{
			if( seHandleId >= 0 )
			{
				StopSound(seHandleId);
			}
			if( sci.synthType == 0 )
			{
				for( soundSynthInfo subsynth : sci.synthTbl )
				{
					playSynthInfoTbl(subsynth, v, sci.priority,seHandleId);
				}
			}
			else
			{
				playSynthInfoTbl(sci.synthTbl[0], v, sci.priority,seHandleId);
			}

		}
		
		
		return seHandleId;
	}
	
	/**
	 * Scales each stream's stored base volume by v. For example, a base of 0.8 with v 0.5 sets
	 * both channels to 0.4.
	 */
	public void SetVolume( int seHandleId, float v)
	{
		inPlaySeInfo i = m_inPlaySeList[seHandleId];

		if(i.streamId0>0)
			Sounds.setVolume( i.streamId0,i.vol0 * v, i.vol0 * v );
		if(i.streamId1>0)
			Sounds.setVolume( i.streamId1,i.vol1 * v, i.vol1 * v );		
	}
	
	public void MusicSetDataSource(int musicID,String name) 
	{
		if( dbg_DisableSound )
			return;
		
		// Slot 5 belongs to player-played effects and is refused here.
		if( musicID>=SOUND_MUSICBGM_MAX)
		{
			Log.w(TAG, "musicID overflow "+ musicID );
			return;
		}

		GSS_SCB_Info scb=	m_ScbInfoArray[musicID];
		if( scb!=null )
		{
			if( !name.equals(scb.cueName) || (scb.player==null) || (scb.player!=null && !scb.player.isPlaying()) )
			{
				soundCueInfo sci;
				sci = g_bgmList.get(name);
				if( sci==null )
				{
					Log.w(TAG,"can't find music:" + name);
				}
				else
				{
                    scb.cueName = name;

                    scb.loopFlag = sci.synthTbl[0].loopflag;
                    scb.loopStart = sci.synthTbl[0].loopStart;
                    scb.loopEnd= sci.synthTbl[0].loopEnd;
                    scb.curVolume = 1.f;
                    scb.errRetry = 0;

                    MusicSetDataSource( scb,"SOUND/MUSIC/" + sci.synthTbl[0].fileName + ".mp3" );

				}
			}
		}
	}
	
	/**
	 * Replaces the slot's player with one opened on fname. With an archive, fname is looked up
	 * with GetLPKFileInfo and read from that offset and length, plus the asset offset, and
	 * prepared synchronously. Without one, fname is treated as a file path for MediaPlayer.create.
	 * If no player is built, the slot is left with a null player.
	 */
	public void MusicSetDataSource( GSS_SCB_Info scb,String fname) 
	{
		try {
			
			// The old player is released first, so a failed open leaves the slot empty rather than
			// holding a stale player.
			if( scb.player!=null )
    			scb.player.release();
    		scb.player = null;
		    		
    		if( foxJniLib.RootFName!=null)
    		{
    	    	RandomAccessFile RootRaf = null;

	    		AssetFileDescriptor afd = null;
	    		FileDescriptor fd = null;
	    		long	baseoffset = 0;
	    		
	    		try {
		    		if( foxJniLib.RootFName.charAt(0)=='/' )
		    		{
		    			RootRaf = new RandomAccessFile(foxJniLib.RootFName, "r");
		    			fd = RootRaf.getFD(); 
		    		}
		    		else
		    		{
		    	    	afd = context.getAssets().openFd(foxJniLib.RootFName);
		    	    	fd = afd.getFileDescriptor(); 
		    	    	baseoffset = afd.getStartOffset();
		    		}
    		
	        		foxJniLib.LPK_FileInfo lfi = foxJniLib.GetLPKFileInfo(fname);
	    			
	    			// A missing archive entry (length 0) leaves no player, and no exception is
	    			// raised.
	    			if( fd!=null && (lfi.length>0))
	        		{
	        	    	scb.player = new MediaPlayer();
	        	    	scb.player.setDataSource(fd,lfi.offset + baseoffset, lfi.length);
	        		
	        	    	scb.player.prepare();
	        	    }
	        	} catch (Exception e) {
	        		// a player that failed to prepare is not kept
	        		if( scb.player!=null )
	        			scb.player.release();
	        		scb.player = null;
	        	} finally {
	    			// The archive handles are closed whether prepare succeeded or not.
	    			if( RootRaf!=null)
	    			{
	    				RootRaf.close();
	    			}
	    			if( afd!=null )
	        			afd.close();
	        	}
    		}
    		else
    		{
		    	File file = new File( fname );
		    	Uri muri = Uri.fromFile(file);
		    	
		    	scb.player = MediaPlayer.create(context,muri);

    		}
	    	// A freshly opened slot was never paused by SysLockPaused.
	    	scb.syslockpause = false;	    	
	    	if(scb.player!=null)
	    		scb.player.setOnErrorListener(new MediaPlayer.OnErrorListener() {
					
					public boolean onError(MediaPlayer mp, int what, int extra) {
						Log.e( TAG,"mp error " + fname );
						// Returning false lets MediaPlayer proceed to its completion handling
						// after the log line.
						return false;
					}
				});
			
		} catch (Exception e) {
			Log.i(TAG, "failed to play music " + fname);
			e.printStackTrace();
		}
	}


    /**
     * Starts the slot and applies its loop flag. Does nothing if no player was opened.
     */
    public void MusicStart(int   musicID)
    {
    	GSS_SCB_Info scb= m_ScbInfoArray[musicID];
    	if( scb.player!=null )
    	{
    		scb.player.start();
    		scb.player.setLooping( scb.loopFlag );
    		scb.errRetry = 0;
    	}
    }
    /**
     * Records the volume only when a player exists, so curVolume tracks what was actually applied.
     */
    public void MusicVolume(int   musicID,float v)
    {
    	GSS_SCB_Info scb= m_ScbInfoArray[musicID];
    	if( scb.player!=null )
    	{
    		scb.curVolume = v;
    		scb.player.setVolume(v,v);
    	}
    }
    /**
     * Only a playing slot is paused; errRetry becomes -1 so SndInnerUpdate's retry counting stays
     * idle.
     */
    public void MusicPause(int   musicID)
    {
    	GSS_SCB_Info scb= m_ScbInfoArray[musicID];
    	if( scb.player!=null && scb.player.isPlaying() )
    	{
    		scb.player.pause();
    		scb.errRetry = -1;
    	}
    }
    
    public void MusicStop(int   musicID)
    {
    	GSS_SCB_Info scb= m_ScbInfoArray[musicID];
        if( scb.player!=null && scb.player.isPlaying() )
        {
            scb.player.stop();
    		scb.errRetry = -1;
        }
    }

    /**
     * Also clears cueName, so the next MusicSetDataSource with the same name reopens the file.
     */
    public void MusicRelease(int   musicID)
    {
    	GSS_SCB_Info scb= m_ScbInfoArray[musicID];
        if( scb.player!=null  )
        {
            scb.player.release();
            scb.player = null;
            scb.cueName = null;
        }
    }

    /**
     * Any nonzero b turns looping on. The flag is kept even with no player, so a later MusicStart
     * applies it.
     */
    public void MusicSetLoopFlag(int   musicID,int b)
    {
    	GSS_SCB_Info scb= m_ScbInfoArray[musicID];
    	scb.loopFlag = (b!=0);
    	if( scb.player!=null )
    	{
    		scb.player.setLooping(scb.loopFlag);
    	}
    }

    /**
     * Returns 0 when playing or paused by SysLockPaused, 1 when a player exists but is idle, and
     * 99 when the slot has no player.
     */
    public int GetMusicState(int   musicID)
    {
        GSS_SCB_Info scb= m_ScbInfoArray[musicID];
        int BGM_STATE_Playing = 0;
        int BGM_STATE_Stoped = 1;
        int BGM_STATE_Error = 99;


        return ((scb!=null && scb.player!=null)?((scb.syslockpause || scb.player.isPlaying())?BGM_STATE_Playing:BGM_STATE_Stoped):BGM_STATE_Error);
    }

    /**
     * Raises the music stream to its device maximum; flags 0 shows no volume UI.
     */
    void  SetMaxVolume() {
        AudioManager mAudioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        int maxVolume = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, maxVolume, 0);
    }

    /**
     * Hands the movie name to the activity and always reports 1.
     */
    public int VideoSetDataSource(String name) {

    	context.requestMovie(name);
		
		return 1;
	}
	
	/**
	 * Returns 1 while the activity is in its movie state, 0 otherwise.
	 */
	public int VideoIsPlaying() {

		return ( FoxActivity_Core.m_foxState==FoxActivity_Core.foxState_Movie?1:0);
	}

	/**
	 * Opens a store page for this game. IsFujisModel takes precedence, then GetMarketTarget picks
	 * one of three store schemes, and IsJpBuild and IsTegra3Version select the package id in the
	 * link.
	 */
	public void openUnlockWeb()
	{
		Uri uri;

		if( foxJniLib.IsFujisModel() )
		{
			uri = Uri.parse("http://redirect.example/appli/sonic4_ep2/redirect_exp.jsp");
		}
		else if( foxJniLib.GetMarketTarget()==foxJniLib.MarketTarget_SamsungApp )
		{
            if( foxJniLib.IsJpBuild() )
            {
                uri = Uri.parse("http://www.samsungapps.com/appquery/appDetail.as?appId=jp.com.sega."+ (foxJniLib.IsTegra3Version()?"sonic4ep2thd":"sonic4ep2"));
            }
            else
            {
                uri = Uri.parse("http://www.samsungapps.com/appquery/appDetail.as?appId=com.calvotor."+ (foxJniLib.IsTegra3Version()?"sonic4ep2thd":"sonic4ep2"));
            }
		}
		else if( foxJniLib.GetMarketTarget()==foxJniLib.MarketTarget_AmazonApp )
		{
            if( foxJniLib.IsJpBuild() )
            {
                uri = Uri.parse("amzn://apps/android?p=jp.com.sega."+ (foxJniLib.IsTegra3Version()?"sonic4ep2thd":"sonic4ep2"));
            }
            else
            {
                uri = Uri.parse("amzn://apps/android?p=com.calvotor."+ (foxJniLib.IsTegra3Version()?"sonic4ep2thd":"sonic4ep2"));
            }
		}
		else
		{
            if( foxJniLib.IsJpBuild() )
            {
                uri = Uri.parse("https://play.google.com/store/apps/details?id=jp.com.sega."+ (foxJniLib.IsTegra3Version()?"sonic4ep2thd":"sonic4ep2"));
            }
            else
            {
                uri = Uri.parse("https://play.google.com/store/apps/details?id=com.calvotor."+ (foxJniLib.IsTegra3Version()?"sonic4ep2thd":"sonic4ep2"));
            }
		}

		// With no app able to handle the link, the failure is only logged.
		try
		{
	  		Intent it = new Intent(Intent.ACTION_VIEW, uri );
	        context.startActivity(it);
		}
		catch( ActivityNotFoundException e )
		{
			Log.w(TAG,"fail to open market");
		}
	}
	
	/**
	 * Same store choice as openUnlockWeb, but for the first episode's package, varied only by
	 * IsJpBuild.
	 */
	public void openUnlockWebEp1()
	{
		Uri uri;

        if( foxJniLib.GetMarketTarget()==foxJniLib.MarketTarget_SamsungApp ) // Samsung Apps
        {
            uri = Uri.parse("http://www.samsungapps.com/appquery/appDetail.as?appId="+(foxJniLib.IsJpBuild()?"jp.com.sega.sonic4ep1":"com.calvotor.sonic4epi"));
        }
        else if( foxJniLib.GetMarketTarget()==foxJniLib.MarketTarget_AmazonApp ) // Amazon Apps
        {
            uri = Uri.parse("amzn://apps/android?p="+(foxJniLib.IsJpBuild()?"jp.com.sega.sonic4ep1":"com.calvotor.sonic4epi"));
        }
        else // Google Play
        {
            uri = Uri.parse("https://play.google.com/store/apps/details?id="+(foxJniLib.IsJpBuild()?"jp.com.sega.sonic4ep1":"com.calvotor.sonic4epi"));
        }
		try
		{
	  		Intent it = new Intent(Intent.ACTION_VIEW, uri );
	        context.startActivity(it);
		}
		catch( ActivityNotFoundException e )
		{
			Log.w(TAG,"fail to open market EP1");
		}
	}
	
	public void SetAdsShow(boolean bShow)
    {
    	context.SetAdsShow(bShow);
    }
    
    /**
     * Scans every installed package for either of two name suffixes and returns true on the first
     * match.
     */
    public boolean EP1HasInstalled()
    {
    	boolean ret = false;
    	
    	PackageManager pm = context.getPackageManager();
        List<PackageInfo> packages = pm.getInstalledPackages(0);
     
          for(PackageInfo packageInfo : packages) 
          {
        	  if(packageInfo.packageName.endsWith("com.calvotor.sonic4epi") || packageInfo.packageName.endsWith("com.calvotor.sonic4ep1"))
              {
            	  ret = true;
            	  break;
              }
          }    	

        return ret;
    }
    
    public boolean IsFujisModel()
    {
    	return foxJniLib.IsFujisModel();
    }

    /**
     * The mode argument is not used; the screen is shown from the UI thread.
     */
    public void CallSegaIdLogin(int mode) {
        context.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                SGAgent.checkAndShowSegaIdScreen(context,true);
            }
        });
    }
    
    public void OpenContinueMsg()
    {
    	context.openContinueMsg();
    }
    
    /**
     * True only when an active network exists and is in CONNECTED state.
     */
    public boolean IsInternetEnabled()
    {
    	boolean ret = false;

    	ConnectivityManager conMan = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
    	if(conMan != null) { 
    		NetworkInfo ni = conMan.getActiveNetworkInfo();
    		if(ni!=null && ni.getState() == NetworkInfo.State.CONNECTED )
    			ret = true;
    	}

      
        return ret;
    }
    
    /**
     * True exactly when bluetoothservice.getInstance().mAdapter is non-null.
     */
    public boolean IsBluetoothEnabled()
    {
        boolean ret = false;

        bluetoothservice bs = bluetoothservice.getInstance();
        if(bs.mAdapter != null )
            ret = true;
      
        return ret;
    }

    /**
     * True while an overlay built by CallEp1UpShell or CallMoreGames is attached.
     */
    public boolean IsUpShellShow(){
    	return (context.m_mgView != null);
    }
    
    /**
     * Shows the first-episode overlay when that episode is not installed, on the first call and
     * then every tenth. The stored counter runs 0, 1, ..., 9, 0, and the overlay appears only when
     * it reads 0. Opting out stores -1, which stops counting and never equals 0, so the overlay is
     * not shown again.
     */
    public void CallEp1UpShell(){
    	if(!EP1HasInstalled())
    	{
    		int bootTime = context.getPreferences(Context.MODE_PRIVATE).getInt("Ep1ShellSav", 0);

    		if(bootTime >= 0)
    		{
        		context.getPreferences(Context.MODE_PRIVATE).edit().putInt("Ep1ShellSav",(bootTime+1) %10).commit();
    		}
    		if(bootTime== 0)
    		{
    	        context.runOnUiThread(new Runnable() {
    	            @Override
    	            public void run() {
    	            	
	    				// Guard against stacking a second overlay if one is already shown.
	    				if(context.m_mgView == null)
    	            	{
    						// baseX and baseY centre the ScreenWidth by ScreenHeight game area
    						// within the root layout. Element sizes are design units scaled by
    						// ScreenHeight/540; for example, at height 1080 the 634 by 112 callout
    						// becomes 1268 by 224.
    						int baseX = (context.GetRootFrameLayout().getWidth() - FoxActivity_Core.ScreenWidth) /2;
	    					int baseY = (context.GetRootFrameLayout().getHeight() - FoxActivity_Core.ScreenHeight) /2;
	    					float scaleRat = (float)FoxActivity_Core.ScreenHeight/ 540;

	    					ImageView mgview = new ImageView(context);
	    					FrameLayout.LayoutParams layoutParam = new FrameLayout.LayoutParams(FoxActivity_Core.ScreenWidth,FoxActivity_Core.ScreenHeight, Gravity.TOP | Gravity.CENTER);
	    					layoutParam.setMargins(0, baseY,0,0);
	    					mgview.setLayoutParams(layoutParam); 
	    					mgview.setImageResource(R.drawable.upsell_bg);
	    					
	    					ImageView mgFontview = new ImageView(context);
	    					layoutParam = new FrameLayout.LayoutParams((int)(634*scaleRat), (int)(112*scaleRat), Gravity.TOP | Gravity.LEFT);
	    					layoutParam.setMargins((int)(326*scaleRat)+baseX, (int)(382*scaleRat)+baseY,0,0);
	    					mgFontview.setLayoutParams(layoutParam); 
	    					mgFontview.setImageResource(R.drawable.upsell_callout);
	    					
	    					ImageView mgOptOutview0 = new ImageView(context);
	    					layoutParam = new FrameLayout.LayoutParams((int)(144*scaleRat), (int)(56*scaleRat), Gravity.BOTTOM | Gravity.RIGHT);
	    					layoutParam.setMargins(0,0,baseX, baseY);
	    					mgOptOutview0.setLayoutParams(layoutParam); 
	    					mgOptOutview0.setImageResource(R.drawable.upsell_opt_out);
	    					
	    					// The highlight image shares the opt-out button's layout, so it sits
	    					// exactly over it, hidden until touched.
	    					ImageView mgOptOutview1 = new ImageView(context);
	    					mgOptOutview1.setLayoutParams(layoutParam); 
	    					mgOptOutview1.setImageResource(R.drawable.upsell_opt_out_eft);
	    					mgOptOutview1.setVisibility(View.INVISIBLE);
	    					mgOptOutview1.setTag("OptOutEft");
	    					
	    					ImageView mgXbtn1 = new ImageView(context);
	    					layoutParam = new FrameLayout.LayoutParams((int)(66*scaleRat), (int)(66*scaleRat), Gravity.TOP | Gravity.RIGHT);
	    					layoutParam.setMargins(0,baseY,baseX, 0);
	    					mgXbtn1.setLayoutParams(layoutParam); 
	    					mgXbtn1.setImageResource(R.drawable.upsell_close_eft);
	    					mgXbtn1.setVisibility(View.INVISIBLE);
	    					mgXbtn1.setTag("XbtnEft");
	    					
	    					ImageView mgStoreBtn0 = new ImageView(context);
	    					layoutParam = new FrameLayout.LayoutParams((int)(276*scaleRat), (int)(56*scaleRat), Gravity.TOP | Gravity.LEFT);
	    					layoutParam.setMargins((int)(342*scaleRat)+baseX,(int)(320*scaleRat)+baseY ,0, 0);
	    					mgStoreBtn0.setLayoutParams(layoutParam); 
	    					mgStoreBtn0.setImageResource(R.drawable.upsell_store);
	    					
	    					// Highlight for the store button, placed over it by sharing its
	    					// layout.
	    					ImageView mgStoreBtn1 = new ImageView(context);
	    					mgStoreBtn1.setLayoutParams(layoutParam); 
	    					mgStoreBtn1.setImageResource(R.drawable.upsell_store_eft);
	    					mgStoreBtn1.setVisibility(View.INVISIBLE);
	    					mgStoreBtn1.setTag("StoreBtnEft");
	    		            
	    					// Converts touch positions back to design units and tests three
	    					// regions in turn. While a finger is inside a region its highlight
	    					// shows, and on release the action runs. The store region 342 to 618
	    					// by 320 to 376 matches the store button's 342 and 320 margins plus
	    					// its 276 by 56 size.
	    					mgview.setOnTouchListener(new View.OnTouchListener() {
	    		                @Override
	    		                public boolean onTouch(View v, MotionEvent event) {
	    		                	if(context.m_mgView!=null)
	    		                	{
	    			            		ImageView selView = (ImageView)context.m_mgView.findViewWithTag("XbtnEft");
	    			            		if(selView!=null)
	    			            		{
	    			            			int posX = (int) (event.getX()/scaleRat);
	    			            			int posY = (int) (event.getY()/scaleRat);
	    			
	    					            	// At scaleRat 2, a touch at x 1800 and y 100 gives 900
	    					            	// and 50, which falls inside this region.
	    					            	if(posX>890 && posY < 70)
	    					            	{
	    				            			if(event.getAction() == MotionEvent.ACTION_UP)
	    				            			{
	    				            				if(context.m_mgView!=null)
	    								    		{
	    				            					context.m_mgView.removeAllViews();
	    				            					context.GetRootFrameLayout().removeView(context.m_mgView);
	    									    		
	    				            					foxJniLib.PlaySE("Cancel");
	    										
	    				            					context.m_mgView =null;
	    								    		}
	    				            			}
	    				            			else
	    				            			{
	    				            				if( selView != null )
	    				            					selView.setVisibility(View.VISIBLE);
	    				            			}

	    					            		return true;
	    					            	}
	    					            	else
	    					            	{
        				            			if( selView != null )
        				            				selView.setVisibility(View.INVISIBLE);
	    										selView = (ImageView)context.m_mgView.findViewWithTag("OptOutEft");
	    					            		if(posX>815 && posY >480)
	    					            		{
	    					            			if(event.getAction() == MotionEvent.ACTION_UP)
	    					            			{
	    					            				
	    					            				// -1 disables the counter in CallEp1UpShell
	    					            				// permanently.
	    					            				context.getPreferences(Context.MODE_PRIVATE).edit().putInt("Ep1ShellSav", -1).commit();

	    					            				if(context.m_mgView!=null)
							    			    		{
	    					            					context.m_mgView.removeAllViews();
	    					            					context.GetRootFrameLayout().removeView(context.m_mgView);
	    									    			
	    						            				foxJniLib.PlaySE("Cancel");
	    												
	    					            					context.m_mgView =null;
							    			    		}
	    					            			}
	    					            			else
	    					            			{
	    					            				if( selView != null )
	    	    					            			selView.setVisibility(View.VISIBLE);
	    					            			}
	        					            		return true;
	    					            		}
				    					            else
				    					            {
                                            if( selView != null )
                                                selView.setVisibility(View.INVISIBLE);
				    						            selView = (ImageView)context.m_mgView.findViewWithTag("StoreBtnEft");
					    					            if(posX>342 && posX< 618 && posY>320 && posY<376 )
	    					            				{	
	    					            					if(event.getAction() == MotionEvent.ACTION_UP)
	    				            						{
	    					            						// The overlay stays open after the store opens; only
	    					            						// the highlight is hidden.
	    					            						openUnlockWebEp1();
	    					            						foxJniLib.PlaySE("Ok");
											            		selView.setVisibility(View.INVISIBLE);
	    				            						}
	    					            					else
	    					            					{
	    					            						if( selView != null )
	    						            					selView.setVisibility(View.VISIBLE);
	    					            					}
	    					            					return true;
					    					            }
					    					            else
					    					            {
                                            if( selView != null )
                                                selView.setVisibility(View.INVISIBLE);

					    						            // Touches outside every region are consumed, so they
					    						            // never reach views beneath the overlay.
					    						            return true;
					    					            }

				    					            }
	    					            	}
	    			            		}
	    		                	}
	    			            	// Reached only when the overlay or its close highlight view is
	    			            	// gone.
	    			            	return false;
	    		                }
	    		            });

	    					
	    		            // The overlay fills the root layout, and each child is positioned by
	    		            // the margins computed above.
	    		            context.m_mgView = new FrameLayout(context);
	    		            context.m_mgView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));	    					
	    					context.m_mgView.addView(mgview);
	    					context.m_mgView.addView(mgFontview);
	    					context.m_mgView.addView(mgOptOutview0);
	    					context.m_mgView.addView(mgOptOutview1);
	    					context.m_mgView.addView(mgXbtn1);
	    					context.m_mgView.addView(mgStoreBtn0);
	    					context.m_mgView.addView(mgStoreBtn1);

	    					context.GetRootFrameLayout().addView(context.m_mgView);
    	            	}
    	            }
    	        });
    		}
    	}
    	
    }

	/**
	 * Removes any overlay and frees the featured-games view on the UI thread. Removing the overlay
	 * also stops a pending onFeaturedGamesReady from showing it.
	 */
	public void CallCloseMoreGames()
	{
        context.runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                if (context.m_mgView != null)
                {
                    context.m_mgView.removeAllViews();
                    context.GetRootFrameLayout().removeView(context.m_mgView);
                    context.m_mgView = null;
                }

                if (applifierView != null)
                {
                    applifierView.freeMemory();
                    applifierView = null;
                }
            }
        });
	}
	
    /**
     * Shows the more-games screen unless an overlay is already up. For the GetMarketTarget
     * Googleplay target it shows ApplifierView featured games, with a spinner overlay while they
     * load. Other targets get a static image whose touch regions open store links.
     */
    public void CallMoreGames(){


        context.runOnUiThread(new Runnable() {
        	@Override
            public void run() {

        		if(context.m_mgView == null)
            	{
					int baseY = (context.GetRootFrameLayout().getHeight() - FoxActivity_Core.ScreenHeight) /2;
					// Spinner size is scaled against a 720-unit height; its margins are raw
					// pixels.
					float scaleRat = (float)FoxActivity_Core.ScreenHeight/ 720;

                    if(foxJniLib.GetMarketTarget() == foxJniLib.MarketTarget_Googleplay)// Google play
                    {
                        if (applifierView != null)
                        {
                            // Already prepared and ready: show at once with no spinner. If it
                            // exists but is not ready, flow continues to the spinner below.
                            if (applifierView.isViewReady(ApplifierViewMode.ApplifierViewType.FeaturedGames)) {
                                applifierView.showFeaturedGames();
                                return;
                            }
                        }
                        else
                        {
                            String applifierKey;
                            // The app key string is chosen by IsTegra3Version and IsLiteVersion.
                            if (foxJniLib.IsTegra3Version()) {
                                applifierKey = (foxJniLib.IsLiteVersion())?"APPLIFIER_APP_ID_TEGRA3_LITE":"APPLIFIER_APP_ID_TEGRA3";
                            } else {
                                applifierKey =  (foxJniLib.IsLiteVersion())?"APPLIFIER_APP_ID_LITE":"APPLIFIER_APP_ID";
                            }

                            applifierView = new ApplifierView(context, applifierKey);
                            applifierView.prepareFeaturedGames();
                            applifierView.setApplifierListener(new IApplifierViewListener() {
                                @Override
                                public void onAnimatedReady() {

                                }

                                @Override
                                public void onBannerReady() {

                                }

                                @Override
                                public void onCustomInterstitialReady() {

                                }

                                @Override
                                public void onInterstitialReady() {

                                }

                                @Override
                                public void onFeaturedGamesReady() {
                                    Log.w(TAG, "onFeaturedGamesReady");
                                    // The spinner overlay doubles as a request flag. If it was
                                    // closed before loading finished, the games are not shown.
                                    if (context.m_mgView != null) {
                                        applifierView.showFeaturedGames();

                                        context.m_mgView.removeAllViews();
                                        context.GetRootFrameLayout().removeView(context.m_mgView);
                                        context.m_mgView = null;
                                    }
                                }
                            });
                        }

                        context.m_mgView = new FrameLayout(context);
                        context.GetRootFrameLayout().addView(context.m_mgView);

                        ProgressBar waitspin = new ProgressBar(context);
                        FrameLayout.LayoutParams layoutParam = new FrameLayout.LayoutParams((int)(80 * scaleRat), (int)(80 * scaleRat), Gravity.BOTTOM | Gravity.LEFT);
                        layoutParam.setMargins(100, 0, 0, baseY + 10);
                        waitspin.setLayoutParams(layoutParam);

                        context.m_mgView.addView(waitspin);
                    }
                    else // Samsung App Store or Amazon
                    {
                        ImageView mgview = new ImageView(context);
                        FrameLayout.LayoutParams layoutParam = new FrameLayout.LayoutParams(FoxActivity_Core.ScreenWidth, FoxActivity_Core.ScreenHeight, Gravity.TOP | Gravity.CENTER);
                        layoutParam.setMargins(0, baseY, 0, 0);
                        mgview.setLayoutParams(layoutParam);
                        mgview.setImageResource(R.drawable.mgbg);

                        mgview.setOnTouchListener(new View.OnTouchListener() {
                            @Override
                            public boolean onTouch(View v, MotionEvent event) {

                                boolean ret = false;
                                String selDst = null;

                                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                                    // Positions are fractions of the image size. For example, a
                                    // touch at 30% width and 40% height hits the first region of
                                    // the top row.
                                    float posX = event.getX() / v.getWidth();
                                    float posY = event.getY() / v.getHeight();

                                    if (posY > 0.25416666f && posY < 0.6013889f) {
                                        if (posX > 0.171875f && posX < 0.36796874f) // VTC
                                        {
                                            selDst = "com.calvotor.vtc";
                                        } else if (posX > 0.4f && posX < 0.5960938f)// CD
                                        {
                                            selDst = "com.calvotor.soniccd";
                                        } else if (posX > 0.6265625f && posX < 0.82109374f)//EP1
                                        {
                                            selDst = "com.calvotor.sonic4epi";
                                        }
                                    } else if (posY > 0.61527777f && posY < 0.9638889f) {
                                        if (posX > 0.2765625f && posX < 0.4734375f)
                                        {
                                            selDst = "com.ooi.android.smb2";
                                        } else if (posX > 0.509375f && posX < 0.7054688f)
                                        {
                                            selDst = "com.ccr.ccr";
                                        }
                                    }

                                    if (selDst != null) {
                                        // Every target on this branch gets the same link prefix
                                        // with the chosen package id.
                                        selDst = "http://www.samsungapps.com/appquery/appDetail.as?appId=" + selDst;

                                        try {
                                            foxJniLib.PlaySE("Ok");

                                            Intent it = new Intent(Intent.ACTION_VIEW, Uri.parse(selDst));
                                            context.startActivity(it);
                                        } catch (ActivityNotFoundException e) {
                                            Log.w(TAG, "fail to open " + selDst);
                                            // Tells the user when no app can open the link.
                                            AlertDialog.Builder builder = new AlertDialog.Builder(context);
                                            builder.setMessage("Fail to Open \"" + selDst + "\".")
                                                    .setPositiveButton(context.getString(android.R.string.ok), null);
                                            builder.create().show();
                                        }
                                    }
                                    // Every down event is consumed, even outside the regions;
                                    // other actions return false.
                                    ret = true;
                                }

                                return (ret);
                            }
                        });

                        ImageView mgFontview = new ImageView(context);
                        layoutParam = new FrameLayout.LayoutParams((int) (484 * scaleRat), (int) (54 * scaleRat), Gravity.TOP | Gravity.CENTER);
                        layoutParam.setMargins(0, (int) (106 * scaleRat) + baseY, 0, 0);
                        mgFontview.setLayoutParams(layoutParam);
                        mgFontview.setImageResource(R.drawable.mg_font);

                        ImageView iv = new ImageView(context);
                        layoutParam = new FrameLayout.LayoutParams((int) (336 * scaleRat), (int) (80 * scaleRat), Gravity.BOTTOM | Gravity.RIGHT);
                        layoutParam.setMargins(0, 0, 0, (int) (20 * scaleRat) + baseY);
                        iv.setLayoutParams(layoutParam);
                        iv.setImageResource(R.drawable.d_menu_tab_rig);
                        // The tab closes the overlay with the cancel sound.
                        iv.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (context.m_mgView != null) {
                                    context.m_mgView.removeAllViews();
                                    context.GetRootFrameLayout().removeView(context.m_mgView);
                                    foxJniLib.PlaySE("Cancel");
                                    context.m_mgView = null;
                                }
                            }
                        });

                        context.m_mgView = new FrameLayout(context);
                        context.m_mgView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
                        context.m_mgView.addView(mgview);
                        context.m_mgView.addView(mgFontview);
                        context.m_mgView.addView(iv);

                        context.GetRootFrameLayout().addView(context.m_mgView);
                    }
            	}


            }
        });

    }

}
