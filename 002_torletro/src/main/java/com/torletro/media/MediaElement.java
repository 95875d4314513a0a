/*
 * Contract for anything the player can show. init fills it from an XML element, and the other
 * methods report its player, path, duration, type, presence on disk and an optional scheduled
 * start, with log recording a showing.
 */
package com.torletro.media;

import com.torletro.utils.ScheduleTime;

import org.jdom.Element;

public interface MediaElement {
	public String player();
	public String path();
	public boolean exists();
	public void log();
	public MediaElement init(Element elem);
	public boolean isTimed();
	public void setTimed(boolean b);
	public long duration();
	public ScheduleTime startingtime();
	public String type();
}
