/*
 * Declares four callbacks that a listener implements to receive seek, play-pause and info-text
 * requests.
 */
package org.videolan.vlc.interfaces;

public interface OnPlayerControlListener {
	public void onSeek(int delta);
	
	public void onSeekTo(long time);
	
	public void onPlayPause();
	
	public void onShowInfo(String text);
}
