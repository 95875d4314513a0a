/*
 * Media element for one RSS item shown through a template. init reads type, text and duration from
 * the element and fills args with the duration, image, template, id and text of its item child.
 * exists requires both the template file and the image file on disk. log appends a timestamped
 * line naming the image.
 */
package com.torletro.media;

import com.torletro.G;
import com.torletro.utils.Args;
import com.torletro.utils.ScheduleTime;

import java.io.File;

import org.jdom.Element;

public class Feed implements MediaElement {
	protected String type, filename;
	protected long duration = -1;
	private Args args = new Args();
	private boolean timed = false;
	/**
	 * Nothing in this class assigns startingtime, so startingtime() returns null.
	 */
	private ScheduleTime startingtime;

	public Feed() {}

	public Feed(Element elem) {
		init(elem);
	}

	@Override
	public boolean exists() {
		// &= does not short-circuit, so both files are checked and logged even when the first is
		// missing.
		boolean bool, exist = true;

		bool = new File(args.get("template")).exists();
		exist &= bool;
		System.out.println("-- " + args.get("template") + " existe no disco? " + bool);

		bool = new File(args.get("image")).exists();
		exist &= bool;
		System.out.println("-- " + args.get("image") + " existe no disco? " + bool);

		return exist;
	}

	public Args args() {
		return args;
	}

	@Override
	public String player() {
		return G.subtype(type);
	}

	@Override
	public String path() {
		// Unlike Media, the path is the folder for the type alone, without filename.
		return G.typepath(type);
	}

	@Override
	public void log() {
		G.write(G.getApplicationPath() + "/logs_exibicoes/", 
				G.timestamp() + "|" + args.get("image"));
	}

	@Override
	public long duration() {
		return duration;
	}

	@Override
	public String type() { return type; }

	@Override
	public MediaElement init(Element elem) {
		type = elem.getAttributeValue("type");
		filename = elem.getText();
		// Without a duration attribute the default string "10" gives a duration of 10.
		duration = G.toLong(elem.getAttributeValue("duration", "10"));
		// Precondition: elem needs an item child, since getChild returns null otherwise and the
		// next lines would throw.
		Element item = elem.getChild("item");
		args.put("duration",  G.toString(duration));
		args.put("image", G.pathto("images") + item.getAttributeValue("imagem"));
		args.put("template", G.pathto("templates") + item.getAttributeValue("template"));
		// The id comes from the item's fonte attribute, not from elem's.
		args.put("id", item.getAttributeValue("fonte"));
		args.put("debug", "true");
		args.put("text", item.getText());
		return this;
	}

	@Override
	public boolean isTimed() { return timed; }

	@Override
	public void setTimed(boolean b) { timed = b; }

	@Override
	public ScheduleTime startingtime() { return startingtime; }
}
