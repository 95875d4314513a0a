/*
 * Embeds a VLC media player in an SWT composite by bridging to an AWT frame and canvas that VLC
 * draws into. The constructor loads the native library and hooks dispose and resize. init() must
 * then run once to build the factory, surface and player: resize() skips its work before that,
 * while play(MediaElement) and stop() use the player directly. Player events are forwarded to a
 * single VLCJEventListener, and release() frees the native objects, running automatically on
 * dispose.
 */
package com.torletro.vlc;

import com.sun.jna.Native;
import com.sun.jna.NativeLibrary;
import com.torletro.G;
import com.torletro.Session;
import com.torletro.interfaces.PlayerModule;
import com.torletro.media.MediaElement;

import java.awt.Canvas;
import java.awt.Color;
import java.awt.Frame;
import java.awt.Rectangle;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;

import org.eclipse.swt.SWT;
import org.eclipse.swt.awt.SWT_AWT;
import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.events.ControlListener;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.widgets.Composite;

import uk.co.caprica.vlcj.binding.LibVlc;
import uk.co.caprica.vlcj.binding.LibVlcFactory;
import uk.co.caprica.vlcj.binding.internal.libvlc_media_t;
import uk.co.caprica.vlcj.player.MediaPlayer;
import uk.co.caprica.vlcj.player.MediaPlayerEventListener;
import uk.co.caprica.vlcj.player.MediaPlayerFactory;
import uk.co.caprica.vlcj.player.embedded.DefaultFullScreenStrategy;
import uk.co.caprica.vlcj.player.embedded.EmbeddedMediaPlayer;
import uk.co.caprica.vlcj.player.embedded.videosurface.CanvasVideoSurface;
import uk.co.caprica.vlcj.runtime.RuntimeUtil;
import uk.co.caprica.vlcj.runtime.x.LibXUtil;

public class VLCJ extends Composite implements PlayerModule {
  /**
   * The single receiver of forwarded player events; a later addVLCJEventListener call replaces it.
   */
  private VLCJEventListener listener;
  private EmbeddedMediaPlayer player;
  private MediaPlayerFactory factory;
  /**
   * The AWT frame created by the SWT_AWT bridge inside this composite; it holds the canvas and
   * backs the full-screen strategy.
   */
  private Frame videoFrame;
  private Canvas videoSurfaceCanvas;
  /**
   * The surface VLC renders to, wrapping videoSurfaceCanvas; resize() sets the size of its canvas.
   */
  private CanvasVideoSurface videoSurface;
  private LibVlc libvlc;
  /**
   * Path of the media last passed to play(MediaElement).
   */
  private String caminhoVideo;
  
  public VLCJ(Composite parent) {
    // SWT_AWT.new_Frame in init() requires the EMBEDDED style, and NO_BACKGROUND stops SWT from
    // filling the area under the video.
    super(parent, SWT.EMBEDDED | SWT.NO_BACKGROUND);
    System.setProperty("jna.nosys", "true");
    // Both branches load libvlc and initialise LibXUtil; only the Windows branch first adds the
    // default VLC install folder to JNA's search path. Native.loadLibrary throws if the library
    // cannot be found, so construction fails right away.
    if(G.getOperatingSystem().equals("win")) {
      NativeLibrary.addSearchPath(RuntimeUtil.getLibVlcLibraryName(), "c:/Program Files/VideoLAN/VLC/" );
      Native.loadLibrary(RuntimeUtil.getLibVlcLibraryName(), LibVlc.class);
      LibXUtil.initialise();
    } else {
      Native.loadLibrary(RuntimeUtil.getLibVlcLibraryName(), LibVlc.class);
      LibXUtil.initialise();
    }
    setBackground(getDisplay().getSystemColor(SWT.COLOR_BLACK));
    // The initial size matches the parent's client area; later changes arrive through the control
    // listener.
    setBounds(getParent().getClientArea());
    addDisposeListener(new DisposeListener() {
      public void widgetDisposed(DisposeEvent e) {
        // Disposing the widget frees the native player and factory.
        release();
      }
    });
    addControlListener(new ControlListener() {
      public void controlResized(ControlEvent e) {
        // Fires on every resize; one before init(), when player is still null, is left to init().
        resize();
      }
      public void controlMoved(ControlEvent e) {}
    });
  }

  /**
   * Playback is stopped before the canvas is resized, so a resize during playback leaves the
   * player stopped until play is called again. The canvas then takes the composite's full width
   * and height, and the aspect ratio is set from G.getAspectRatio of those bounds.
   */
  public void resize() {
    if(player == null) return;
    player.stop();
    videoSurface.canvas().setSize(getBounds().width, getBounds().height);
    player.setAspectRatio(G.getAspectRatio(getBounds()));
  }
  
  /**
   * Returns the composite bounds passed through G.toAwt; init() reads only their width and height.
   */
  private Rectangle newSize() {
    return G.toAwt(getBounds());
  }

  public void init() {
    // Default VLC options. A non-empty array stored in the session under "args" replaces all
    // three, while an empty one keeps them.
    String[] args = {"--no-video-title-show", "--no-xlib", "--clock-jitter=0"};
    if(((String[])Session.get("args")).length > 0) {
      args = (String[])Session.get("args");
    }
    // The bridge frame is created inside this composite, and the canvas is added to it before VLC
    // is given a surface for that canvas.
    videoFrame = SWT_AWT.new_Frame(this);
    videoFrame.setBackground(Color.BLACK);
    
    videoSurfaceCanvas = new Canvas();
    videoSurfaceCanvas.setSize(newSize().width, newSize().height);
    videoSurfaceCanvas.setBackground(Color.BLACK);

    videoFrame.add(videoSurfaceCanvas);
    // The factory is built on this libvlc instance with the chosen options, and the player comes
    // from the same factory, which is why release() frees the player first.
    libvlc = LibVlcFactory.factory().create();
    factory = new MediaPlayerFactory(libvlc, args);
    videoSurface = factory.newVideoSurface(videoSurfaceCanvas);
    player = factory.newEmbeddedMediaPlayer(
      new DefaultFullScreenStrategy(videoFrame));
    player.setVideoSurface(videoSurface);
    player.setPlaySubItems(true);
    player.enableMarquee(false);
    // Full screen is driven by the DefaultFullScreenStrategy built on the bridge frame.
    player.setFullScreen(true);
    videoSurface.canvas().addComponentListener(new ComponentListener() {
      public void componentShown(ComponentEvent e) {}
      // Each time AWT resizes the canvas, the aspect ratio is reapplied from its new bounds and
      // also printed to standard output.
      public void componentResized(ComponentEvent e) {
        System.out.println("componentResized: "+G.getAspectRatio(videoSurface.canvas().getBounds()));
        player.setAspectRatio(G.getAspectRatio(videoSurface.canvas().getBounds()));
      }
      public void componentMoved(ComponentEvent e) {}
      public void componentHidden(ComponentEvent e) {}
    });
    // Only opening, playing, finished, error, newMedia and videoOutput reach the listener; all
    // other events are ignored. The listener is called directly, so addVLCJEventListener must run
    // before media plays.
    player.addMediaPlayerEventListener(new MediaPlayerEventListener() {
      public void mediaChanged(MediaPlayer mediaPlayer, libvlc_media_t media, String mrl) {}
      public void opening(MediaPlayer mediaPlayer) {
        listener.opening(mediaPlayer);
      }
      public void buffering(MediaPlayer mediaPlayer, float newCache) {}
      public void playing(MediaPlayer mediaPlayer) {
        listener.playing(mediaPlayer);
      }
      public void paused(MediaPlayer mediaPlayer) {}
      public void stopped(MediaPlayer mediaPlayer) {}
      public void forward(MediaPlayer mediaPlayer) {}
      public void backward(MediaPlayer mediaPlayer) {}
      public void finished(MediaPlayer mediaPlayer) {
        listener.finished(mediaPlayer);
      }
      public void timeChanged(MediaPlayer mediaPlayer, long newTime) {}
      public void positionChanged(MediaPlayer mediaPlayer, float newPosition) {}
      public void seekableChanged(MediaPlayer mediaPlayer, int seekable) {}
      public void pausableChanged(MediaPlayer mediaPlayer, int pausable) {}
      public void titleChanged(MediaPlayer mediaPlayer, int newTitle) {}
      public void snapshotTaken(MediaPlayer mediaPlayer, String filename) {}
      public void lengthChanged(MediaPlayer mediaPlayer, long newLength) {}
      public void videoOutput(MediaPlayer mediaPlayer, int newCount) {
        // Every video output change, whatever newCount is, reports this module with false.
        // getPlayerModule() supplies the outer instance because here this is the anonymous
        // listener.
        listener.available(getPlayerModule(), false);
      }
      public void error(MediaPlayer mediaPlayer) {
        listener.error(mediaPlayer);
      }
      public void mediaMetaChanged(MediaPlayer mediaPlayer, int metaType) {}
      public void mediaSubItemAdded(MediaPlayer mediaPlayer, libvlc_media_t subItem) {}
      public void mediaDurationChanged(MediaPlayer mediaPlayer, long newDuration) {}
      public void mediaParsedChanged(MediaPlayer mediaPlayer, int newStatus) {}
      public void mediaFreed(MediaPlayer mediaPlayer) {}
      public void mediaStateChanged(MediaPlayer mediaPlayer, int newState) {}
      public void newMedia(MediaPlayer mediaPlayer) {
        listener.newMedia(mediaPlayer);
      }
      public void subItemPlayed(MediaPlayer mediaPlayer, int subItemIndex) {}
      public void subItemFinished(MediaPlayer mediaPlayer, int subItemIndex) {}
      public void endOfSubItems(MediaPlayer mediaPlayer) {}
    });

  }
  
  /**
   * Returns the outer VLCJ so anonymous inner classes can pass it on.
   */
  protected VLCJ getPlayerModule() {
    return this;
  }
  
  public void play(String mrl) {
  }

  /**
   * Keeps the element's path and starts it with no extra media options; init() must have run
   * first.
   */
  public void play(MediaElement elem) {
    caminhoVideo = elem.path();
    player.playMedia(caminhoVideo, new String[]{});

  }
  
  public void addVLCJEventListener(VLCJEventListener listener) {
    this.listener = listener;
  }
  
  /**
   * Player is released before the factory it came from; each is skipped if init() never ran.
   */
  public void release() {
    if(player != null)
      player.release();
    if(factory != null)
      factory.release();
  }

  public void stop() {
    // Needs init() first; unlike resize(), it does not check for a missing player.
    player.stop();
  }
  
}
