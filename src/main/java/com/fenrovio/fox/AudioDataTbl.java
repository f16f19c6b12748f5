package com.fenrovio.fox;

import java.util.HashMap;

/**
 * Sound cue tables. Each call builds a new map, so a table loaded again starts with no cached
 * SoundPool IDs. Rows are file name, volume, loop flag, loop start and loop end in milliseconds,
 * and sub-synths.
 */
public class AudioDataTbl
{
	private static AudioHelper.soundSynthInfo synth(String fname, double vol, boolean loopFlag,
			int loopStart, int loopEnd, AudioHelper.soundSynthInfo subtbl[])
	{
		return AudioHelper.getInstance().new soundSynthInfo(fname, vol, loopFlag, loopStart, loopEnd, subtbl);
	}

	private static AudioHelper.soundSynthInfo synth(String fname, double vol)
	{
		return synth(fname, vol, false, 0, 0, null);
	}

	private static AudioHelper.soundCueInfo cue(int stype, AudioHelper.soundSynthInfo... tbl)
	{
		return AudioHelper.getInstance().new soundCueInfo(stype, tbl);
	}

	/**
	 * The menu cues the Java side plays by name through PlaySE, present in every effect table.
	 */
	private static HashMap<String, AudioHelper.soundCueInfo> menuCues()
	{
		HashMap<String, AudioHelper.soundCueInfo> m = new HashMap<String, AudioHelper.soundCueInfo>();
		m.put("OK",		cue(1, synth("S4EP2FX_001_ok", 1.0)));
		m.put("Ok",		cue(1, synth("S4EP2FX_001_ok", 1.0)));
		m.put("Cancel",	cue(1, synth("S4EP2FX_002_cancel", 1.0)));
		return m;
	}

	public static HashMap<String, AudioHelper.soundCueInfo> GetCueMap_S4EP2_SND_SNG()
	{
		HashMap<String, AudioHelper.soundCueInfo> m = new HashMap<String, AudioHelper.soundCueInfo>();
		m.put("Title",	cue(1, synth("S4EP2BGM_001_title", 1.0, true, 1000, 5000, null)));
		m.put("Clear",	cue(1, synth("S4EP2BGM_002_clear", 1.0)));
		return m;
	}

	public static HashMap<String, AudioHelper.soundCueInfo> GetCueMap_S4EP2Default()
	{
		HashMap<String, AudioHelper.soundCueInfo> m = menuCues();
		m.put("Ring",	cue(1, synth("S4EP2FX_010_ring", 0.8)));
		// Layered: both synths play, the second through its sub-synth.
		m.put("Spin",	cue(0, synth("S4EP2FX_020_spin", 1.0),
							synth(null, 1.0, false, 0, 0, new AudioHelper.soundSynthInfo[] {
								synth("S4EP2FX_021_spin_echo", 0.5) })));
		// Listed in AudioHelper's useMusicList: plays on the MediaPlayer slot.
		m.put("Worldmap",	cue(1, synth("S4EP2FX_146a_Worldmap1_44", 1.0)));
		return m;
	}

	public static HashMap<String, AudioHelper.soundCueInfo> GetCueMap_S4EP2_SND_SE_Z1()
	{
		HashMap<String, AudioHelper.soundCueInfo> m = menuCues();
		m.put("Spring",	cue(1, synth("S4EP2FX_101_spring", 1.0)));
		return m;
	}

	public static HashMap<String, AudioHelper.soundCueInfo> GetCueMap_S4EP2_SND_SE_Z2()
	{
		HashMap<String, AudioHelper.soundCueInfo> m = menuCues();
		m.put("Gear",	cue(1, synth("S4EP2FX_201_gear", 1.0)));
		return m;
	}

	public static HashMap<String, AudioHelper.soundCueInfo> GetCueMap_S4EP2_SND_SE_Z3()
	{
		HashMap<String, AudioHelper.soundCueInfo> m = menuCues();
		m.put("Water",	cue(1, synth("S4EP2FX_301_water", 1.0)));
		return m;
	}

	public static HashMap<String, AudioHelper.soundCueInfo> GetCueMap_S4EP2_SND_SE_Z4()
	{
		HashMap<String, AudioHelper.soundCueInfo> m = menuCues();
		m.put("Lava",	cue(1, synth("S4EP2FX_401_lava", 1.0)));
		return m;
	}

	public static HashMap<String, AudioHelper.soundCueInfo> GetCueMap_S4EP2_SND_SE_ZF()
	{
		HashMap<String, AudioHelper.soundCueInfo> m = menuCues();
		m.put("Boss",	cue(1, synth("S4EP2FX_501_boss", 1.0)));
		return m;
	}

	public static HashMap<String, AudioHelper.soundCueInfo> GetCueMap_S4EP1_SND_SE()
	{
		HashMap<String, AudioHelper.soundCueInfo> m = menuCues();
		m.put("Jump",	cue(1, synth("S4EP1FX_001_jump", 1.0)));
		return m;
	}
}
