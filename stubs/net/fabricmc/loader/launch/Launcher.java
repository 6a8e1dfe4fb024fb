// Stand-in of Fabric Loader's launcher: reads fabric.mod.json, applies the mixin config it names
// with sponge-mixin's transformer in a child-first class loader, calls the main then the client
// entrypoints, then runs the given main class in that loader.
package net.fabricmc.loader.launch;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.InvocationTargetException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.spongepowered.asm.launch.MixinBootstrap;
import org.spongepowered.asm.mixin.MixinEnvironment;
import org.spongepowered.asm.mixin.Mixins;
import org.spongepowered.asm.mixin.transformer.IMixinTransformer;

public final class Launcher {
	private static final ClassLoader PARENT = Launcher.class.getClassLoader();
	private static IMixinTransformer transformer;

	private Launcher() {
	}

	/**
	 * Arguments: the main class to run, then its own arguments.
	 */
	public static void main(String[] args) throws Throwable {
		launch(args[0], Arrays.copyOfRange(args, 1, args.length));
	}

	public static void launch(String mainClass, String... args) throws Throwable {
		ClassLoader loader = new GameClassLoader(transformer());
		try {
			initialize(loader);
			Class.forName(mainClass, true, loader).getMethod("main", String[].class).invoke(null, (Object) args);
		} catch (InvocationTargetException exception) {
			throw exception.getCause();
		}
	}

	/**
	 * Creates and calls the entrypoints that fabric.mod.json names: every main one, then every
	 * client one.
	 */
	public static void initialize(ClassLoader loader) throws ReflectiveOperationException {
		JsonObject entrypoints = modJson().getAsJsonObject("entrypoints");
		for (String[] kind : new String[][] {{"main", "onInitialize"}, {"client", "onInitializeClient"}}) {
			for (JsonElement name : entrypoints.getAsJsonArray(kind[0])) {
				Object entrypoint = Class.forName(name.getAsString(), true, loader).getConstructor().newInstance();
				entrypoint.getClass().getMethod(kind[1]).invoke(entrypoint);
			}
		}
	}

	private static JsonObject modJson() {
		try (InputStream in = PARENT.getResourceAsStream("fabric.mod.json")) {
			return new JsonParser().parse(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
		} catch (IOException exception) {
			throw new IllegalStateException("Can't read fabric.mod.json", exception);
		}
	}

	/**
	 * Starts sponge-mixin once, with the mixin configs of fabric.mod.json, on the client side.
	 */
	private static synchronized IMixinTransformer transformer() {
		if (transformer == null) {
			MixinBootstrap.init();
			for (JsonElement config : modJson().getAsJsonArray("mixins")) {
				Mixins.addConfiguration(config.getAsString());
			}
			MixinEnvironment.getDefaultEnvironment().setSide(MixinEnvironment.Side.CLIENT);
			MixinService.phaseConsumer.accept(MixinEnvironment.Phase.DEFAULT);
			transformer = MixinService.transformerFactory.createTransformer();
		}
		return transformer;
	}

	/**
	 * The class file of a class on the classpath, or null when it is not there.
	 */
	static byte[] classBytes(String name) throws IOException {
		try (InputStream in = PARENT.getResourceAsStream(name.replace('.', '/') + ".class")) {
			return in == null ? null : in.readAllBytes();
		}
	}

	/**
	 * Defines every class of the project's own folders itself, through the mixin transformer;
	 * libraries, the JDK and the launcher come from the parent.
	 */
	private static final class GameClassLoader extends ClassLoader {
		private final IMixinTransformer transformer;

		GameClassLoader(IMixinTransformer transformer) {
			super(PARENT);
			this.transformer = transformer;
		}

		@Override
		protected Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
			synchronized (getClassLoadingLock(name)) {
				Class<?> loaded = findLoadedClass(name);
				if (loaded == null) {
					URL url = PARENT.getResource(name.replace('.', '/') + ".class");
					if (url == null || !"file".equals(url.getProtocol()) || name.startsWith(Launcher.class.getPackageName() + ".")) {
						return super.loadClass(name, resolve);
					}
					try (InputStream in = url.openStream()) {
						byte[] bytes = transformer.transformClassBytes(name, name, in.readAllBytes());
						loaded = defineClass(name, bytes, 0, bytes.length);
					} catch (IOException exception) {
						throw new ClassNotFoundException(name, exception);
					}
				}
				if (resolve) {
					resolveClass(loaded);
				}
				return loaded;
			}
		}
	}
}
