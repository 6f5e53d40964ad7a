package be.gartania.connector.common;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Properties;

/**
 * Base of the command lines: loads the config and the session into the system properties.
 */
public abstract class AbstractCommandLine
{
	/**
	 * Loads the properties file named by the system property "config" and the XML properties file
	 * named by "session", each when set.
	 */
	protected static void initializeSystem() throws IOException
	{
		// The session is loaded after the config, so a key set in both keeps the session's value.
		load(System.getProperty("config"), false);
		load(System.getProperty("session"), true);
	}

	private static void load(String path, boolean xml) throws IOException
	{
		// An unset property means there is no file, and nothing is loaded.
		if (path == null)
			return;
		Properties properties = new Properties();
		try (InputStream in = new FileInputStream(path))
		{
			if (xml)
				properties.loadFromXML(in);
			else
				properties.load(in);
		}
		// Keys are added or overwritten, never removed. A file that fails to read changes nothing.
		System.getProperties().putAll(properties);
	}

	protected static byte[] loadFile(String path) throws IOException
	{
		return Files.readAllBytes(Paths.get(path));
	}
}
