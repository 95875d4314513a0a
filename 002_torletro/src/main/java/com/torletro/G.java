/*
 * Static helpers shared across the program. A static initializer detects the operating system,
 * picks an application root, and builds lookup tables of folder and file paths and of per-type
 * target paths and kinds. Each table is built from the root chosen just before it, so the order of
 * those steps matters. The other methods convert strings and numbers with fallbacks to zero or
 * false, read settings loaded by configure, turn "x,y,w,h" strings and hex colours into SWT
 * objects, report clock values, and append lines to a log file. config stays null until configure
 * runs, so is and getConfigProperty depend on that call coming first.
 */
package com.torletro;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.commons.validator.UrlValidator;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.jdom.Element;

public class G
{
	public static final boolean DEBUG = true;
	
	private static String operatingSystem;
	private static String applicationPath;
	private final static boolean DEV = true;
	
	/**
	 * Filled by configure, mapping each child element's name to its text. It is replaced whole on
	 * each call.
	 */
	public static HashMap<String, String> config;
	private static HashMap<String, String> path;
	private static Map<String, String> typepath;
	private static Map<String, String> subtype;
	
	/**
	 * setOperatingSystem must run before setApplicationPath, which reads operatingSystem, and both
	 * must run before the tables, whose entries all start with the root.
	 */
	static
	{
		setOperatingSystem();
		setApplicationPath();
	
		path = new HashMap<String, String>();
		path.put("config",	getApplicationPath() + File.separator + "config.xml");
		path.put("list",	getApplicationPath() + File.separator + "videos" + File.separator);
		path.put("videos",	getApplicationPath() + File.separator + "videos" + File.separator);
		path.put("images",	getApplicationPath() + File.separator + "imgnews" + File.separator);
		path.put("templates",	getApplicationPath() + File.separator + "templates" + File.separator);
		path.put("logs",	getApplicationPath() + File.separator + "logs" + File.separator);
		path.put("layout",	getApplicationPath() + File.separator + "videos" + File.separator + "layout.xml");
		
		typepath = new HashMap<String, String>();
		// URL and TVT have no local path, so typepath returns null for them, just as it does for
		// an unknown type.
		typepath.put("URL", null);
		typepath.put("RSS", getApplicationPath() + File.separator + "TemplateLoader.swf");
		// pathto works here only because path is already filled above.
		typepath.put("VID", pathto("videos"));
		typepath.put("TVT", null);
		typepath.put("SWF", pathto("videos"));
		
		subtype = new HashMap<String,String>();
		subtype.put("URL", "browsable");
		subtype.put("VID", "playable");
		subtype.put("TVT", "playable");
		subtype.put("RSS", "browsable");
		subtype.put("SWF", "browsable");
	}
		
	public static String typepath(String element) 
	{
		return typepath.get(element);		
	}
	
	public static String subtype(String element) 
	{
		return subtype.get(element);		
	}
	
	public static void setOperatingSystem() 
	{
		// The checks run in order and the first match wins. A name matching none leaves
		// operatingSystem null, and setApplicationPath then uses the working directory.
		String sistemaOperacional = System.getProperty("os.name").toLowerCase();
		
		if(sistemaOperacional.indexOf("nux") >= 0)//linux
		{
			operatingSystem = "nux";
		}
		else if(sistemaOperacional.indexOf("nix") >= 0)//unix
		{
			operatingSystem = "nix";
		}
		else if(sistemaOperacional.indexOf("win") >= 0)//windows
		{
			operatingSystem = "win";
		}
	}
	
	public static String getOperatingSystem()
	{
		return operatingSystem;
	}
	
	public static void setApplicationPath()
	{
		if ("nux".equals(operatingSystem) || "nix".equals(operatingSystem)) {
			applicationPath = "/opt/f6sistemas";
		} else if ("win".equals(operatingSystem)) {
			// If this environment variable is unset, getenv gives null and the path strings built
			// from it begin with the text "null".
			applicationPath = System.getenv("4TorleTro");
		} else {
			applicationPath = System.getProperty("user.dir");
		}
	}
	
	public static String getApplicationPath() 
	{
		return applicationPath;
	}
	
	public static String getHash(Element root) 
	{
		return root.getAttributeValue("hash");
	}
	
	public static void trace(Object object)
	{
		System.out.println(object);
	}
	
	
	public static String toString(int i)
	{
		return Integer.toString(i);
	}
	
	public static String toString(float f)
	{
		return Float.toString(f);
	}
	
	public static String toString(boolean b)
	{
		return Boolean.toString(b);
	}
	
	public static String toString(long l)
	{
		return Long.toString(l);
	}
	
	public static int toInt(String s) 
	{
        try {
            // Unparseable text prints the trace and yields 0, so a bad value looks like a real 0.
            // A null s throws NullPointerException from trim, which is not caught.
            return Integer.parseInt(s.trim());
        } catch (NumberFormatException nfe) {
            nfe.printStackTrace();
            return 0;
        }
    }

	public static float toFloat(long i)
	{
		return toFloat(toString(i));
	}
	
	public static float toFloat(int i)
	{
		return toFloat(toString(i));
	}
	
	/**
	 * Plain cast, so a fraction is truncated, e.g. 2.5f gives 2.
	 */
	public static long toLong(float f)
	{
		return (long) f;
	}
	
	/**
	 * Goes through the string form and toLong(String), giving the same value as a widening cast.
	 */
	public static long toLong(int i)
	{
		return toLong(toString(i));
	}

	public static int toInt(long i)
	{
		return (int) i;
	}
	
	public static int toInt(float f)
	{
		return (int) f;
	}
	
	public static long toLong(String s) {
        try {
            // Like toInt(String), but a parse failure returns 0 without printing anything.
            return Long.parseLong(s.trim());
        } catch (NumberFormatException nfe) {
            return 0;
        }
    }

	public static float toFloat(String s) 
	{
        try {
            return Float.parseFloat(s.trim());
        } catch (NumberFormatException nfe) {
            return 0;
        }
    }
	
	public static boolean toBool(String str) 
	{
		// Only true, on, 1 and yes, trimmed and in any case, give true. Every other input, null or
		// an unknown word included, gives false.
		if (str == null) return false;
		str = str.trim();
		if (str.equalsIgnoreCase("true")) return true;
		if (str.equalsIgnoreCase("on")) return true;
		if (str.equalsIgnoreCase("1")) return true;
		if (str.equalsIgnoreCase("yes")) return true;
		if (str.equalsIgnoreCase("false")) return false; 
		if (str.equalsIgnoreCase("off")) return false;
		if (str.equalsIgnoreCase("0")) return false; 
		if (str.equalsIgnoreCase("no")) return false;
		
		return false;
	}
	
	public static boolean is(String str) 
	{
		// A missing key gives false. If configure has not run, config is null and this throws.
		return toBool(G.config.get(str));
	}
	
	public static void configure(Element root)
	{
		config = new HashMap<String, String>();
		
		// Each direct child becomes one entry. A repeated name keeps the last child's value.
		for (Iterator<Element> iterator = root.getChildren().iterator(); iterator.hasNext();) 
		{
		   Element elem = iterator.next();	
		   config.put(elem.getName(), elem.getValue());
		}
	}
	
	public static String pathto(String where) 
	{
		return path.get(where);
	}
	
	private static int toDim(String value, float max) {
		// A value ending in % is that share of max, otherwise an absolute number. For example,
		// "50%" of 800 gives 800*50/100 = 400, "12.5%" of 800 gives 100, and "120" gives 120.
		if (value.trim().endsWith("%")) {
			return G.toInt(((max * G.toFloat(value.replace("%", "").trim()))
					/ 100));
		} else {
			return G.toInt(value);
		}
	}
	
	public static Rectangle toBounds(String values, Composite origin) 
	{
		// Parts are x, y, width and height. x and width scale against origin's width, and y and
		// height against its height. For example, "10%,0,50%,100%" on an 800x600 composite gives
		// (80, 0, 400, 600). Fewer than four parts throws ArrayIndexOutOfBoundsException.
		String[] p = values.split(",");
		float maxWidth = G.toFloat(origin.getBounds().width);
		float maxHeight = G.toFloat(origin.getBounds().height);
		return new Rectangle(toDim(p[0], maxWidth), 
							 toDim(p[1], maxHeight),
							 toDim(p[2], maxWidth), 
							 toDim(p[3], maxHeight));
	}
	
	public static Color toColor(String value, Display origin) 
	{
		// decode accepts #RRGGBB and 0xRRGGBB, and upper-casing turns 0x into 0X, which decode
		// also accepts. Unparseable text throws NumberFormatException.
		java.awt.Color color = java.awt.Color.decode(value.trim().toUpperCase());		
		return new Color(origin, new RGB(color.getRed(), color.getGreen(), color.getBlue()));
	}
	
	public static int day() 
	{
		// DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, so the result is 0 for Sunday
		// through 6 for Saturday.
		return Calendar.getInstance().get(Calendar.DAY_OF_WEEK) - 1;
	}
	
	public static int now() 
	{
		// Hour from 0 to 23 in the default time zone.
		return Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
	}
	
	public static int getDefault(Element root) 
	{
		// A missing attribute passes null to toInt, whose trim throws.
		return toInt(root.getAttributeValue("default"));
	}
	
	public static java.awt.Color toAwt(Color c)
	{
		return new java.awt.Color(c.getRed(), c.getGreen(), c.getBlue());
	}
	
	public static java.awt.Rectangle toAwt(Rectangle r) 
	{
		return new java.awt.Rectangle(r.x, r.y, r.width, r.height);
	}
	
	public static String getResourcePath(String file) 
	{
		// getResource returns null for an absent file, so getPath then throws
		// NullPointerException.
		return (JPlayer.class.getResource("/com/torletro/resources/" + file)).getPath();
	}
	
	public static long time() 
	{
		return Calendar.getInstance().getTimeInMillis();
	}

	/**
	 * Appends one line. A directory path, or one ending in "/", gets logs_exibicoes.txt
	 * inside it. A missing file or a missing parent directory is created, then the call repeats
	 * once that step succeeds.
	 */
	public static void write(String path, String text)
	{
		if(path==null)
		{
			Logger.getAnonymousLogger().log(Level.SEVERE, " -- filename é nulo\n");	
		}
		else
		{
			File arq = new File(path);
			// The endsWith check catches a directory path that does not exist yet, where
			// isDirectory is false.
			if(arq.isDirectory() || path.endsWith("/"))
			{
				arq = new File(path + File.separator + "logs_exibicoes.txt");
			}
		    // A bare name with no parent gives null here, which would throw at exists.
		    File dirLogs = arq.getParentFile();
		    
		    if(dirLogs.exists()) 
		    {
		    	if(arq.exists())
		    	{	
		    		try 
		    		{
		    			if(arq.canWrite())
		    			{
				    		@SuppressWarnings("resource")
							PrintWriter p = new PrintWriter(new FileWriter(arq, true));
				    		p.println(text);
				    		p.close();
		    			}
		    			else
		    			{
		    				Logger.getAnonymousLogger().log(Level.SEVERE, " -- IO nao foi possivel escrever em " + arq.getAbsolutePath() + "\n");
		    			}
		    		} 
		    		catch (IOException e) 
		    		{
		    			e.printStackTrace();
		    		}  	
		    	}
		    	else
		    	{
		    		try 
		    		{
		    			if(arq.createNewFile())
		    			{
		    				// After the file is created, the repeat call takes the append branch.
		    				// A missing directory adds one more level, so there are at most three
		    				// calls.
		    				write(path, text);
		    			}
		    			else
		    			{
		    				Logger.getAnonymousLogger().log(Level.SEVERE, " -- IO arquivo de log " + arq.getName() + " nao existe, falha ao criar em " + arq.getParent() + "\n");
		    			}
					} 
		    		catch (IOException e) 
					{
		    			e.printStackTrace();
					}
		    	}
		    }
		    else
		    {
		    	Logger.getAnonymousLogger().log(Level.WARNING, " -- IO diretorio logs em " + dirLogs.getParent() +  " nao existe, tenta criar\n");
		    	// mkdir creates only the last directory. If its parent is missing too, the call
		    	// fails and the error is logged.
		    	if(dirLogs.mkdir())
		    	{
		    		write(path, text);
		    	}
		    	else
		    	{	
		    		Logger.getAnonymousLogger().log(Level.SEVERE, " -- IO nao foi possivel criar o diretorio logs em " + dirLogs.getParent() +  "\n");
		    	}
		    }
		}
	}

	public static String getAspectRatio(Rectangle bounds)
	{
		if(bounds.width<=0 || bounds.height <=0)
		{
			return "";
		}
		else
		{
			// Both sides are divided by their GCD. For example, 1920x1080 has GCD 120 and gives
			// 16:9.
			int d = getGCD(bounds.width, bounds.height);
			return "" + (bounds.width/d) + ":" + (bounds.height/d);	
		}
	}
	
	public static String getAspectRatio(java.awt.Rectangle bounds)
	{
		if(bounds.width<=0 || bounds.height <=0)
		{
			return "";
		}
		else
		{
			int d = getGCD(bounds.width, bounds.height);
			return "" + (bounds.width/d) + ":" + (bounds.height/d);	
		}
	}
	
	public static int getGCD(int a, int b)
	{
		// Euclid's algorithm: (1920,1080) goes to (1080,840), then (840,240), (240,120), (120,0),
		// giving 120.
		return b==0 ? a : getGCD(b, a%b);	
	}

	public static String timestamp() 
	{
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		return dateFormat.format(Calendar.getInstance().getTime());
	}

	public static boolean isUrl(String url) 
	{
		// A default UrlValidator accepts only the http, https and ftp schemes.
		UrlValidator urlValidator = new UrlValidator();
		return urlValidator.isValid(url);
	}
	
	public static String getResourceDir() 
	{
		return (JPlayer.class.getResource("/com/torletro/resources/")).getPath();
	}

	public static String today() 
	{
		Calendar calendar = Calendar.getInstance();
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");		
		
		return dateFormat.format(calendar.getTime());
	}

	public static String getConfigProperty(String key) 
	{
		String property = "";
		
		// A missing key gives an empty string rather than null. Like is, this needs configure to
		// have run.
		if (G.config.containsKey(key))
		{
			property = G.config.get(key);
		}
		return property;
	}
}
