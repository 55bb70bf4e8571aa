package us.syroria.lollipop.inject;

import java.io.InputStream;

import javax.enterprise.context.ApplicationScoped;
import javax.enterprise.inject.Alternative;
import javax.enterprise.inject.Produces;

import org.yaml.snakeyaml.TypeDescription;
import org.yaml.snakeyaml.Yaml;
import org.yaml.snakeyaml.constructor.Constructor;

import us.syroria.lollipop.config.LollipopConfig;
import us.syroria.lollipop.config.RoutingConfig;

/**
 * Alternative producer that builds the LollipopConfig from a YAML source.
 *
 */
@Alternative
public class LollipopConfigProducer {

    /**
     * load config from stream
     */
    public static LollipopConfig createConfig(InputStream is) {
        Constructor constructor = new Constructor();

        TypeDescription listenerDescription = new TypeDescription(LollipopConfig.class);
        // Without this element type SnakeYAML would fill the routings list with plain maps instead
        // of RoutingConfig objects.
        listenerDescription.putListPropertyType("routings", RoutingConfig.class);
 
        constructor.addTypeDescription(listenerDescription);

        Yaml yaml = new Yaml(constructor);

        LollipopConfig result = null;

        try {
            result = (LollipopConfig) yaml.loadAs(is, LollipopConfig.class);
        } catch (Exception e) {
            // Any parse or mapping failure surfaces as an unchecked exception that keeps the
            // original cause.
            throw new IllegalStateException("Unable to read LollipopConfig.yml", e);
        }

        return result;
    }

    /**
     * create the LollipopConfig singleton for injection
     */        
    @Produces @ApplicationScoped
    public LollipopConfig createConfig() {
        ClassLoader cl = Thread.currentThread().getContextClassLoader();
        // Resolved through the context class loader, so the file is looked up on the running
        // application's classpath.
        InputStream is = cl.getResourceAsStream("META-INF/LollipopConfig.yml"); 
        // getResourceAsStream returns null when the resource does not exist.
        if (is == null) {
            String msg = "Missing META-INF/LollipopConfig.yml";
            throw new IllegalStateException(msg);
        }
        return LollipopConfigProducer.createConfig(is);
    }
}
