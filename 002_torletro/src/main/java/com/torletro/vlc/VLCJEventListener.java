/*
 * Callbacks through which VLCJ hands player events to one registered receiver; available also
 * passes the VLCJ instance.
 */
package com.torletro.vlc;

import uk.co.caprica.vlcj.player.MediaPlayer;

public interface VLCJEventListener {
  public void finished(MediaPlayer mediaPlayer);
  public void playing(MediaPlayer mp);
  public void opening(MediaPlayer mp);
  public void newMedia(MediaPlayer mp);
  public void stopped(MediaPlayer mp);
  public void error(MediaPlayer mp);
  public void available(VLCJ vlcj, boolean value);
}
