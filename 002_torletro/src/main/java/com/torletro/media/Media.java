/*
 * Media element for a playlist entry. init reads the file name from the element text and the type,
 * which is VID when missing or empty. It also reads an optional start time split on ':' that marks
 * the entry timed, and a duration defaulting to 10. Only VID and SWF entries are files under the
 * type's folder; for other types path is the text itself and exists returns true. getSWF wraps the
 * entry in an HTML page that embeds a Flash loader.
 */
package com.torletro.media;

import com.torletro.G;
import com.torletro.utils.ScheduleTime;

import java.io.File;
import java.util.UUID;

import org.jdom.Element;

public class Media implements MediaElement {

	protected String type, filename;
	protected long duration = -1;
	private boolean timed = false;
	private ScheduleTime startingtime;

	public Media(Element elem) {
		init(elem);
	}

	public Media() {

	}

	@Override
	public boolean exists() {
		// Entries of other types are not files on disk, so they always count as present.
		if (type.equals("VID") || type.equals("SWF"))
			return new File(path()).exists();
		else
			return true;
	}

	@Override
	public String player() {
		return G.subtype(type);
	}

	@Override
	public String path() {
		if (type.equals("VID") || type.equals("SWF"))
			return G.typepath(type) + filename;
		else
			return filename;
	}

	@Override
	public void log() {
		G.write(
			G.getApplicationPath() + "/logs_exibicoes/", 
			G.timestamp() + "|" + filename
		);
	}

	@Override
	public long duration() {
		return duration;
	}

	@Override
	public String type() { return type; }

	@Override
	public MediaElement init(Element elem) {
		filename = elem.getText();

		if (elem.getAttribute("type") != null && !elem.getAttributeValue("type").isEmpty())
			type = elem.getAttributeValue("type");
		else
			type = "VID";

		if (elem.getAttribute("inicio_fluxo") != null && !elem.getAttributeValue("inicio_fluxo").isEmpty()) {
			// "08:30" splits into "08" and "30"; a value without ':' has one part and parts[1]
			// throws.
			String[] parts = elem.getAttributeValue("inicio_fluxo").trim().split(":");
			startingtime = new ScheduleTime(G.toInt(parts[0]), G.toInt(parts[1]));
			setTimed(true);
		}

		// An empty duration attribute also falls back to 10.
		if (elem.getAttribute("duration") != null && !elem.getAttributeValue("duration").isEmpty())
			duration = G.toLong(elem.getAttributeValue("duration"));
		else
			duration = 10;
		
		return this;
	}

	@Override
	public boolean isTimed() { return timed; }

	@Override
	public void setTimed(boolean b) { timed = b; }

	@Override
	public ScheduleTime startingtime() { return startingtime; }

	public String getSWF(int width, int height) {
		// A fresh UUID goes into both the loader URL and FlashVars, so each call yields a distinct
		// src and vars.
		String uuid = UUID.randomUUID().toString();
		// For a path P with duration 10 this gives template=P&duration=10&swf=1&dummy= followed by
		// the UUID.
		String vars = "template=" + path() + "&duration=" + duration + "&swf=1&dummy=" + uuid;

		// This local filename hides the field; the field is still read through path() above.
		String filename = G.getApplicationPath() + File.separator + "TemplateLoader.swf?dummy=" + uuid;
		
		StringBuilder sb = new StringBuilder();
		
		sb.append("<html>\n");
		sb.append("<script type=\"text/javascript\">\n");
		sb.append("function done() { \n");
		sb.append("unloadAll();\n");
		sb.append("}\n");
		sb.append("</script>\n");
		sb.append("<body style=\"margin:0;width:100%;overflow:hidden;background:black\">\n");
		// width and height are written into the embed as given, with no checks.
		sb.append("<embed id=\"plugin\" name=\"plugin\" width=\"" + width + "\" height=\"" + height + "\" \n");
		sb.append("allowScriptAccess=\"sameDomain\" scale=\"default\" wmode=\"transparent\" src=\"" + filename + "\" \n");
		sb.append("type=\"application/x-shockwave-flash\" FlashVars=\"" + vars + "\">\n");
		sb.append("</body>\n");
		sb.append("</html>");

		return sb.toString();
	}
}
