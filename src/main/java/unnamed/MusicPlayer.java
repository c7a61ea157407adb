/*
 * Plays one MIDI song at a time. loadMusic opens /music/<song>.mid from the class path, prefetches
 * it, and loops every song except "logo". applyVolume then pushes Config.musicVolume to a
 * VolumeControl that is cached in Config. playMusic starts the player, stopMusic pauses it only
 * while it is started, and closeMusic releases it and clears the cached control. Loading and
 * playing are skipped while the volume is 0 or less, and the loading, playing, stopping and
 * closing methods catch errors and print a message.
 */
package unnamed;

import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

/**
 * 音乐播放器
 *
 */
public final class MusicPlayer {
	private InputStream stream;
	public Player player;

	/**
	 * 加载声音
	 * 
	 * @param song
	 */
	public final void loadMusic(String song) {
		try {
			// 如果音量>0就更新
			if (Config.musicVolume > 0) {

				stream = getClass().getResourceAsStream(
						"/music/" + song + ".mid");
				player = Manager.createPlayer(stream, "audio/midi");
				player.prefetch();
				
				if (!song.equals("logo")) {
					// 设置重复播放的次数，-1为循环播放
					player.setLoopCount(-1);
				}
				
				applyVolume();
			}
		} catch (Exception ex) {
			System.out.println("loadMusic Err!");
		}
	}

	/**
	 * 更新音量
	 */
	public final void applyVolume() {
		// The control is cached in Config and fetched only while null, so closeMusic must
		// clear it before a new player's control is used.
		if (Config.volumeControl == null && player != null) {
			Config.volumeControl = (VolumeControl) player
					.getControl("VolumeControl");
		}

		if (Config.volumeControl != null) {
			Config.volumeControl.setLevel(Config.musicVolume);
		}
	}

	/**
	 * 播放，需要声音加载后才执行
	 */
	public final void playMusic() {
		try {
			// A volume of 0 leaves playback off, even if a player was loaded earlier at a higher
			// volume.
			if (Config.musicVolume > 0 && player != null) {
				player.start();
			}
		} catch (Exception ex) {
			System.out.println("playMusic Err!");
		}
	}

	/**
	 * 用于暂停播放
	 */
	public final void stopMusic() {
		try {
			// 如果已经有播放并且音乐正在播放
			if (player != null && player.getState() == Player.STARTED) {
				player.stop();
			}
		} catch (Exception ex) {
			System.out.println("stopMusic Err!");
		}
	}

	/**
	 * 停止并关闭播放器
	 */
	public final void closeMusic() {
		try {
			// Does nothing when no player is loaded, so repeated calls have no further effect.
			if (player != null) {
				player.stop();
				player.close();
				player = null;
				Config.volumeControl = null;
			}
		} catch (Exception ex) {
			System.out.println("closeMusic Err!");
		}
	}
}
