/*
 * Severity levels ordered by integer value, where a higher value means more severe. A message
 * passes a threshold when its value is at least the threshold's. OFF (1000) is above FATAL (600),
 * so it blocks everything, while ALL (0) admits everything.
 */
package com.cydanex.autolog;

public class Level {
	public static final Level OFF = new Level(1000, "OFF");
	public static final Level FATAL = new Level(600, "FATAL");
	public static final Level ERROR = new Level(500, "ERROR");
	public static final Level WARN = new Level(400, "WARN");
	public static final Level INFO = new Level(300, "INFO");
	public static final Level DEBUG = new Level(200, "DEBUG");
	public static final Level TRACE = new Level(100, "TRACE");
	public static final Level ALL = new Level(0, "ALL");
	
	private final int value;
	private final String name;
	
	public Level(int value, String name) {
		this.value = value;
		this.name = name;
	}
	
	public boolean isGreaterOrEqual(Level other) {
		return value >= other.value;
	}

	@Override
	public String toString() {
		return name;
	}
}
