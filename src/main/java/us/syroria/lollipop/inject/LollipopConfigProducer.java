/*
 * Builds the application-wide LollipopConfig for CDI by reading YAML, either from a file named by
 * the config.file system property or from a bundled classpath resource. retrieveConfigFile opens
 * the stream, the static createConfig binds it with SnakeYAML, and the producer method closes the
 * stream afterwards. Every failure, from a missing file to bad YAML, ends in
 * IllegalStateException.
 */
package us.syroria.lollipop.inject;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

import javax.enterprise.context.ApplicationScoped;
import javax.enterprise.inject.Alternative;
import javax.enterprise.inject.Produces;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.yaml.snakeyaml.TypeDescription;
import org.yaml.snakeyaml.Yaml;
import org.yaml.snakeyaml.constructor.Constructor;

import us.syroria.lollipop.config.LollipopConfig;
import us.syroria.lollipop.config.RoutingConfig;

@Alternative
public class LollipopConfigProducer {

	public static final String CONFIG_FILE_PROPERTY = "config.file";

	public static final String DEFAULT_FILENAME = "META-INF/LollipopConfig-default.yml";

	private final Logger logger = LoggerFactory.getLogger(getClass());

	public static LollipopConfig createConfig(InputStream is) {
		Constructor constructor = new Constructor();
		TypeDescription listenerDescription = new TypeDescription(LollipopConfig.class);
		// Tells SnakeYAML that items of the routings list are RoutingConfig objects rather than
		// plain maps.
		listenerDescription.putListPropertyType("routings", RoutingConfig.class);
		constructor.addTypeDescription(listenerDescription);
		Yaml yaml = new Yaml(constructor);
		LollipopConfig result = null;
		try {
			result = yaml.loadAs(is, LollipopConfig.class);
		} catch(Exception e) {
			// Any parse or binding error is rethrown unchecked, so the config bean cannot be
			// created.
			throw new IllegalStateException("Unable to read LollipopConfig.yml", e);
		}
		return result;
	}

	@Produces
	@ApplicationScoped
	public LollipopConfig createConfig() {
		LollipopConfig result = null;
		InputStream is = retrieveConfigFile(CONFIG_FILE_PROPERTY, DEFAULT_FILENAME);
		try {
			result = createConfig(is);
		} finally {
			// The stream is closed even when parsing threw; a close failure also becomes
			// IllegalStateException.
			if(is != null) {
				try {
					is.close();
				} catch (IOException e) {
					logger.error("Unable to close config input stream.");
					throw new IllegalStateException(e);
				}
			}
		}
		return result;
	}

	private InputStream retrieveConfigFile(String propertyName, String defaultFilename) {
		InputStream result = null;
		String configFile = System.getProperty(propertyName);
		// Without the property, the default name is looked up as a classpath resource through the
		// thread's context class loader, not on the file system.
		if (configFile == null) {
			configFile = defaultFilename;
			ClassLoader cl = Thread.currentThread().getContextClassLoader();
			result = cl.getResourceAsStream(configFile);
		} else {
			File file = new File(configFile);
            		// A path that is missing or is a directory leaves result null and falls
            		// through to the missing-file error below.
            		if (file.exists() && file.isFile()) {
				try {
					result = new FileInputStream(file);
				} catch (FileNotFoundException e) {
					logger.error("File not found {}", configFile);
				}
			}
		}
		if (result == null) {
			String msg = String.format("Missing config file %s.", configFile);
			throw new IllegalStateException(msg);
		}
		logger.debug("Using config file [{}]", configFile);
		return result;
	}

}
